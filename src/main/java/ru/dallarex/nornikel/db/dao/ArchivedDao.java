/*
 * Lists archived tasks whose archive date falls within the storage period from settings, newest
 * first, narrowed by a search text. It owns its own TaskDao and SettingDao and gives them the same
 * database in setDatabase, which must run before any query.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.List;

import ru.dallarex.nornikel.db.models.Task;

/**
 * Завершённые задачи, хранимые в течение срока хранения (Setting StoragePeriod, дней).
 */
public class ArchivedDao extends DAO {

    private final TaskDao taskDao = new TaskDao();
    private final SettingDao settingDao = new SettingDao();

    @Override
    public void setDatabase(SQLiteDatabase db) {
        super.setDatabase(db);
        taskDao.setDatabase(db);
        settingDao.setDatabase(db);
    }

    public List<Task> getTaskArchived(String search) {
        int days;
        // A stored value that is not a whole number falls back to the default period. With 14
        // days, the cut-off is the current moment minus 14 days.
        try {
            days = Integer.parseInt(settingDao.getStorePeriod());
        } catch (NumberFormatException e) {
            days = Integer.parseInt(SettingDao.DEFAULT_PERIOD);
        }
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -days);
        // The cut-off is bound as text in the DAO date format. Comparing that text with
        // ArchivedDate follows date order because the format puts the largest unit first.
        List<Task> tasks = taskDao.query(TaskDao.SELECT + " WHERE t.IsArchived = 1 AND t.ArchivedDate >= ? ORDER BY t.ArchivedDate DESC",
                new String[]{formatDate(from.getTime())});
        // The search is applied in Java after the query, through TaskDao.filter.
        return TaskDao.filter(tasks, search);
    }
}
