// Stand-in for ru.cdc.optimum.PlatformVariables of the sync platform: named variables (e.g.
// "@documentIds") that sync groups read; commit stores them, name -> value, in a table of the
// given database.
package ru.cdc.optimum;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformVariables {

    public static final String TABLE = "PlatformVariables";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";

    private final Map<String, String> values = new LinkedHashMap<>();

    private PlatformVariables() {
    }

    public static PlatformVariables newInstance(SQLiteDatabase db) {
        createTable(db);
        return new PlatformVariables();
    }

    public PlatformVariables set(String name, String value) {
        values.put(name, value);
        return this;
    }

    /** Writes every variable set, replacing an earlier value of the same name. */
    public void commit(SQLiteDatabase db) {
        createTable(db);
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_NAME, e.getKey());
                cv.put(COLUMN_VALUE, e.getValue());
                db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        values.clear();
    }

    private static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_NAME + " TEXT PRIMARY KEY, "
                + COLUMN_VALUE + " TEXT)");
    }
}
