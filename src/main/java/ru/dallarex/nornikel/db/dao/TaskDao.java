/*
 * Reads tasks from the local SQLite store and marks them viewed. Each list query is built from
 * SELECT plus filter clauses and goes through query. query maps each row to a Task; after its
 * cursor is closed, it fills the queue fields, the document and the instruction through the nested
 * DAOs. getTasks then narrows the list in memory with filter. setDatabase must run before any
 * read, because query uses the same handle in this DAO and in both nested ones.
 */
package ru.dallarex.nornikel.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Task;

public class TaskDao extends DAO {

    /**
     * The LEFT JOIN keeps tasks whose TypeId has no TaskType row; their TypeName is null.
     */
    static final String SELECT = "SELECT t.*, tt.Name AS TypeName FROM Task t LEFT JOIN TaskType tt ON tt.Id = t.TypeId";

    // задача ушла в очередь на отправку
    static final String QUEUED = "t.Id IN (SELECT TaskId FROM TaskToSend WHERE TaskId IS NOT NULL)";

    // поступившие: не в архиве и не в очереди на отправку
    private static final String INCOMING = " WHERE t.IsArchived = 0 AND NOT " + QUEUED;

    // -1: пользователь и те, за кого он исполняет обязанности
    private static final String ALL_OWNERS = " AND t.OwnerId IN (SELECT UserId FROM Auth UNION SELECT SubId FROM Coadjutor)";

    /**
     * query loads each task's document and instruction through these two DAOs; they get their
     * database only through setDatabase below.
     */
    private final DocumentDao documentDao = new DocumentDao();
    private final InstructionDao instructionDao = new InstructionDao();

    @Override
    public void setDatabase(SQLiteDatabase db) {
        super.setDatabase(db);
        // The nested DAOs need the same handle, since query reads documents and instructions
        // through them.
        documentDao.setDatabase(db);
        instructionDao.setDatabase(db);
    }

    //все поступившие задачи пользователя (счётчики меню)
    public List<Task> getTasks(long userId) {
        return getTasks(userId, -1, null);
    }

    /**
     * Builds the incoming-task query in steps: owner clause, optional type clause, then newest
     * first. Placeholders bind by position, so each arg is added right after its clause. userId=7,
     * typeId=2 gives args ["7","2"], while userId=-1, typeId=-1 uses the owner subquery and passes
     * no args.
     */
    public List<Task> getTasks(long userId, long typeId, String search) {
        String sql = SELECT + INCOMING;
        List<String> args = new ArrayList<>();
        if (userId == -1) {
            sql += ALL_OWNERS;
        } else {
            sql += " AND t.OwnerId = ?";
            args.add(str(userId));
        }
        if (typeId != -1) {
            sql += " AND t.TypeId = ?";
            args.add(str(typeId));
        }
        sql += " ORDER BY t.Created DESC";
        // The search filter runs after query, so it can match fields of the document and
        // instruction that query has already loaded.
        return filter(query(sql, args.toArray(new String[args.size()])), search);
    }

