-- Схема базы nn_1.db и демонстрационные данные.
-- Каждый оператор заканчивается строкой, оканчивающейся на ";".

CREATE TABLE PLAT_Configuration (Name TEXT PRIMARY KEY, Value TEXT);
CREATE TABLE Auth (UserId INTEGER, Login TEXT, SessionId TEXT);
CREATE TABLE User (Id INTEGER PRIMARY KEY, FullName TEXT, Position TEXT, Department TEXT, Phone TEXT, ControllerId INTEGER);
CREATE TABLE Coadjutor (UserId INTEGER, SubId INTEGER);
CREATE TABLE DocumentType (Id INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Document (Id INTEGER PRIMARY KEY, TypeId INTEGER, SubtypeName TEXT, RegNumber TEXT, RegDate TEXT,
    DocumentNumber TEXT, DocumentDate TEXT, Summary TEXT, Note TEXT, Entity TEXT, Heading TEXT,
    ChairmanId INTEGER, SecretaryId INTEGER, MeetingLocation TEXT, MeetingTime TEXT);
CREATE TABLE DocumentPerformer (DocumentId INTEGER, UserId INTEGER);
CREATE TABLE Instruction (Id INTEGER PRIMARY KEY, ParentId INTEGER, RootId INTEGER, DocumentId INTEGER, Number TEXT,
    Created TEXT, Type TEXT, Summary TEXT, AuthorId INTEGER, PerformerId INTEGER, PerformBy TEXT, PostponeDate TEXT,
    ExecutionStatus TEXT, IsControl INTEGER);
CREATE TABLE InstructionPerformer (InstructionId INTEGER, UserId INTEGER, IsResponsible INTEGER);
CREATE TABLE TaskType (Id INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Task (Id INTEGER PRIMARY KEY, OwnerId INTEGER, WorkId INTEGER, SubworkId INTEGER, TypeId INTEGER,
    Created TEXT, ExecuteBy TEXT, IsViewed INTEGER DEFAULT 0, IsArchived INTEGER DEFAULT 0, ArchivedDate TEXT,
    ActionAvailable INTEGER DEFAULT 0, PostponeStatus TEXT, IsSubmissionCreated INTEGER DEFAULT 0,
    IsReportCreated INTEGER DEFAULT 0, IsOpinionRequested INTEGER, DocumentId INTEGER, InstructionId INTEGER);
CREATE TABLE Stage (Id INTEGER PRIMARY KEY, DocumentId INTEGER, Ord INTEGER, Name TEXT, Status INTEGER);
CREATE TABLE Party (Id TEXT PRIMARY KEY, StageId INTEGER, Ord INTEGER, UserId INTEGER, Status INTEGER, StageDate TEXT, Comment TEXT);
CREATE TABLE Content (Id INTEGER PRIMARY KEY, Name TEXT, Extension TEXT, MimeType TEXT, Uri TEXT, Size INTEGER);
CREATE TABLE Attachment (ContentId INTEGER, ContainerId TEXT, ContainerType TEXT);
CREATE TABLE Report (Id INTEGER PRIMARY KEY, InstructionId INTEGER, DocumentId INTEGER, AuthorId INTEGER, Created TEXT,
    Text TEXT, IsRejected INTEGER DEFAULT 0);
CREATE TABLE ReportLink (ReportId INTEGER, DocumentId INTEGER);
CREATE TABLE Postpone (Id INTEGER PRIMARY KEY, InstructionId INTEGER, AuthorId INTEGER, Created TEXT, Date TEXT, Text TEXT);
CREATE TABLE TaskToSend (Id TEXT PRIMARY KEY, TableType INTEGER, TaskId INTEGER, ExecuteId TEXT, Created TEXT,
    IsProcessed INTEGER DEFAULT 0, ResponseMessage TEXT);
CREATE TABLE TaskExecution (Id TEXT PRIMARY KEY, TaskId INTEGER, OwnerId INTEGER, WorkId INTEGER, SubworkId INTEGER,
    ActionName TEXT, Comment TEXT, DelegateToId INTEGER, UserId INTEGER, AttachIds TEXT, Created TEXT);
CREATE TABLE CreateInstruction (Id TEXT PRIMARY KEY, DocumentId INTEGER, InstructionId INTEGER, AuthorId INTEGER,
    PerformerId INTEGER, CoPerformerIds TEXT, IsControl INTEGER, PerformDate TEXT, Acceptor TEXT, ControllerId INTEGER,
    Text TEXT, DevUserId INTEGER, TaskId INTEGER, WorkId INTEGER, SubworkId INTEGER, TypeName TEXT, TypeId INTEGER, Created TEXT);
CREATE TABLE CreateReport (Id TEXT PRIMARY KEY, InstructionId INTEGER, Text TEXT, DevUserId INTEGER, LinkIds TEXT,
    ContentIds TEXT, TaskId INTEGER, Created TEXT);
CREATE TABLE CreatePostpone (Id TEXT PRIMARY KEY, InstructionId INTEGER, Date TEXT, Comment TEXT, DevUserId INTEGER,
    TaskId INTEGER, Created TEXT);
CREATE TABLE ExecutionResponse (ExecuteId TEXT, IsSuccess INTEGER, Message TEXT);
CREATE TABLE Log (Id INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT, Type TEXT, Event TEXT, Message TEXT);
CREATE TABLE Setting (Name TEXT PRIMARY KEY, Value TEXT);

INSERT INTO PLAT_Configuration (Name, Value) VALUES ('SchemeName', 'nn_trans_4');
INSERT INTO Setting (Name, Value) VALUES ('StoragePeriod', '14');

-- Пользователь, входящий в приложение (FakeSyncManager отвечает на Auth этой строкой)
INSERT INTO Auth (UserId, Login, SessionId) VALUES (1001, 'fe01ce2a7fbac8fafaed7c982a04e229', 'ZGVtbzpkZW1v');

INSERT INTO User (Id, FullName, Position, Department, Phone, ControllerId) VALUES
 (1001, 'Иванов Иван Иванович', 'Директор по производству', 'Производственная дирекция', '+7 (3919) 25-10-01', 1005),
 (1002, 'Петров Пётр Петрович', 'Генеральный директор', 'Дирекция', '+7 (3919) 25-10-00', NULL),
 (1003, 'Сидорова Анна Сергеевна', 'Начальник юридического отдела', 'Юридический отдел', '+7 (3919) 25-12-03', 1005),
 (1004, 'Кузнецов Алексей Викторович', 'Главный инженер', 'Производственная дирекция', '+7 (3919) 25-10-04', 1005),
 (1005, 'Смирнова Ольга Николаевна', 'Руководитель аппарата', 'Аппарат генерального директора', '+7 (3919) 25-10-05', NULL),
 (1006, 'Васильев Дмитрий Андреевич', 'Начальник отдела кадров', 'Отдел кадров', '+7 (3919) 25-14-06', 1005),
 (1007, 'Морозова Елена Павловна', 'Секретарь', 'Канцелярия', '+7 (3919) 25-10-07', 1005),
 (1008, 'Новиков Сергей Игоревич', 'Главный бухгалтер', 'Бухгалтерия', '+7 (3919) 25-16-08', 1005),
 (1009, 'Фёдорова Мария Олеговна', 'Ведущий специалист', 'Отдел документационного обеспечения', '+7 (3919) 25-18-09', 1004),
 (-1, 'Группа «Руководство»', NULL, NULL, NULL, NULL),
 (-2, 'Группа «Юридический отдел»', NULL, NULL, NULL, NULL);

-- Иванов исполняет обязанности Петрова и Кузнецова
INSERT INTO Coadjutor (UserId, SubId) VALUES (1001, 1002), (1001, 1004);

INSERT INTO DocumentType (Id, Name) VALUES
 (1, 'Входящий документ'), (2, 'Исходящий документ'), (3, 'Служебная записка'),
 (4, 'Приказ'), (5, 'Протокол'), (6, 'Договор');

INSERT INTO TaskType (Id, Name) VALUES
 (0, 'На рассмотрение'), (1, 'На согласование'), (2, 'На подпись'), (3, 'На утверждение'),
 (4, 'На исполнение'), (5, 'На контроль'), (6, 'На ознакомление'), (7, 'Отчёт на проверку'),
 (8, 'Отчёт на доработку'), (9, 'Перенос срока');

INSERT INTO Document (Id, TypeId, SubtypeName, RegNumber, RegDate, DocumentNumber, DocumentDate, Summary, Note, Entity, Heading,
    ChairmanId, SecretaryId, MeetingLocation, MeetingTime) VALUES
 (100, 1, 'Письмо', 'Вх-1024/25', datetime('now', 'localtime', '-6 days'), '318-исх', datetime('now', 'localtime', '-8 days'),
  'О поставке бурового оборудования для рудника', 'Просим рассмотреть график поставки и согласовать сроки приёмки оборудования на складе рудника. Поставщик готов отгрузить первую партию в течение двух недель после подписания спецификации.',
  'Заполярный филиал', NULL, NULL, NULL, NULL, NULL),
 (101, 3, NULL, 'СЗ-315', datetime('now', 'localtime', '-4 days'), '315', datetime('now', 'localtime', '-4 days'),
  'О закупке средств индивидуальной защиты', 'Прошу согласовать закупку средств индивидуальной защиты на второй квартал.',
  'Производственная дирекция', NULL, NULL, NULL, NULL, NULL),
 (102, 4, 'По основной деятельности', NULL, NULL, 'П-77', datetime('now', 'localtime', '-2 days'),
  'Об утверждении графика отпусков', 'Проект приказа об утверждении графика отпусков на следующий год.',
  'Отдел кадров', NULL, NULL, NULL, NULL, NULL),
 (103, 5, 'Производственное совещание', 'ПР-12', datetime('now', 'localtime', '-3 days'), '12', datetime('now', 'localtime', '-3 days'),
  'Протокол производственного совещания', 'Итоги работы за месяц и план ремонтов на следующий месяц.',
  'Дирекция', NULL, 1002, 1007, 'г. Норильск, зал заседаний', datetime('now', 'localtime', '-3 days')),
 (104, 6, NULL, 'Д-558/25', datetime('now', 'localtime', '-10 days'), '558', datetime('now', 'localtime', '-11 days'),
  'Договор с работником об обработке персональных данных', 'Документ содержит персональные данные.',
  'Отдел кадров', 'ПДН', NULL, NULL, NULL, NULL),
 (105, 1, NULL, 'Вх-1101/25', datetime('now', 'localtime', '-1 days'), '44-кт', datetime('now', 'localtime', '-2 days'),
  'О результатах геологической разведки', 'Документ содержит коммерческую тайну.',
  'Геологическая служба', 'КТ1', NULL, NULL, NULL, NULL),
 (106, 2, NULL, 'Исх-640/25', datetime('now', 'localtime', '-5 days'), '640', datetime('now', 'localtime', '-5 days'),
  'Ответ поставщику о графике приёмки', 'Сообщаем согласованный график приёмки оборудования.',
  'Заполярный филиал', NULL, NULL, NULL, NULL, NULL);

-- Участники протокола
INSERT INTO DocumentPerformer (DocumentId, UserId) VALUES (103, 1001), (103, 1003), (103, 1004), (103, 1005), (103, 1008);

-- Дерево поручений по документу 100: 200 -> 201, 202, 205; 201 -> 203, 204
INSERT INTO Instruction (Id, ParentId, RootId, DocumentId, Number, Created, Type, Summary, AuthorId, PerformerId, PerformBy, PostponeDate,
    ExecutionStatus, IsControl) VALUES
 (200, -1, 200, 100, '1', datetime('now', 'localtime', '-6 days'), 'Резолюция', 'Организовать приёмку оборудования', 1002, 1004,
  datetime('now', 'localtime', '+20 days'), NULL, 'На исполнении', 1),
 (201, 200, 200, 100, '1.1', datetime('now', 'localtime', '-5 days'), 'Поручение', 'Подготовить склад к приёмке оборудования', 1004, 1001,
  datetime('now', 'localtime', '+10 days'), NULL, 'На исполнении', 1),
 (202, 200, 200, 100, '1.2', datetime('now', 'localtime', '-5 days'), 'Поручение', 'Проверить условия договора поставки', 1004, 1003,
  datetime('now', 'localtime', '+7 days'), NULL, 'На исполнении', 0),
 (203, 201, 200, 100, '1.1.1', datetime('now', 'localtime', '-4 days'), 'Поручение', 'Составить опись мест хранения', 1001, 1009,
  datetime('now', 'localtime', '+5 days'), NULL, 'Отчёт на проверке', 1),
 (204, 201, 200, 100, '1.1.2', datetime('now', 'localtime', '-4 days'), 'Поручение', 'Назначить ответственных за приёмку', 1001, 1006,
  datetime('now', 'localtime', '-1 days'), datetime('now', 'localtime', '+8 days'), 'Запрошен перенос срока', 1),
 (205, 200, 200, 100, '1.3', datetime('now', 'localtime', '-4 days'), 'Поручение', 'Согласовать с поставщиком график отгрузки', 1004, 1001,
  datetime('now', 'localtime', '+10 days'), NULL, 'На исполнении', 1),
 (210, -1, 210, -1, 'П-5', datetime('now', 'localtime', '-2 days'), 'Поручение', 'Подготовить отчёт о расходах на ремонт', 1005, 1002,
  datetime('now', 'localtime', '+4 days'), NULL, 'На исполнении', 1),
 (220, -1, 220, 101, 'ЭМ-1', datetime('now', 'localtime', '-3 days'), 'Запрос на экспертное мнение', 'Дать заключение о закупке СИЗ', 1001, 1003,
  datetime('now', 'localtime', '+2 days'), NULL, 'Исполнено', 0),
 (221, -1, 221, 101, 'ЭМ-2', datetime('now', 'localtime', '-3 days'), 'Запрос на экспертное мнение', 'Оценить стоимость закупки СИЗ', 1001, 1008,
  datetime('now', 'localtime', '+2 days'), NULL, 'Отклонено', 0),
 (222, -1, 222, 100, 'ЭМ-3', datetime('now', 'localtime', '-1 days'), 'Запрос на экспертное мнение', 'Оценить сроки поставки оборудования', 1001, 1004,
  datetime('now', 'localtime', '+3 days'), NULL, 'На исполнении', 0);

INSERT INTO InstructionPerformer (InstructionId, UserId, IsResponsible) VALUES
 (200, 1004, 1), (201, 1001, 1), (201, 1009, 0), (202, 1003, 1), (203, 1009, 1), (204, 1006, 1), (205, 1001, 1), (210, 1002, 1);

-- Задачи всех типов 0..9; 1002 и 1004 - те, за кого исполняет обязанности пользователь
INSERT INTO Task (Id, OwnerId, WorkId, SubworkId, TypeId, Created, ExecuteBy, IsViewed, IsArchived, ArchivedDate, ActionAvailable,
    PostponeStatus, IsSubmissionCreated, IsReportCreated, IsOpinionRequested, DocumentId, InstructionId) VALUES
 (1, 1001, 7001, 1, 0, datetime('now', 'localtime', '-5 hours'), datetime('now', 'localtime', '+5 days'), 0, 0, NULL, 0, NULL, 1, 0, 0, 100, NULL),
 (2, 1002, 7002, 1, 0, datetime('now', 'localtime', '-30 hours'), datetime('now', 'localtime', '-2 days'), 1, 0, NULL, 0, NULL, 0, 0, NULL, 104, NULL),
 (3, 1001, 7003, 1, 1, datetime('now', 'localtime', '-3 hours'), datetime('now', 'localtime', '+2 days'), 0, 0, NULL, 0, NULL, 0, 0, 1, 101, NULL),
 (4, 1001, 7004, 1, 2, datetime('now', 'localtime', '-2 hours'), datetime('now', 'localtime', '+3 days'), 0, 0, NULL, 0, NULL, 0, 0, NULL, 102, NULL),
 (5, 1001, 7005, 1, 3, datetime('now', 'localtime', '-26 hours'), NULL, 1, 0, NULL, 0, NULL, 0, 0, NULL, 103, NULL),
 (6, 1001, 7006, 1, 4, datetime('now', 'localtime', '-4 hours'), datetime('now', 'localtime', '+10 days'), 0, 0, NULL, 0, 'CREATED', 1, 0, NULL, 100, 205),
 (7, 1004, 7007, 1, 4, datetime('now', 'localtime', '-50 hours'), datetime('now', 'localtime', '-1 days'), 1, 0, NULL, 0, NULL, 0, 0, NULL, 105, NULL),
 (8, 1001, 7008, 1, 5, datetime('now', 'localtime', '-20 hours'), datetime('now', 'localtime', '+5 days'), 1, 0, NULL, 0, NULL, 0, 1, NULL, 100, 203),
 (9, 1001, 7009, 1, 6, datetime('now', 'localtime', '-28 hours'), NULL, 1, 0, NULL, 0, NULL, 0, 0, NULL, 106, NULL),
 (10, 1001, 7010, 1, 7, datetime('now', 'localtime', '-1 hours'), datetime('now', 'localtime', '+2 days'), 0, 0, NULL, 0, NULL, 0, 1, NULL, 101, 220),
 (11, 1001, 7011, 1, 7, datetime('now', 'localtime', '-7 hours'), datetime('now', 'localtime', '+5 days'), 1, 0, NULL, 0, NULL, 0, 1, NULL, 100, 203),
 (12, 1001, 7012, 1, 8, datetime('now', 'localtime', '-9 hours'), datetime('now', 'localtime', '+10 days'), 0, 0, NULL, 0, 'REJECTED', 0, 1, NULL, 100, 201),
 (13, 1001, 7013, 1, 9, datetime('now', 'localtime', '-6 hours'), datetime('now', 'localtime', '-1 days'), 0, 0, NULL, 0, 'CREATED', 0, 0, NULL, 100, 204),
 (14, 1002, 7014, 1, 4, datetime('now', 'localtime', '-40 hours'), datetime('now', 'localtime', '+4 days'), 0, 0, NULL, 0, 'ACCEPTED', 0, 0, NULL, NULL, 210),
-- архив
 (20, 1001, 7020, 1, 0, datetime('now', 'localtime', '-3 days'), datetime('now', 'localtime', '-1 days'), 1, 1, datetime('now', 'localtime', '-1 days'), 1, NULL, 0, 0, NULL, 106, NULL),
 (21, 1001, 7021, 1, 1, datetime('now', 'localtime', '-12 days'), datetime('now', 'localtime', '-10 days'), 1, 1, datetime('now', 'localtime', '-10 days'), 0, NULL, 0, 0, NULL, 101, NULL),
 (22, 1001, 7022, 1, 6, datetime('now', 'localtime', '-45 days'), NULL, 1, 1, datetime('now', 'localtime', '-40 days'), 0, NULL, 0, 0, NULL, 100, NULL);

-- Маршруты. Статус этапа: 0 текущий, 1 пройден, 2 не начат.
-- Статус участника: 0 нет решения, 1 выполнено, 2 согласовано, 3 отклонено, 4 делегировано
INSERT INTO Stage (Id, DocumentId, Ord, Name, Status) VALUES
 (1, 100, 1, 'Регистрация', 1), (2, 100, 2, 'Рассмотрение', 0),
 (3, 101, 1, 'Согласование', 0), (4, 101, 2, 'Подписание', 2),
 (5, 102, 1, 'Согласование', 1), (6, 102, 2, 'Подписание', 0),
 (7, 103, 1, 'Утверждение', 0),
 (8, 106, 1, 'Подписание', 1);

INSERT INTO Party (Id, StageId, Ord, UserId, Status, StageDate, Comment) VALUES
 ('P-1-1', 1, 1, 1007, 1, datetime('now', 'localtime', '-6 days'), NULL),
 ('P-2-1', 2, 1, 1002, 4, datetime('now', 'localtime', '-5 days'), NULL),
 ('P-2-2', 2, 2, 1001, 0, NULL, NULL),
 ('P-3-1', 3, 1, 1003, 2, datetime('now', 'localtime', '-3 days'), NULL),
 ('P-3-2', 3, 2, 1004, 3, datetime('now', 'localtime', '-2 days'), 'Сумма закупки превышает лимит квартала. Прошу уточнить количество и приложить расчёт.'),
 ('P-3-3', 3, 3, 1008, 1, datetime('now', 'localtime', '-2 days'), NULL),
 ('P-3-4', 3, 4, 1005, 4, datetime('now', 'localtime', '-1 days'), NULL),
 ('P-3-5', 3, 5, 1001, 0, NULL, NULL),
 ('P-4-1', 4, 1, 1002, 0, NULL, NULL),
 ('P-5-1', 5, 1, 1003, 2, datetime('now', 'localtime', '-2 days'), NULL),
 ('P-5-2', 5, 2, 1006, 2, datetime('now', 'localtime', '-2 days'), NULL),
 ('P-6-1', 6, 1, 1001, 0, NULL, NULL),
 ('P-7-1', 7, 1, 1002, 0, NULL, NULL),
 ('P-7-2', 7, 2, 1001, 0, NULL, NULL),
 ('P-8-1', 8, 1, 1002, 1, datetime('now', 'localtime', '-5 days'), NULL);

-- Вложения (.docx); загрузчик берёт файл из assets: id 12615868 - attach_1.docx, остальные - attach_2.docx
INSERT INTO Content (Id, Name, Extension, MimeType, Uri, Size) VALUES
 (12615868, 'Письмо о поставке.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/12615868', 48210),
 (501, 'Спецификация оборудования.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/501', 31544),
 (502, 'Расчёт потребности СИЗ.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/502', 27301),
 (503, 'Опись мест хранения.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/503', 22118),
 (504, 'Замечания к закупке.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/504', 19240),
 (505, 'Лимиты квартала.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/505', 17002),
 (506, 'Проект приказа.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/506', 35870),
 (507, 'Протокол совещания.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/507', 41233),
 (508, 'Ответ поставщику.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/508', 20511),
 (509, 'Договор.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/509', 25000),
 (510, 'График отгрузки.docx', '.docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', '/content/510', 16384);

INSERT INTO Attachment (ContentId, ContainerId, ContainerType) VALUES
 (12615868, '100', 'DOCUMENT'), (501, '100', 'DOCUMENT'), (502, '101', 'DOCUMENT'), (506, '102', 'DOCUMENT'),
 (507, '103', 'DOCUMENT'), (508, '106', 'DOCUMENT'), (509, '104', 'DOCUMENT'),
 (504, 'P-3-2', 'PARTY'), (505, 'P-3-2', 'PARTY'),
 (503, '322', 'REPORT'), (502, '320', 'REPORT'), (510, '205', 'INSTRUCTION');

-- Отчёты: по запросам мнения (документ 101, один отклонён), по подпоручению 203, соисполнителя 1009 по 201, отклонённый по 201
INSERT INTO Report (Id, InstructionId, DocumentId, AuthorId, Created, Text, IsRejected) VALUES
 (320, 220, 101, 1003, datetime('now', 'localtime', '-2 days'), 'Закупка СИЗ соответствует требованиям охраны труда. Возражений нет.', 0),
 (321, 221, 101, 1008, datetime('now', 'localtime', '-2 days'), 'Стоимость закупки превышает бюджет квартала.', 1),
 (322, 203, 100, 1009, datetime('now', 'localtime', '-1 days'), 'Опись мест хранения составлена и приложена.', 0),
 (324, 201, 100, 1009, datetime('now', 'localtime', '-1 days'), 'Стеллажи на складе освобождены, погрузчик выделен.', 0),
 (323, 201, 100, 1001, datetime('now', 'localtime', '-2 days'), 'Склад подготовлен.', 1);

-- Документы, связанные с отчётами
INSERT INTO ReportLink (ReportId, DocumentId) VALUES (322, 106), (324, 106), (320, 104);

INSERT INTO Postpone (Id, InstructionId, AuthorId, Created, Date, Text) VALUES
 (400, 204, 1006, datetime('now', 'localtime', '-1 days'), datetime('now', 'localtime', '+8 days'), 'Ответственные в отпуске, прошу перенести срок.'),
 (401, 201, 1001, datetime('now', 'localtime', '-3 days'), datetime('now', 'localtime', '+10 days'), 'Оборудование поступит позже.'),
 (402, 201, 1001, datetime('now', 'localtime', '-4 days'), datetime('now', 'localtime', '+30 days'), 'Прошу перенести срок на месяц.');
