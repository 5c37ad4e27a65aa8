/*
 * Reads reports with author names and fills each one with its attachments and linked documents
 * through its own ContentDao and DocumentDao, which setDatabase points at the same database.
 * Lookups select reports on child instructions, co-performers' reports on an instruction, and a
 * document's reports with or without the rejected ones. query maps the rows and closes the cursor
 * first, then runs two more queries per report.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Report;

public class ReportDao extends DAO {

    private static final String SELECT = "SELECT r.*, u.FullName AS AuthorName FROM Report r LEFT JOIN User u ON u.Id = r.AuthorId";

    private final ContentDao contentDao = new ContentDao();
    private final DocumentDao documentDao = new DocumentDao();

    @Override
    public void setDatabase(SQLiteDatabase db) {
        super.setDatabase(db);
        contentDao.setDatabase(db);
        documentDao.setDatabase(db);
    }

    //отчёты по дочерним поручениям
    public List<Report> fromSubInstruction(Long id) {
        // The inner join on Instruction keeps only reports whose instruction has ParentId equal to
        // id, and rejected reports are left out.
        return query(SELECT + " JOIN Instruction i ON i.Id = r.InstructionId WHERE i.ParentId = ? AND r.IsRejected = 0 ORDER BY r.Created",
                new String[]{String.valueOf(id)});
    }

    //отчёты соисполнителей поручения
    public List<Report> fromCoPerfomers(Long id) {
        // id is bound twice, once for each placeholder. Authors are limited to the instruction's
        // performers with IsResponsible = 0.
        return query(SELECT + " WHERE r.InstructionId = ? AND r.IsRejected = 0 AND r.AuthorId IN"
                        + " (SELECT UserId FROM InstructionPerformer WHERE InstructionId = ? AND IsResponsible = 0) ORDER BY r.Created",
                new String[]{String.valueOf(id), String.valueOf(id)});
    }

    public List<Report> getReportByDocumnet(Long id) {
        // Unlike getReportWithoutRejectByDocument, rejected reports are included here.
        return query(SELECT + " WHERE r.DocumentId = ? ORDER BY r.Created", new String[]{String.valueOf(id)});
    }

    public List<Report> getReportWithoutRejectByDocument(Long id) {
        return query(SELECT + " WHERE r.DocumentId = ? AND r.IsRejected = 0 ORDER BY r.Created", new String[]{String.valueOf(id)});
    }

    private List<Report> query(String sql, String[] args) {
        List<Report> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Report r = new Report();
                r.id = getLong(c, "Id");
                r.instructionId = getLong(c, "InstructionId");
                r.authorName = getString(c, "AuthorName");
                r.created = getDate(c, "Created");
                r.report = getString(c, "Text");
                // IsRejected is read as an integer flag, so NULL counts as not rejected.
                r.isRejected = getBoolean(c, "IsRejected");
                result.add(r);
            }
        } finally {
            c.close();
        }
        for (Report r : result) {
            // Attachments are found by the report id with container type "REPORT".
            r.attachments = contentDao.getAttachmentsByContainer(r.id, "REPORT");
            r.linkDocs = documentDao.getLinksByReportId(r.id);
        }
        return result;
    }
}
