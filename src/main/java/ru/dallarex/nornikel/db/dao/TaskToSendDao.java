/*
 * Writes user actions into a local outbox and applies server replies. Each create method builds a
 * payload row. enqueue inserts that row into the table for its TableType, together with a
 * TaskToSend row that points at it by ExecuteId, in one transaction. checkTaskExecution later
 * pairs ExecutionResponse rows with queue rows: success removes both rows and updates the task,
 * while failure keeps the queue row with the message. getTaskToSend and getSyncConflicts read the
 * queue back, and deleteTaskToSend cancels an entry.
 */
package ru.dallarex.nornikel.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.dallarex.nornikel.db.models.CreateInstruction;
import ru.dallarex.nornikel.db.models.CreatePostpone;
import ru.dallarex.nornikel.db.models.CreateReport;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;

/**
 * Очередь на отправку: TaskToSend ссылается на строку одной из таблиц
 * TaskExecution, CreateInstruction, CreateReport, CreatePostpone (TableType) и на задачу.
 */
public class TaskToSendDao extends DAO {

    /**
     * Used as TableType and as the index into TABLES, so these values must stay 1 to 4 and in step
     * with that array.
     */
    public static final int TYPE_EXECUTION = 1;
    public static final int TYPE_INSTRUCTION = 2;
    public static final int TYPE_REPORT = 3;
    public static final int TYPE_POSTPONE = 4;

    /**
     * Slot 0 is null so that the TYPE_* values index their table directly; for example,
     * TYPE_REPORT=3 maps to CreateReport.
     */
    private static final String[] TABLES = {null, "TaskExecution", "CreateInstruction", "CreateReport", "CreatePostpone"};

    /**
     * Maps the joined queue and task rows of getTaskToSend through TaskDao.query.
     */
    private final TaskDao taskDao = new TaskDao();

    @Override
    public void setDatabase(SQLiteDatabase db) {
        super.setDatabase(db);
        taskDao.setDatabase(db);
    }

    /**
     * Задачи из очереди; onlyProcessed - только те, на которые уже пришёл ответ.
     */
    public List<Task> getTaskToSend(boolean onlyProcessed) {
        // Aliasing q.Id AS QueueId makes TaskDao.query take the queue fields from the row instead
        // of doing a second lookup. The inner JOIN drops queue rows without an existing task. In
        // this class IsProcessed becomes 1 only when a failure reply is applied.
        String sql = "SELECT q.Id AS QueueId, q.TableType, q.ExecuteId, q.ResponseMessage, t.*, tt.Name AS TypeName"
                + " FROM TaskToSend q JOIN Task t ON t.Id = q.TaskId LEFT JOIN TaskType tt ON tt.Id = t.TypeId"
                + (onlyProcessed ? " WHERE q.IsProcessed = 1" : "")
                + " ORDER BY q.Created DESC";
        return taskDao.query(sql, null);
    }

    public void createTaskExecution(TaskExecution exec) {
        // Unlike the other payloads, the execution row's Id is generated here; it becomes the
        // queue row's ExecuteId.
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("TaskId", exec.task.id);
        values.put("OwnerId", exec.task.ownerId);
        values.put("WorkId", exec.task.workId);
        values.put("SubworkId", exec.task.subworkId);
        values.put("ActionName", exec.action);
        values.put("Comment", exec.comment);
        values.put("DelegateToId", exec.delegateToId);
        values.put("UserId", exec.userId);
        // Stored as a comma-separated string, or null when attachIds is null.
        values.put("AttachIds", join(exec.attachIds));
        values.put("Created", formatDate(new Date()));
        enqueue(TYPE_EXECUTION, values, exec.task.id);
    }

    public void createCreateInstruction(CreateInstruction model) {
        ContentValues values = new ContentValues();
        // The Id comes from the caller and is also the ExecuteId that the server reply is matched
        // on.
        values.put("Id", model.id);
        values.put("DocumentId", model.documentId);
        values.put("InstructionId", model.instructionId);
        values.put("AuthorId", model.authorId);
        values.put("PerformerId", model.performerId);
        values.put("CoPerformerIds", join(model.coPerformerIds));
        values.put("IsControl", model.isControl ? 1 : 0);
        values.put("PerformDate", formatDate(model.performDate));
        values.put("Acceptor", model.acceptor);
        values.put("ControllerId", model.controllerId);
        values.put("Text", model.text);
        values.put("DevUserId", model.devUserId);
        values.put("TaskId", model.taskId);
        values.put("WorkId", model.workId);
        values.put("SubworkId", model.subworkId);
        values.put("TypeName", model.typeName);
        values.put("TypeId", model.typeId);
        values.put("Created", formatDate(new Date()));
        enqueue(TYPE_INSTRUCTION, values, model.taskId);
    }

    public void createCreateReport(CreateReport model) {
        // With no task, the payload and the queue row get a null TaskId. Such entries are left out
        // of getTaskToSend, getCountTaskToSend and getSyncConflicts, and their success changes no
        // task.
        Long taskId = model.task == null ? null : model.task.id;
        ContentValues values = new ContentValues();
        values.put("Id", model.id);
        values.put("InstructionId", model.instructionId);
        values.put("Text", model.text);
        values.put("DevUserId", model.devUserId);
        values.put("LinkIds", join(model.linkIds));
        values.put("ContentIds", join(model.contentIDs));
        values.put("TaskId", taskId);
        values.put("Created", formatDate(new Date()));
        enqueue(TYPE_REPORT, values, taskId);
    }

