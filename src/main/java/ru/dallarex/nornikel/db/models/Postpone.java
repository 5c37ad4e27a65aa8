/*
 * One postpone request as read back: author name, creation time, requested date and explanatory
 * text.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Запрос на перенос срока поручения.
 */
public class Postpone implements Serializable {
    public long id;
    public String authorName;
    public Date created;
    public Date date;
    public String text;
}
