/*
 * Reads users, controllers, acting-for pairs and performer lists from the local database. User
 * rows go through queryUsers and acting-for rows through queryCoadjutors, and each closes its
 * cursor before returning. Performer lists are read inline. Names come from LEFT JOINs on User, so
 * a missing user gives a null name instead of dropping the row.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Coadjutor;
import ru.dallarex.nornikel.db.models.InstructionPerformer;
import ru.dallarex.nornikel.db.models.Performer;
import ru.dallarex.nornikel.db.models.User;

public class UserDao extends DAO {

    /**
     * Returns null when no row has this id.
     */
    public User getUser(long id) {
        List<User> list = queryUsers("SELECT * FROM User WHERE Id = ?", new String[]{str(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Пользователи по поиску; noGroups - без групп (отрицательные id).
     */
    public List<User> getUsers(String search, boolean noGroups) {
        // Id > 0 also excludes id 0. The search filter runs in memory through matches and keeps
        // the FullName order.
        String sql = "SELECT * FROM User" + (noGroups ? " WHERE Id > 0" : "") + " ORDER BY FullName";
        List<User> result = new ArrayList<>();
        for (User u : queryUsers(sql, null)) {
            if (matches(search, u.fullName))
                result.add(u);
        }
        return result;
    }

    public User getController(long userId) {
        // Self-join: c.* is the controller's row, so the fields returned belong to the controller.
        // Returns null if ControllerId is empty or points to no user.
        List<User> list = queryUsers("SELECT c.* FROM User u JOIN User c ON c.Id = u.ControllerId WHERE u.Id = ?",
                new String[]{str(userId)});
        return list.isEmpty() ? null : list.get(0);
    }

    //за кого исполняет обязанности пользователь
    public List<Coadjutor> getCoadjutors(long userId) {
        return queryCoadjutors(" WHERE c.UserId = ?", new String[]{str(userId)});
    }

    /**
     * An empty clause returns every pair, ordered by the substitute's name.
     */
    public List<Coadjutor> getAllCoadjutors() {
        return queryCoadjutors("", null);
    }

    public List<InstructionPerformer> getInstructionPerformers(long instructionId) {
        List<InstructionPerformer> result = new ArrayList<>();
        // No ORDER BY, so performers come back in the order SQLite returns them.
        Cursor c = db.rawQuery("SELECT ip.UserId, ip.IsResponsible, u.FullName FROM InstructionPerformer ip"
                + " LEFT JOIN User u ON u.Id = ip.UserId WHERE ip.InstructionId = ?", new String[]{str(instructionId)});
        try {
            while (c.moveToNext()) {
                InstructionPerformer p = new InstructionPerformer();
                p.userId = getLong(c, "UserId");
                p.userName = getString(c, "FullName");
                p.isResponsible = getBoolean(c, "IsResponsible");
                result.add(p);
            }
        } finally {
            c.close();
        }
        return result;
    }

    //участники документа (протокола)
    public List<Performer> getPerformers(long documentId) {
        List<Performer> result = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT dp.UserId, u.FullName FROM DocumentPerformer dp"
                + " LEFT JOIN User u ON u.Id = dp.UserId WHERE dp.DocumentId = ? ORDER BY u.FullName", new String[]{str(documentId)});
        try {
            while (c.moveToNext()) {
                Performer p = new Performer();
                p.userId = getLong(c, "UserId");
                p.userName = getString(c, "FullName");
                result.add(p);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * where is appended right after the join, so it must begin with a space, and args must match
     * its placeholders.
     */
    private List<Coadjutor> queryCoadjutors(String where, String[] args) {
        List<Coadjutor> result = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT c.UserId, c.SubId, u.FullName FROM Coadjutor c LEFT JOIN User u ON u.Id = c.SubId"
                + where + " ORDER BY u.FullName", args);
        try {
            while (c.moveToNext()) {
                Coadjutor co = new Coadjutor();
                co.userId = getLong(c, "UserId");
                co.subId = getLong(c, "SubId");
                co.subName = getString(c, "FullName");
                result.add(co);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The sql must expose the Id, FullName, Position, Department and Phone columns, as SELECT *
     * and c.* do here.
     */
    private List<User> queryUsers(String sql, String[] args) {
        List<User> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                User u = new User(getLong(c, "Id"), getString(c, "FullName"));
                u.position = getString(c, "Position");
                u.department = getString(c, "Department");
                u.phone = getString(c, "Phone");
                result.add(u);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
