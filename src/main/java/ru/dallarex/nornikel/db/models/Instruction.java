/*
 * An instruction with its parent and root links, an optional document, its number, type, summary,
 * author, performer, due and postpone dates, execution status and control flag.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.Date;

public class Instruction implements Serializable {
    public long id;
    // родительское поручение, < 0 - нет
    public long instructionId;
    public long rootInstructionId;
    // < 0 - поручение без документа
    public long documentId;
    public Document document;
    public String number;
    public Date created;
    public String type;
    public String summary;
    public long authorId;
    public String authorName;
    public long performerId;
    public String performerName;
    public Date performBy;
    public Date postponeDate;
    public String executionStatus;
    public boolean isControl;

    /**
     * Returns isControl as stored.
     */
    public boolean isControlled() {
        return isControl;
    }
}
