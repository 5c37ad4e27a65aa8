/*
 * Links an attachment to its file by content id, with the loaded Content beside it.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;

public class Attachment implements Serializable {
    public long contentId;
    public Content content;
}
