/*
 * Builds the local SQLite database from an SQL script shipped in assets the first time it is
 * needed. createDataBase returns at once when the database file already exists. Otherwise it reads
 * the script into a field and opens the database for writing, which makes SQLiteOpenHelper call
 * onCreate. onCreate runs the script and clears the field, and it reads the script itself if it is
 * reached without createDataBase. readText and execScript are static, and ConfigurationDao uses
 * them for scripts from raw resources.
 */
package ru.dallarex.nornikel.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * База "nn_1.db", создаваемая из скрипта assets/nn_1.sql, поставляемого с приложением.
 */
public class DbImportHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "nn_1.db";
    private static final String SCRIPT = "nn_1.sql";
    private static final int DB_VERSION = 1;

    private final Context context;
    private String script;

    public DbImportHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Создаёт базу из скрипта, если файла базы ещё нет. IOException - скрипт не прочитать.
     */
    public void createDataBase() throws IOException {
        // Checking the file first skips reading the whole script when the database is already
        // there.
        if (context.getDatabasePath(DB_NAME).exists())
            return;
        // Reading before getWritableDatabase lets an IOException reach the caller as is, instead
        // of being wrapped inside onCreate.
        script = readScript();
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            if (script == null)
                script = readScript();
        } catch (IOException e) {
            // onCreate cannot throw a checked exception, so a read failure is rethrown as the
            // unchecked SQLException with the cause attached.
            throw new SQLException("Can't read " + SCRIPT, e);
        }
        execScript(db, script);
        // Clearing the field drops the script text once it has run.
        script = null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // схема обновляется скриптами res/raw (AppUpdate)
    }

    private String readScript() throws IOException {
        InputStream in = context.getAssets().open(SCRIPT);
        try {
            return readText(in);
        } finally {
            in.close();
        }
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads in 8 KB chunks until the stream ends and decodes all bytes as UTF-8 only at the
        // end, so a multi-byte character split between two chunks still decodes whole.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        return out.toString("UTF-8");
    }

    /**
     * Выполняет скрипт по одному оператору: оператор кончается строкой, оканчивающейся на ";".
     * Строки-комментарии "--" пропускаются.
     */
    public static void execScript(SQLiteDatabase db, String script) {
        StringBuilder statement = new StringBuilder();
        // Lines are split on both LF and CRLF endings.
        for (String line : script.split("\r?\n")) {
            String trimmed = line.trim();
            // Blank lines and lines starting with "--" are skipped even in the middle of a
            // statement.
            if (trimmed.length() == 0 || trimmed.startsWith("--"))
                continue;
            // The untrimmed line is kept with a newline, so the statement keeps its layout.
            statement.append(line).append('\n');
            // A statement ends only at a line whose trimmed text ends with ";". For example,
            // "CREATE TABLE A (" and "Id INTEGER);" reach execSQL together as one string.
            if (trimmed.endsWith(";")) {
                db.execSQL(statement.toString());
                statement.setLength(0);
            }
        }
        // Text left after the last ";" still runs as one final statement, and an empty remainder
        // is ignored.
        if (statement.toString().trim().length() > 0)
            db.execSQL(statement.toString());
    }
}
