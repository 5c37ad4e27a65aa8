/*
 * One party's state within a route stage: user, status code, stage date and comment. The STATUS
 * constants name the codes 0 to 4, and Stage.parties holds these objects.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.Date;

public class Party implements Serializable {
    public static final int STATUS_ZERO = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_REJECTED = 3;
    public static final int STATUS_DELEGATE = 4;

    public String id;
    public long userId;
    public String userName;
    public int status;
    public Date stageDate;
    public String comment;
}
