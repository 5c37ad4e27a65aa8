/*
 * A report on an instruction: author, creation time, text, rejection flag, attached files and
 * linked documents.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Отчёт по поручению.
 */
public class Report implements Serializable {
    public long id;
    public long instructionId;
    public String authorName;
    public Date created;
    public String report;
    public boolean isRejected;
    public List<Attachment> attachments;
    public List<Document> linkDocs;
}
