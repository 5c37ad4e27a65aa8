/*
 * A user or group from the User table with position, department and phone.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;

/**
 * Пользователь; группы имеют отрицательный id.
 */
public class User implements Serializable {
    public long id;
    public String fullName;
    public String position;
    public String department;
    public String phone;

    public User(long id, String fullName) {
        this.id = id;
        this.fullName = fullName;
    }

    /**
     * Never returns null: a missing name becomes an empty string, which toString also returns.
     */
    public String getFullName() {
        return fullName == null ? "" : fullName;
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
