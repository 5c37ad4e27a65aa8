/*
 * One instruction performer as UserDao builds it: user id, name from User and the responsible
 * flag.
 */
package ru.dallarex.nornikel.db.models;

public class InstructionPerformer {
    public long userId;
    public String userName;
    public boolean isResponsible;
}
