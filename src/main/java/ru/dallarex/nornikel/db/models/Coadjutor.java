/*
 * An acting-for pair as UserDao reads it; toString gives the substitute's name, or an empty
 * string.
 */
package ru.dallarex.nornikel.db.models;

/**
 * userId исполняет обязанности subId (subName).
 */
public class Coadjutor {
    public long userId;
    public long subId;
    public String subName;

    @Override
    public String toString() {
        return subName == null ? "" : subName;
    }
}