    public void сreatePostPone(CreatePostpone model) {
        Long taskId = model.task == null ? null : model.task.id;
        ContentValues values = new ContentValues();
        values.put("Id", model.id);
        values.put("InstructionId", model.instructionId);
        values.put("Date", formatDate(model.date));
        values.put("Comment", model.comment);
        values.put("DevUserId", model.devUserId);
        values.put("TaskId", taskId);
        values.put("Created", formatDate(new Date()));
        enqueue(TYPE_POSTPONE, values, taskId);
    }

    //отмена: удаление из очереди и самой записи
    public void deleteTaskToSend(int type, String taskToSendId, String exeId) {
        // Both deletes commit together, and a type outside 1..4 removes only the queue row. When
        // called from checkTaskExecution, Android nests this transaction inside the outer one, so
        // it commits with it.
        db.beginTransaction();
        try {
            db.delete("TaskToSend", "Id = ?", new String[]{taskToSendId});
            if (type > 0 && type < TABLES.length)
                db.delete(TABLES[type], "Id = ?", new String[]{exeId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //id задач, по которым сервер вернул ошибку
    public List<String> getSyncConflicts() {
        List<String> result = new ArrayList<>();
        // Rows with a non-empty ResponseMessage are the failures that checkTaskExecution left in
        // the queue. There is no DISTINCT, so a task with two failed entries appears twice.
        Cursor c = db.rawQuery("SELECT TaskId FROM TaskToSend WHERE TaskId IS NOT NULL"
                + " AND ResponseMessage IS NOT NULL AND ResponseMessage <> ''", null);
        try {
            while (c.moveToNext())
                result.add(c.getString(0));
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Применяет ответы сервера (ExecutionResponse): успешно выполненное уходит из очереди
     * (исполненная задача - в архив), ошибка остаётся в очереди с текстом ответа.
     */
    public void checkTaskExecution() {
        // Replies are read into memory and the cursor is closed before any writes, so no table
        // changes while it is being read.
        List<String[]> responses = new ArrayList<>();
        // The inner join skips replies that have no matching queue row; those replies stay in
        // ExecutionResponse.
        Cursor c = db.rawQuery("SELECT r.ExecuteId, r.IsSuccess, r.Message, q.Id, q.TableType, q.TaskId"
                + " FROM ExecutionResponse r JOIN TaskToSend q ON q.ExecuteId = r.ExecuteId", null);
        try {
            while (c.moveToNext())
                responses.add(new String[]{c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5)});
        } finally {
            c.close();
        }
        db.beginTransaction();
        try {
            for (String[] r : responses) {
                String exeId = r[0];
                // Only the string "1" counts as success; 0, null or any other value takes the
                // failure branch.
                boolean success = "1".equals(r[1]);
                String queueId = r[3];
                int type = Integer.parseInt(r[4]);
                String taskId = r[5];
                if (success) {
                    deleteTaskToSend(type, queueId, exeId);
                    if (taskId != null)
                        applySuccess(type, taskId);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("IsProcessed", 1);
                    values.put("ResponseMessage", r[2]);
                    db.update("TaskToSend", values, "Id = ?", new String[]{queueId});
                }
                // Deleted in both branches, so each reply is applied once.
                db.delete("ExecutionResponse", "ExecuteId = ?", new String[]{exeId});
            }
            // All replies commit together; an exception such as a non-numeric TableType rolls back
            // every change made in this run.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps the entry type to task changes; for example, a report success sets IsReportCreated=1
     * and archives the task with the current date. Unknown types return before update, which would
     * otherwise be called with empty values.
     */
    private void applySuccess(int type, String taskId) {
        ContentValues values = new ContentValues();
        switch (type) {
            case TYPE_EXECUTION:
                values.put("IsArchived", 1);
                values.put("ArchivedDate", formatDate(new Date()));
                break;
            case TYPE_REPORT:
                values.put("IsReportCreated", 1);
                values.put("IsArchived", 1);
                values.put("ArchivedDate", formatDate(new Date()));
                break;
            case TYPE_INSTRUCTION:
                values.put("IsSubmissionCreated", 1);
                break;
            case TYPE_POSTPONE:
                values.put("PostponeStatus", "CREATED");
                break;
            default:
                return;
        }
        db.update("Task", values, "Id = ?", new String[]{taskId});
    }

    /**
     * Inserts the payload row first, then the queue row. insertOrThrow throws on failure, and
     * ending the transaction without success drops both, so this call leaves neither row when
     * either insert fails.
     */
    private void enqueue(int type, ContentValues values, Long taskId) {
        ContentValues queue = new ContentValues();
        queue.put("Id", UUID.randomUUID().toString());
        queue.put("TableType", type);
        queue.put("TaskId", taskId);
        // Links the queue entry to its payload; server replies are matched on this value.
        queue.put("ExecuteId", values.getAsString("Id"));
        queue.put("Created", values.getAsString("Created"));
        queue.put("IsProcessed", 0);
        db.beginTransaction();
        try {
            db.insertOrThrow(TABLES[type], null, values);
            db.insertOrThrow("TaskToSend", null, queue);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * null stays null, an empty list gives an empty string, and [3, 5] gives "3,5".
     */
    private static String join(List<Long> ids) {
        if (ids == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }
}
