/*
 * An action on a task that is waiting to be sent. TaskToSendDao.createTaskExecution copies the
 * task's ids, the action, comment, delegate and user into a TaskExecution row under a fresh UUID.
 */
package ru.dallarex.nornikel.db.models;

import java.util.List;

/**
 * Действие над задачей (APPROVE, REJECT, DELEGATE), ждущее отправки.
 */
public class TaskExecution {
    public Task task;
    public String action;
    public String comment;
    public Long delegateToId;
    public long userId;
    public List<Long> attachIds;

    /**
     * attachIds is not set here and stays null unless assigned, which stores a null AttachIds
     * value.
     */
    public TaskExecution(Task task, String action, String comment, Long delegateToId, long userId) {
        this.task = task;
        this.action = action;
        this.comment = comment;
        this.delegateToId = delegateToId;
        this.userId = userId;
    }
}
