-- nn_trans_2 -> nn_trans_3: запросы на перенос срока
CREATE TABLE IF NOT EXISTS Postpone (Id INTEGER PRIMARY KEY, InstructionId INTEGER, AuthorId INTEGER, Created TEXT, Date TEXT, Text TEXT);
CREATE TABLE IF NOT EXISTS CreatePostpone (Id TEXT PRIMARY KEY, InstructionId INTEGER, Date TEXT, Comment TEXT, DevUserId INTEGER,
    TaskId INTEGER, Created TEXT);
INSERT OR REPLACE INTO PLAT_Configuration (Name, Value) VALUES ('SchemeName', 'nn_trans_3');
