/*
 * A report waiting to be sent; linkIds and contentIDs are stored comma-joined, and task may be
 * null.
 */
package ru.dallarex.nornikel.db.models;

import java.util.List;

public class CreateReport {
    public String id;
    public long instructionId;
    public String text;
    public Long devUserId;
    public List<Long> linkIds;
    public List<Long> contentIDs;
    public Task task;
}
