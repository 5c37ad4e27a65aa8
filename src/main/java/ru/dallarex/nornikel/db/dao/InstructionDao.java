/*
 * Reads instructions with author and performer names joined from User and attaches the document
 * each one refers to. Lookups cover one id, the children of a parent, and instructions of a
 * document whose Type equals the opinion-request text. query maps all rows and closes the cursor,
 * then loads documents one by one through its own DocumentDao. setDatabase points that DocumentDao
 * at the same database. getLinkedDoc simply forwards to DocumentDao.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Instruction;

public class InstructionDao extends DAO {

    /**
     * Matched against the Type column as exact text.
     */
    public static final String TYPE_OPINION_REQUEST = "Запрос на экспертное мнение";

    private static final String SELECT = "SELECT i.*, a.FullName AS AuthorName, p.FullName AS PerformerName"
            + " FROM Instruction i"
            + " LEFT JOIN User a ON a.Id = i.AuthorId"
            + " LEFT JOIN User p ON p.Id = i.PerformerId";

    private final DocumentDao documentDao = new DocumentDao();

    @Override
    public void setDatabase(SQLiteDatabase db) {
        super.setDatabase(db);
        documentDao.setDatabase(db);
    }

    public Instruction getById(long id) {
        List<Instruction> list = query(SELECT + " WHERE i.Id = ?", new String[]{str(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    //дочерние поручения
    public List<Instruction> getByParentId(long id) {
        // Children are ordered by creation time.
        return query(SELECT + " WHERE i.ParentId = ? ORDER BY i.Created", new String[]{str(id)});
    }

    //документы, связанные с отчётом
    public List<Document> getLinkedDoc(Long reportId) {
        return documentDao.getLinksByReportId(reportId);
    }

    public List<Instruction> getRequestOpinionsByDocument(Long docId) {
        return query(SELECT + " WHERE i.DocumentId = ? AND i.Type = ? ORDER BY i.Created",
                new String[]{String.valueOf(docId), TYPE_OPINION_REQUEST});
    }

    private List<Instruction> query(String sql, String[] args) {
        List<Instruction> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext())
                result.add(read(c));
        } finally {
            c.close();
        }
        // This runs after the instruction cursor is closed and costs one more query for each
        // instruction that has a document.
        for (Instruction i : result) {
            // documentId is -1 when DocumentId is absent or NULL, which skips the lookup. document
            // also stays null when the id matches no document.
            if (i.documentId >= 0)
                i.document = documentDao.getDocumentById(i.documentId);
        }
        return result;
    }

    private static Instruction read(Cursor c) {
        Instruction i = new Instruction();
        i.id = getLong(c, "Id");
        // -1 rather than 0 marks a missing parent, root or document, so those checks can use >= 0.
        i.instructionId = getLong(c, "ParentId", -1);
        i.rootInstructionId = getLong(c, "RootId", -1);
        i.documentId = getLong(c, "DocumentId", -1);
        i.number = getString(c, "Number");
        i.created = getDate(c, "Created");
        i.type = getString(c, "Type");
        i.summary = getString(c, "Summary");
        i.authorId = getLong(c, "AuthorId");
        i.authorName = getString(c, "AuthorName");
        i.performerId = getLong(c, "PerformerId");
        i.performerName = getString(c, "PerformerName");
        i.performBy = getDate(c, "PerformBy");
        i.postponeDate = getDate(c, "PostponeDate");
        i.executionStatus = getString(c, "ExecutionStatus");
        i.isControl = getBoolean(c, "IsControl");
        return i;
    }
}
