/*
 * Holds a rejecting party's comment: the document, the user, the text and the time it was
 * executed.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Комментарий отклонившего участника маршрута.
 */
public class CommentReject implements Serializable {
    public String partyId;
    public long documentId;
    public User user;
    public String comment;
    public Date executed;
}
