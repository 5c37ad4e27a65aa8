/*
 * A document card with its type, registration and document numbers and dates, summary, entity and
 * heading. A meeting-protocol block holds the chairman, the secretary, the place and the time.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.Date;

public class Document implements Serializable {
    public long id;
    public DocumentType documentType;
    public String subtypeName;
    public String regNumber;
    public Date regDate;
    public String documentNumber;
    public Date documentDate;
    public String summary;
    public String note;
    public String entity;
    // гриф: ПДН, КТ1 - вложения не показываются
    public String heading;

    // протокол
    public long chairmanId;
    public String chairmanName;
    public long secretaryId;
    public String secretaryName;
    public String meetingLocation;
    public Date meetingTime;

    /**
     * True only when the type is set and its id equals DocumentType.PROTOCOL; a null documentType
     * gives false instead of an exception.
     */
    public boolean isProtocol() {
        return documentType != null && documentType.id == DocumentType.PROTOCOL;
    }
}
