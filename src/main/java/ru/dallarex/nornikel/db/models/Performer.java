package ru.dallarex.nornikel.db.models;

/**
 * Участник документа (протокола).
 */
public class Performer {
    public long userId;
    public String userName;
}
