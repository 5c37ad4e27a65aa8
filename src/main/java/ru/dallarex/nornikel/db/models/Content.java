/*
 * Describes a stored file by id, name, dotted extension, MIME type, URI string and byte size.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;

public class Content implements Serializable {
    public long id;
    public String name;
    // с точкой: ".docx"
    public String extension;
    public String mimeType;
    public String uri;
    public long size;

    /**
     * Prints every field, including null ones as "null".
     */
    @Override
    public String toString() {
        return "Content{id=" + id + ", name=" + name + ", extension=" + extension
                + ", mimeType=" + mimeType + ", uri=" + uri + ", size=" + size + "}";
    }
}
