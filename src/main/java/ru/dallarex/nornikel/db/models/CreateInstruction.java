/*
 * Input for a new instruction waiting to be sent. TaskToSendDao writes each field into a
 * CreateInstruction row, joins coPerformerIds into a comma-separated string and stores isControl
 * as 1 or 0.
 */
package ru.dallarex.nornikel.db.models;

import java.util.Date;
import java.util.List;

public class CreateInstruction {
    public String id;
    public Long documentId;
    public Long instructionId;
    public Long authorId;
    public Long performerId;
    public List<Long> coPerformerIds;
    public boolean isControl;
    public Date performDate;
    // AUTHOR, AUTHOR_AND_CONTROLLER, CONTROLLER
    public String acceptor;
    public Long controllerId;
    public String text;
    public Long devUserId;
    public Long taskId;
    public Long workId;
    public Long subworkId;
    public String typeName;
    public Long typeId;
}