    //задача на согласование того же документа
    public Task getAgreeByDocumentId(Long docId, Long reportId) {
        // Returns the first incoming task of type id 1 on this document whose instruction is not
        // reportId. Tasks with no instruction still qualify through the IS NULL branch, since
        // InstructionId <> ? is never true for NULL.
        List<Task> list = query(SELECT + INCOMING + " AND t.DocumentId = ? AND t.TypeId = 1"
                        + " AND (t.InstructionId IS NULL OR t.InstructionId <> ?)",
                new String[]{String.valueOf(docId), String.valueOf(reportId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public int getCountTaskToSend() {
        // The inner join counts only queue rows whose TaskId points to an existing task, so a
        // queued report with no task is not counted.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM TaskToSend q JOIN Task t ON t.Id = q.TaskId", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public Task getTaskByInstructionId(long instructionId) {
        // Searches all tasks, archived and queued ones included; the ordering puts non-archived
        // (0) before archived (1), newest first within each group.
        List<Task> list = query(SELECT + " WHERE t.InstructionId = ? ORDER BY t.IsArchived, t.Created DESC",
                new String[]{str(instructionId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Sets IsViewed=1 only on the row that matches all four keys; a mismatch in owner, work or
     * subwork updates nothing.
     */
    public void isViewedTask(long ownerId, long workId, long subworkId, long taskId) {
        ContentValues values = new ContentValues();
        values.put("IsViewed", 1);
        db.update("Task", values, "OwnerId = ? AND WorkId = ? AND SubworkId = ? AND Id = ?",
                new String[]{str(ownerId), str(workId), str(subworkId), str(taskId)});
    }

    /**
     * Задачи по запросу, с документом и поручением. isExecute - задача в очереди на отправку.
     */
    List<Task> query(String sql, String[] args) {
        List<Task> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Task t = new Task();
                t.id = getLong(c, "Id");
                t.ownerId = getLong(c, "OwnerId");
                t.workId = getLong(c, "WorkId");
                t.subworkId = getLong(c, "SubworkId");
                t.typeId = getLong(c, "TypeId");
                t.typeName = getString(c, "TypeName");
                t.created = getDate(c, "Created");
                t.executeBy = getDate(c, "ExecuteBy");
                t.isViewed = getBoolean(c, "IsViewed");
                t.isArchived = getBoolean(c, "IsArchived");
                t.actionavailable = getInt(c, "ActionAvailable");
                t.postponeStatus = getString(c, "PostponeStatus");
                t.isSubmissionCreated = getBoolean(c, "IsSubmissionCreated");
                t.isReportCreated = getBoolean(c, "IsReportCreated");
                // A null from getString marks a missing value and keeps the tri-state null;
                // otherwise the column is read as a boolean.
                t.isOpinionRequested = getString(c, "IsOpinionRequested") == null ? null : getBoolean(c, "IsOpinionRequested");
                // -1 is passed as the extra argument; the loop below loads the document or
                // instruction only for values >= 0.
                t.documentId = getLong(c, "DocumentId", -1);
                t.instructionId = getLong(c, "InstructionId", -1);
                // поля очереди на отправку, если запрос их выбрал
                if (c.getColumnIndex("QueueId") >= 0) {
                    // getColumnIndex gives -1 when the query has no QueueId alias. In the shown
                    // code only TaskToSendDao.getTaskToSend selects it, and only that path sets
                    // responceMessage.
                    t.isExecute = true;
                    t.taskToSendId = getString(c, "QueueId");
                    t.tableType = getInt(c, "TableType");
                    t.taskExecuteId = getString(c, "ExecuteId");
                    t.responceMessage = getString(c, "ResponseMessage");
                }
                result.add(t);
            }
        } finally {
            c.close();
        }
        // Runs after the cursor is closed, so each extra lookup opens its own cursor; a task can
        // cost up to three more queries.
        for (Task t : result) {
            // Tasks already filled from the joined queue columns skip the second lookup.
            if (!t.isExecute)
                fillQueue(t);
            if (t.documentId >= 0)
                t.document = documentDao.getDocumentById(t.documentId);
            if (t.instructionId >= 0)
                t.instruction = instructionDao.getById(t.instructionId);
        }
        return result;
    }

    //задача в очереди на отправку: поля её строки TaskToSend (для отмены)
    private void fillQueue(Task t) {
        // Only the first TaskToSend row for the task is used; with no row, the task stays not
        // queued.
        Cursor c = db.rawQuery("SELECT Id, TableType, ExecuteId FROM TaskToSend WHERE TaskId = ?", new String[]{str(t.id)});
        try {
            if (c.moveToFirst()) {
                t.isExecute = true;
                t.taskToSendId = c.getString(0);
                t.tableType = c.getInt(1);
                t.taskExecuteId = c.getString(2);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Keeps the input order and adds each task at most once. The type name is checked first, then
     * document fields, then instruction fields, stopping at the first hit. Match rules, including
     * those for an empty or null search, come from matches in DAO.
     */
    static List<Task> filter(List<Task> tasks, String search) {
        List<Task> result = new ArrayList<>();
        for (Task t : tasks) {
            boolean found = matches(search, t.typeName);
            if (!found && t.document != null)
                found = matches(search, t.document.regNumber, t.document.documentNumber,
                        t.document.summary, t.document.entity, t.document.subtypeName, t.document.documentType.name);
            if (!found && t.instruction != null)
                found = matches(search, t.instruction.number, t.instruction.summary,
                        t.instruction.authorName, t.instruction.performerName);
            if (found)
                result.add(t);
        }
        return result;
    }
}
