/*
 * Reads and writes the storage period, a text value stored under the name StoragePeriod in the
 * Setting table. Reading returns "14" when the row is missing or its value is NULL. When the
 * insert hits a uniqueness conflict, saveStoragePeriod replaces the old row and
 * createStoragePeriodIfNotExists keeps it.
 */
package ru.dallarex.nornikel.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingDao extends DAO {

    private static final String STORAGE_PERIOD = "StoragePeriod";
    /**
     * Package-private so that ArchivedDao can fall back to it when the stored value is not a
     * number.
     */
    static final String DEFAULT_PERIOD = "14";

    public String getStorePeriod() {
        Cursor c = db.rawQuery("SELECT Value FROM Setting WHERE Name = ?", new String[]{STORAGE_PERIOD});
        try {
            // The value is returned as stored text and is not checked here, so it may not be a
            // number.
            if (c.moveToFirst() && !c.isNull(0))
                return c.getString(0);
        } finally {
            c.close();
        }
        return DEFAULT_PERIOD;
    }

    public void saveStoragePeriod(String value) {
        ContentValues values = new ContentValues();
        values.put("Name", STORAGE_PERIOD);
        values.put("Value", value);
        db.insertWithOnConflict("Setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void createStoragePeriodIfNotExists(String value) {
        ContentValues values = new ContentValues();
        values.put("Name", STORAGE_PERIOD);
        values.put("Value", value);
        db.insertWithOnConflict("Setting", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
