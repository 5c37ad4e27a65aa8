package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Задача пользователя. Кладётся в Bundle, поэтому Serializable вместе со всем, что держит.
 */
public class Task implements Serializable {
    public long id;
    public long ownerId;
    public long workId;
    public long subworkId;
    public long typeId;
    public String typeName;
    public Date created;
    public Date executeBy;
    public boolean isViewed;
    public boolean isArchived;
    public boolean isExecute;
    public int actionavailable;
    public String postponeStatus;
    public boolean isSubmissionCreated;
    public boolean isReportCreated;
    // null - запроса мнения нет
    public Boolean isOpinionRequested;
    public String responceMessage;

    public long documentId;
    public Document document;
    public long instructionId;
    public Instruction instruction;

    // для задач из очереди отправки (TaskToSend)
    public int tableType;
    public String taskToSendId;
    public String taskExecuteId;
}
