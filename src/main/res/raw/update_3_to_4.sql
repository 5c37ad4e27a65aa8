-- nn_trans_3 -> nn_trans_4 (текущая схема): ответы на отправленное и документы, связанные с отчётами
CREATE TABLE IF NOT EXISTS ExecutionResponse (ExecuteId TEXT, IsSuccess INTEGER, Message TEXT);
CREATE TABLE IF NOT EXISTS ReportLink (ReportId INTEGER, DocumentId INTEGER);
INSERT OR REPLACE INTO PLAT_Configuration (Name, Value) VALUES ('SchemeName', 'nn_trans_4');
