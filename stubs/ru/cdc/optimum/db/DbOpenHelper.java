// Stand-in for ru.cdc.optimum.db.DbOpenHelper of the sync platform: a SQLiteOpenHelper on dbName.
// The platform built its tables from the scheme XML; this stand-in builds none.
package ru.cdc.optimum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    private final String schemeXml;

    public DbOpenHelper(Context context, String schemeXml, String dbName,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
        this.schemeXml = schemeXml;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
