/*
 * Reads the saved login (user id, login name and session id) from the first row of the Auth table,
 * returns null when the table is empty, and closes the cursor on every path.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;

import ru.dallarex.nornikel.db.models.Login;

public class AuthDao extends DAO {

    public Login getLogin() {
        Cursor c = db.rawQuery("SELECT UserId, Login, SessionId FROM Auth LIMIT 1", null);
        try {
            if (!c.moveToFirst())
                return null;
            Login login = new Login();
            login.userId = getLong(c, "UserId");
            login.login = getString(c, "Login");
            login.sessionId = getString(c, "SessionId");
            return login;
        } finally {
            c.close();
        }
    }
}
