/*
 * Reads the schema name from PLAT_Configuration and runs SQL scripts stored as raw resources
 * against the database given by setDatabase. Scripts are read as UTF-8 text and split into
 * statements by DbImportHelper.execScript. update wraps a script in one transaction and reports
 * the result as a boolean. exec runs it with no transaction, so statements before a failing one
 * stay applied and the exception reaches the caller.
 */
package ru.dallarex.nornikel.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import ru.dallarex.nornikel.db.DbImportHelper;

/**
 * Имя схемы базы и скрипты обновления из res/raw.
 */
public class ConfigurationDao extends DAO {

    private static final String TAG = ConfigurationDao.class.getSimpleName();

    /**
     * Returns null when there is no SchemeName row.
     */
    public String checkUpdateScheme() {
        Cursor c = db.rawQuery("SELECT Value FROM PLAT_Configuration WHERE Name = ?", new String[]{"SchemeName"});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Скрипт выполняется целиком в транзакции; при ошибке изменения откатываются.
     */
    public boolean update(Context context, Integer scriptId) throws IOException {
        // The script is read before the transaction begins, so an IOException leaves the database
        // untouched and goes to the caller.
        String script = read(context, scriptId);
        db.beginTransaction();
        try {
            DbImportHelper.execScript(db, script);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to run script " + scriptId, e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public void exec(Context context, Integer scriptId) throws IOException {
        DbImportHelper.execScript(db, read(context, scriptId));
    }

    private static String read(Context context, Integer scriptId) throws IOException {
        InputStream in = context.getResources().openRawResource(scriptId);
        try {
            return DbImportHelper.readText(in);
        } finally {
            in.close();
        }
    }
}
