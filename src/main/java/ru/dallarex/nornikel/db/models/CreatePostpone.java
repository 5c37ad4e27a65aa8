/*
 * A postpone request waiting to be sent; a null task leaves its queue row without a task.
 */
package ru.dallarex.nornikel.db.models;

import java.util.Date;

public class CreatePostpone {
    public String id;
    public long instructionId;
    public Date date;
    public String comment;
    public Long devUserId;
    public Task task;
}
