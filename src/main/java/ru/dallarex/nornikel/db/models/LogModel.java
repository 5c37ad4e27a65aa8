/*
 * A log entry with a severity level, an event and a message, stamped with its time.
 */
package ru.dallarex.nornikel.db.models;

import java.util.Date;

public class LogModel {
    public enum LogType {
        DEBUG,
        WARN,
        ERROR
    }

    /**
     * Set when the object is constructed, not when it is written anywhere.
     */
    public Date date = new Date();
    public LogType type;
    public String event;
    public String message;

    public LogModel(String event, LogType type, String message) {
        this.event = event;
        this.type = type;
        this.message = message;
    }
}
