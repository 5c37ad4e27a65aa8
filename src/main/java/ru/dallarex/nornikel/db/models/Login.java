/*
 * Holds the signed-in user's id, login and session id, exposed both as public fields and through
 * plain getters.
 */
package ru.dallarex.nornikel.db.models;

public class Login {
    public long userId;
    public String login;
    public String sessionId;

    public long getUserId() {
        return userId;
    }

    public String getLogin() {
        return login;
    }

    public String getSessionId() {
        return sessionId;
    }
}
