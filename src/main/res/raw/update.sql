-- nn_trans_1 -> nn_trans_2: настройки и журнал
CREATE TABLE IF NOT EXISTS Setting (Name TEXT PRIMARY KEY, Value TEXT);
CREATE TABLE IF NOT EXISTS Log (Id INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT, Type TEXT, Event TEXT, Message TEXT);
INSERT OR REPLACE INTO PLAT_Configuration (Name, Value) VALUES ('SchemeName', 'nn_trans_2');
