/*
 * Base for the data access classes. It holds the SQLiteDatabase they query and static helpers for
 * dates and cursor columns. db is null until setDatabase is called, so that call must come before
 * any query. Column readers look columns up by name and return null, 0 or a given default when the
 * column is absent from the result or holds NULL, so queries with different column sets can share
 * them.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Базовый DAO: база задаётся через setDatabase. Даты в базе хранятся текстом "yyyy-MM-dd HH:mm:ss".
 */
public abstract class DAO {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected SQLiteDatabase db;

    public void setDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * A new formatter is made on each call, since SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits ASCII on any device locale.
     */
    protected static String formatDate(Date date) {
        if (date == null)
            return null;
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    protected static Date parseDate(String value) {
        if (value == null || value.length() == 0)
            return null;
        try {
            // дата без времени тоже допустима
            String pattern = value.length() > 10 ? DATE_FORMAT : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            // Unparseable text gives null rather than an exception, as null or empty input does.
            return null;
        }
    }

    protected static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    protected static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    /**
     * Lets the caller choose the value for an absent or NULL column. InstructionDao uses -1 here
     * so that a missing link differs from id 0.
     */
    protected static long getLong(Cursor c, String column, long defValue) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? defValue : c.getLong(i);
    }

    protected static int getInt(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    protected static boolean getBoolean(Cursor c, String column) {
        // Any non-zero value counts as true, and NULL or a missing column counts as false.
        return getInt(c, column) != 0;
    }

    protected static Date getDate(Cursor c, String column) {
        return parseDate(getString(c, column));
    }

    /**
     * Поиск без учёта регистра (LIKE в SQLite не знает кириллицы). Пустой поиск - всё подходит.
     */
    protected static boolean matches(String search, String... values) {
        if (search == null || search.trim().length() == 0)
            return true;
        // The search is trimmed and lowercased, then looked for as a substring of each lowercased
        // non-null value. For example, " plan " matches "Work Plan". Null values are skipped.
        String s = search.trim().toLowerCase();
        for (String v : values) {
            if (v != null && v.toLowerCase().contains(s))
                return true;
        }
        return false;
    }

    protected static String str(long value) {
        return String.valueOf(value);
    }
}
