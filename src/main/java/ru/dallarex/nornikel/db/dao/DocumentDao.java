/*
 * Reads documents with their type name and the full names of the chairman and secretary. These
 * come through LEFT JOINs to DocumentType and User, so a document without them is still returned
 * with those names null. Every lookup goes through query, which maps each row with read.
 * getDocuments loads every document and filters in Java, skipping ids the caller already picked
 * and matching the search text across several fields. getLinksByReportId adds an inner join on
 * ReportLink, so only documents linked to that report come back.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.DocumentType;

public class DocumentDao extends DAO {

    private static final String SELECT = "SELECT d.*, dt.Name AS TypeName, ch.FullName AS ChairmanName, se.FullName AS SecretaryName"
            + " FROM Document d"
            + " LEFT JOIN DocumentType dt ON dt.Id = d.TypeId"
            + " LEFT JOIN User ch ON ch.Id = d.ChairmanId"
            + " LEFT JOIN User se ON se.Id = d.SecretaryId";

    public Document getDocumentById(Long id) {
        List<Document> list = query(SELECT + " WHERE d.Id = ?", new String[]{String.valueOf(id)});
        // Only the first matching row is used, and null is returned when none matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Документы, подходящие под поиск, кроме уже выбранных (docIds).
     */
    public List<Document> getDocuments(String search, List<Long> docIds) {
        List<Document> result = new ArrayList<>();
        // The whole table is read on each call, newest document date first, and all filtering
        // happens afterwards in this loop.
        for (Document doc : query(SELECT + " ORDER BY d.DocumentDate DESC", null)) {
            // contains compares boxed Long values with equals, so an autoboxed doc.id matches a
            // chosen id of the same value.
            if (docIds != null && docIds.contains(doc.id))
                continue;
            // documentType is always set by read, so reading its name here is safe even for a
            // document with no type; a null name is skipped by matches.
            if (matches(search, doc.regNumber, doc.documentNumber, doc.summary, doc.entity,
                    doc.subtypeName, doc.documentType.name))
                result.add(doc);
        }
        return result;
    }

    //документы, связанные с отчётом
    public List<Document> getLinksByReportId(Long reportId) {
        return query(SELECT + " JOIN ReportLink rl ON rl.DocumentId = d.Id WHERE rl.ReportId = ?",
                new String[]{String.valueOf(reportId)});
    }

    private List<Document> query(String sql, String[] args) {
        List<Document> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext())
                result.add(read(c));
        } finally {
            c.close();
        }
        return result;
    }

    private static Document read(Cursor c) {
        Document doc = new Document();
        doc.id = getLong(c, "Id");
        doc.documentType = new DocumentType();
        // The type object is created even when TypeId is NULL, giving id 0 and name null, so
        // callers can read documentType.name without a null check.
        doc.documentType.id = getInt(c, "TypeId");
        doc.documentType.name = getString(c, "TypeName");
        doc.subtypeName = getString(c, "SubtypeName");
        doc.regNumber = getString(c, "RegNumber");
        doc.regDate = getDate(c, "RegDate");
        doc.documentNumber = getString(c, "DocumentNumber");
        doc.documentDate = getDate(c, "DocumentDate");
        doc.summary = getString(c, "Summary");
        doc.note = getString(c, "Note");
        doc.entity = getString(c, "Entity");
        doc.heading = getString(c, "Heading");
        // A missing chairman or secretary gives id 0 and name null.
        doc.chairmanId = getLong(c, "ChairmanId");
        doc.chairmanName = getString(c, "ChairmanName");
        doc.secretaryId = getLong(c, "SecretaryId");
        doc.secretaryName = getString(c, "SecretaryName");
        doc.meetingLocation = getString(c, "MeetingLocation");
        doc.meetingTime = getDate(c, "MeetingTime");
        return doc;
    }
}
