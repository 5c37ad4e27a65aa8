/*
 * Loads attachment records by joining Attachment rows to their Content rows, either all of them or
 * those of one container given by id and type, such as "REPORT". Every lookup goes through query.
 * query builds a Content from each row and wraps it in an Attachment whose contentId repeats the
 * content id.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Content;

/**
 * Вложения: контент, привязанный к контейнеру (DOCUMENT, PARTY, REPORT).
 */
public class ContentDao extends DAO {

    private static final String SELECT = "SELECT c.* FROM Attachment a JOIN Content c ON c.Id = a.ContentId";

    public List<Attachment> getAllAttachments() {
        return query(SELECT + " ORDER BY c.Id", null);
    }

    public List<Attachment> getAttachmentsByContainer(long containerId, String containerType) {
        // The numeric id is bound as text and goes through the same string-based lookup.
        return getLinkedAttachmentsByContainer(str(containerId), containerType);
    }

    public List<Attachment> getLinkedAttachmentsByContainer(String containerId, String containerType) {
        // Both the container id and the type must match, and results are ordered by file name.
        return query(SELECT + " WHERE a.ContainerId = ? AND a.ContainerType = ? ORDER BY c.Name",
                new String[]{containerId, containerType});
    }

    private List<Attachment> query(String sql, String[] args) {
        List<Attachment> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            // Absent or NULL columns become null or 0 through the DAO helpers. A content row with
            // NULL Size, for example, gets size 0.
            while (c.moveToNext()) {
                Content content = new Content();
                content.id = getLong(c, "Id");
                content.name = getString(c, "Name");
                content.extension = getString(c, "Extension");
                content.mimeType = getString(c, "MimeType");
                content.uri = getString(c, "Uri");
                content.size = getLong(c, "Size");
                Attachment a = new Attachment();
                a.contentId = content.id;
                a.content = content;
                result.add(a);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
