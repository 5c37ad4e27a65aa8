/*
 * Writes entries to the Log table, storing the date as DAO-formatted text and the type by its
 * name() or null, and deletes all entries. insertOrThrow raises SQLException when the insert
 * fails.
 */
package ru.dallarex.nornikel.db.dao;

import android.content.ContentValues;

import ru.dallarex.nornikel.db.models.LogModel;

public class LogDao extends DAO {

    public void createLog(LogModel log) {
        ContentValues values = new ContentValues();
        values.put("Date", formatDate(log.date));
        values.put("Type", log.type == null ? null : log.type.name());
        values.put("Event", log.event);
        values.put("Message", log.message);
        db.insertOrThrow("Log", null, values);
    }

    public void clearLogs() {
        db.delete("Log", null, null);
    }
}
