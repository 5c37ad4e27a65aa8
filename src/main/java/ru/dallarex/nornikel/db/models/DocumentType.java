/*
 * A document type id and name; toString gives the name, or an empty string, and PROTOCOL is the id
 * that Document.isProtocol checks.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;

public class DocumentType implements Serializable {
    public static final int PROTOCOL = 5;

    public int id;
    public String name;

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
