/*
 * Gives the rest of the app one entry point to the local SQLite data by routing each call to a DAO
 * looked up in a static map keyed by the Table enum. The constructor opens the writable database
 * and hands it to every DAO, so no accessor works until a DataManager has been built. Each public
 * method fetches its DAO, casts it, delegates, and catches any exception, logging it and returning
 * a fallback instead. Depending on the method, that fallback is an empty list, null, false, 0 or a
 * fixed string. Because the map is static, all instances share the same DAO objects.
 */
package ru.dallarex.nornikel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dallarex.nornikel.db.dao.ArchivedDao;
import ru.dallarex.nornikel.db.dao.AuthDao;
import ru.dallarex.nornikel.db.dao.ConfigurationDao;
import ru.dallarex.nornikel.db.dao.ContentDao;
import ru.dallarex.nornikel.db.dao.DAO;
import ru.dallarex.nornikel.db.dao.DocumentDao;
import ru.dallarex.nornikel.db.dao.InstructionDao;
import ru.dallarex.nornikel.db.dao.LogDao;
import ru.dallarex.nornikel.db.dao.PostPoneDao;
import ru.dallarex.nornikel.db.dao.ReportDao;
import ru.dallarex.nornikel.db.dao.SettingDao;
import ru.dallarex.nornikel.db.dao.StageDao;
import ru.dallarex.nornikel.db.dao.TaskDao;
import ru.dallarex.nornikel.db.dao.TaskToSendDao;
import ru.dallarex.nornikel.db.dao.UserDao;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Coadjutor;
import ru.dallarex.nornikel.db.models.CreateInstruction;
import ru.dallarex.nornikel.db.models.CreatePostpone;
import ru.dallarex.nornikel.db.models.CreateReport;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Instruction;
import ru.dallarex.nornikel.db.models.InstructionPerformer;
import ru.dallarex.nornikel.db.models.LogModel;
import ru.dallarex.nornikel.db.models.Login;
import ru.dallarex.nornikel.db.models.Performer;
import ru.dallarex.nornikel.db.models.Postpone;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Stage;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;
import ru.dallarex.nornikel.db.models.User;

public class DataManager {

    /**
     * Log tag shared by every failure message below; it resolves to the simple class name
     * "DataManager".
     */
    private final static String TAG = DataManager.class.getSimpleName();

    /**
     * Kept only so init can pass the same connection to every DAO; no query in this class uses it
     * directly.
     */
    private SQLiteDatabase db;

    /**
     * Keys for the DAO map, one per table group. A constant with no map entry makes tables.get
     * return null, and the later call then fails inside the try and is logged.
     */
    private enum Table {
        Tasks,
        Auth,
        User,
        Stage,
        Document,
        TaskToSend,
        Instruction,
        Archived,
        Report,
        Content,
        PostPone,
        Log,
        Setting,
        PLAT_Configuration
    }

    /**
     * Static and filled once when the class loads, so every DataManager shares these 14 DAO
     * instances. A second DataManager re-points all of them at its own database in init.
     */
    private static Map<Table, DAO> tables = new HashMap<>();

    static {
        // Each key must be paired with the DAO type its accessor casts to. A mismatch throws
        // ClassCastException at call time, which the accessor's catch turns into its fallback.
        tables.put(Table.Tasks, new TaskDao());
        tables.put(Table.Auth, new AuthDao());
        tables.put(Table.User, new UserDao());
        tables.put(Table.Stage, new StageDao());
        tables.put(Table.Document, new DocumentDao());
        tables.put(Table.TaskToSend, new TaskToSendDao());
        tables.put(Table.Instruction, new InstructionDao());
        tables.put(Table.Archived, new ArchivedDao());
        tables.put(Table.Content, new ContentDao());
        tables.put(Table.Report, new ReportDao());
        tables.put(Table.PostPone, new PostPoneDao());
        tables.put(Table.Log, new LogDao());
        tables.put(Table.Setting, new SettingDao());
        tables.put(Table.PLAT_Configuration, new ConfigurationDao());
    }

    /**
     * Must run before any accessor is used, because the DAOs receive their database only here.
     */
    public DataManager(SQLiteOpenHelper dbOpenHelper) {
        // getWritableDatabase may create or upgrade the database through the helper, so
        // construction can do disk work.
        this.db = dbOpenHelper.getWritableDatabase();
        init();
    }

    /**
     * Iterates the map's values rather than the enum, so only mapped DAOs get the database.
     */
    private void init() {
        for(DAO dao : tables.values())
            dao.setDatabase(db);
    }

    //поучение всех тасок для пользователя
    public List<Task> getTasks(long userId) {
        // Starts as an empty list, so a failing query returns no tasks instead of null. Callers
        // cannot tell a failure from a user with no tasks.
        List<Task> result = new ArrayList<>();
        try {
            // Same lookup-and-cast pattern as every accessor below; the cast is unchecked until
            // this line runs.
            TaskDao taskDao  = (TaskDao) tables.get(Table.Tasks);
            result = taskDao.getTasks(userId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve tasks", e);
        }
        return result;
    }

    //поучение Task по Id документа
    public Task getAgreeByDocumentId(Long docId, Long reportId) {
        // A document id of -1 skips the query entirely and returns null. This check sits before
        // the try, so it is not caught like the DAO call.
        if (docId == -1) {
            return null;
        }
        // On failure the caller gets this blank Task rather than null. A -1 id and a failed query
        // therefore return different kinds of "nothing".
        Task result = new Task();
        try {
            TaskDao taskDao  = (TaskDao) tables.get(Table.Tasks);
            result = taskDao.getAgreeByDocumentId(docId, reportId);
        } catch (Exception e) {
            Log.e(TAG, "Failed getAgreeByDocumentId", e);
        }
        return result;
    }

    //поиск тасок для пользователя
    public List<Task> getTasks(long userId, long typeId, String search) {
        // Filtered variant: userId, typeId and search go to the DAO unchanged, and any filtering
        // rules live in TaskDao.
        List<Task> result = new ArrayList<>();
        try {
            TaskDao taskDao  = (TaskDao) tables.get(Table.Tasks);
            result = taskDao.getTasks(userId, typeId, search);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve tasks", e);
        }
        return result;
    }

    //поучение всех тасок для отправки
    public List<Task> getTasksToSend(boolean onlyProcessed) {
        // Reads from the outgoing TaskToSend DAO, the same one the insert and create methods below
        // write to.
        List<Task> result = new ArrayList<>();
        try {
            TaskToSendDao taskDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            result = taskDao.getTaskToSend(onlyProcessed);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve tasks", e);
        }
        return result;
    }

    // получение всех архивных тасок
    public List<Task> getTasksArchived(String searchString) {
        // Archived tasks come from their own DAO; the search string is passed through as given,
        // including null.
        List<Task> result = new ArrayList<>();
        try {
            ArchivedDao taskDao  = (ArchivedDao) tables.get(Table.Archived);
            result = taskDao.getTaskArchived(searchString);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve tasks", e);
        }
        return result;
    }

    /**
     * Returns nothing, so a failed update is visible only in the log. Callers get no signal that
     * the viewed mark was not stored.
     */
    public void isViewedTask(long  ownerId,long workId, long subworkId, long taskId) {
        try {
            TaskDao taskDao  = (TaskDao) tables.get(Table.Tasks);
            taskDao.isViewedTask(ownerId,workId,subworkId,taskId);

        } catch (Exception e) {
            Log.e(TAG, "Failed isViewedTask ", e);
        }
    }

    public Login getLogin() {
        // Stays null when no login is stored or the DAO throws, so callers must null-check.
        Login login = null;
        try {
            AuthDao dao = (AuthDao) tables.get(Table.Auth);
            login = dao.getLogin();
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve login", e);
        }
        return login;
    }

    public User getUserById(long id) {
        User user = null;
        try {
            UserDao dao = (UserDao) tables.get(Table.User);
            user = dao.getUser(id);
        }
        catch (Exception e) {
            // Unlike the other handlers, this logs only the exception message without the stack
            // trace.
            Log.e(TAG, "Failed to retrieve user: " + e.getMessage());
        }
        return user;
    }

    public List<User> getUsers(String search, boolean noGroups) {
        // Unlike the task lists, this defaults to null, so a failed user search returns null
        // rather than an empty list.
        List<User> user = null;
        try {
            UserDao dao = (UserDao) tables.get(Table.User);
            user = dao.getUsers(search, noGroups);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve users", e);
        }
        return user;
    }

    //получаем котроллера для пользователя
    public User getController(long userId) {
        User user = null;
        try {
            UserDao dao = (UserDao) tables.get(Table.User);
            user = dao.getController(userId);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve contoller",e );
        }
        return user;
    }

    public List<Coadjutor> getCoadjutors(long userId) {
        // Null on failure, in contrast to getInstructionPerformers and getPerformers, which
        // default to empty lists.
        List<Coadjutor> result = null;
        try {
            UserDao dao = (UserDao) tables.get(Table.User);
            result =  dao.getCoadjutors(userId);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve coadjutors", e);
        }
        return result;
    }

    public List<Coadjutor> getAllCoadjutors() {
        List<Coadjutor> result = null;
        try {
            UserDao dao = (UserDao) tables.get(Table.User);
            result =  dao.getAllCoadjutors();
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve coadjutors", e);
        }
        return result;
    }

    public List<InstructionPerformer> getInstructionPerformers(long instructionId) {
        // Performers assigned to one instruction; an empty list covers both "none assigned" and a
        // failed query.
        List<InstructionPerformer> result = new ArrayList<>();
        try {
            UserDao dao = (UserDao) tables.get(Table.User);
            result =  dao.getInstructionPerformers(instructionId);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve instruction performers", e);
        }
        return result;
    }

    public List<Performer> getPerformers(long taskId) {
        List<Performer> result = new ArrayList<>();
        try {
            UserDao dao = (UserDao) tables.get(Table.User);
            result =  dao.getPerformers(taskId);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve performers", e);
        }
        return result;
    }

    /**
     * Stages of one document; the local is named partyDao, but it holds the StageDao from the map.
     */
    public List<Stage> getStagesByDocumentId(long id) {
        List<Stage> result = new ArrayList<>();
        try {
            StageDao partyDao  = (StageDao) tables.get(Table.Stage);
            result = partyDao.getStagesByDocumentId(id);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve tasks", e);
        }
        return result;
    }

    /**
     * Returns true only when createTaskExecution finished without throwing. Any exception yields
     * false after logging, so callers can retry or report.
     */
    public boolean insertTaskExecution(TaskExecution task) {
        try {
            TaskToSendDao taskExecutionDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            taskExecutionDao.createTaskExecution(task);
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert taskExecution", e);
            return false;
        }
        return true;
    }

    /**
     * Queues a new instruction into the outgoing TaskToSend store; success is reported the same
     * way as insertTaskExecution.
     */
    public boolean insertCreateInstruction(CreateInstruction model) {
        try {
            TaskToSendDao taskToSendnDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            taskToSendnDao.createCreateInstruction(model);
        } catch (Exception e) {
            Log.e(TAG, "Failed to insertCreateInstruction", e);
            return false;
        }
        return true;
    }

    /**
     * Deletes the database file "nn_1.db" through Context.deleteDatabase. It does not touch the db
     * field or the DAOs' references.
     */
    public void clearDB(Context ctx){
        ctx.deleteDatabase("nn_1.db");
    }

    // получение всех документов пользователя
    public List<Document> getDocuments(String search, List<Long> docIds) {
        List<Document> result = new ArrayList<>();
        try {
            DocumentDao docDao  = (DocumentDao) tables.get(Table.Document);
            result = docDao.getDocuments(search, docIds);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve documents", e);
        }
        return result;
    }

    //поучение документа по Id
    public Document getDocumentById(Long id) {
        // Null when the document is not found or the query throws.
        Document doc = null;
        try {
            DocumentDao docDao  = (DocumentDao) tables.get(Table.Document);
            doc = docDao.getDocumentById(id);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve document", e);
        }
        return doc;
    }

    /**
     * Queues a report for sending; false on any exception.
     */
    public boolean insertCreateReport(CreateReport model) {
        try {
            TaskToSendDao taskToSendDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            taskToSendDao.createCreateReport(model);
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert createReport", e);
            return false;
        }
        return true;
    }

    /**
     * Queues a postpone request in the TaskToSend store and reports success as a boolean, like the
     * other create methods.
     */
    public boolean сreatePostPone(CreatePostpone model) {
        try {
            TaskToSendDao taskToSendDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            taskToSendDao.сreatePostPone(model);
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert createReport", e);
            return false;
        }
        return true;
    }

    //поучение количества тасок для отправки
    public int getCountTaskToSend () {
        try {
            TaskDao createInstructionDao  = (TaskDao) tables.get(Table.Tasks);
            return createInstructionDao.getCountTaskToSend();
        } catch (Exception e) {
            Log.e(TAG, "Failed getCountTask", e);
            return 0;
        }
    }

    /**
     * Runs TaskToSendDao's check over queued executions; it returns nothing, and errors are only
     * logged.
     */
    public void checkTaskExecution() {
        try {
            TaskToSendDao taskToSendDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            taskToSendDao.checkTaskExecution();
        } catch (Exception e){
            Log.e(TAG, "Failed checkTaskExecution", e);
        }
    }

    //удаление  конфликтных
    public void deleteTaskToSend(int type,String taskToSendId, String exeId) {
        try {
            TaskToSendDao taskToSendDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            taskToSendDao.deleteTaskToSend(type,taskToSendId,exeId);
        } catch (Exception e){
            Log.e(TAG, "Failed checkTaskExecution", e);
        }
    }

    //получение поручения
    public Instruction getInstruction(long id) {
        // Null when no instruction has this id or the lookup fails.
        Instruction result = null;
        try {
            InstructionDao dao = (InstructionDao) tables.get(Table.Instruction);
            result = dao.getById(id);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve instruction", e);
        }
        return result;
    }

    //получение поручений
    public List<Instruction> getInstructionsByParentId(long id) {
        // Child instructions of a parent id; an empty list on failure.
        List<Instruction> result = new ArrayList<>();
        try {
            InstructionDao dao = (InstructionDao) tables.get(Table.Instruction);
            result = dao.getByParentId(id);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to retrieve instruction", e);
        }
        return result;
    }

    /**
     * Linked documents come from InstructionDao here, while getLinksByReportId reads through
     * DocumentDao. This one returns null on failure.
     */
    public List<Document> getLinkedDoc (Long reportId) {
        List<Document> result = null;
        try {
            InstructionDao dao = (InstructionDao) tables.get(Table.Instruction);
            result = dao.getLinkedDoc(reportId);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed getLinkedDoc", e);
        }
        return result;
    }

    //получение контента
    public List<Attachment> getAllAttachments() {
        // Every stored attachment regardless of container; an empty list on failure.
        List<Attachment> result = new ArrayList<>();
        try {
            ContentDao  contentDao = (ContentDao) tables.get(Table.Content);
            result = contentDao.getAllAttachments();
        }  catch (Exception e) {
            Log.e(TAG, "Failed to retrieve all attachments", e);
        }
        return result;
    }

    /**
     * Attachments are selected by the pair of container id and container type, so the same id
     * under another type is a different container.
     */
    public List<Attachment> getAttachmentsByContainer(long containerId, String containerType) {
        List<Attachment> result = new ArrayList<>();
        try {
            ContentDao  contentDao = (ContentDao) tables.get(Table.Content);
            result = contentDao.getAttachmentsByContainer(containerId, containerType);
        }  catch (Exception e) {
            Log.e(TAG, "Failed to retrieve attachments", e);
        }
        return result;
    }


    /**
     * Takes the container id as a String, unlike getAttachmentsByContainer's long, and passes it
     * unchanged to ContentDao.
     */
    public List<Attachment> getLinkedAttachmentsByContainer(String containerId, String containerType) {
        List<Attachment> result = new ArrayList<>();
        try {
            ContentDao  contentDao = (ContentDao) tables.get(Table.Content);
            result = contentDao.getLinkedAttachmentsByContainer(containerId, containerType);
        }  catch (Exception e) {
            Log.e(TAG, "Failed to retrieve linked attachments", e);
        }
        return result;
    }

    //получение конфликтных документов
    public List<String> getSyncConflicts() {
        // Returns a fresh empty list on failure, so callers can iterate without a null check.
        try {
            TaskToSendDao taskToSendDao  = (TaskToSendDao) tables.get(Table.TaskToSend);
            return taskToSendDao.getSyncConflicts();
        } catch (Exception e){
            Log.e(TAG, "Failed to getSyncConflicts", e);
            return new ArrayList<>();
        }
    }

    //получение отчетов по подпоручениям
    public List<Report> getSubInstruction(Long id) {
        // Reports from sub-instructions of the given id; a Long id is forwarded boxed, as DAO
        // callers expect.
        try {
            ReportDao reportdao  = (ReportDao) tables.get(Table.Report);
            return  reportdao.fromSubInstruction(id);
        } catch (Exception e){
            Log.e(TAG, "Failed fromSubInstruction", e);
            return new ArrayList<>();
        }
    }

    //получение отчетов соисполнителей по Id
    public List<Report> fromCoPerfomers(Long id) {
        // Co-performer reports for the id; an empty list on failure.
        try {
            ReportDao reportdao  = (ReportDao) tables.get(Table.Report);
            return  reportdao.fromCoPerfomers(id);
        } catch (Exception e){
            Log.e(TAG, "Failed fromCoPerfomers", e);
            return new ArrayList<>();
        }
    }

    //получение отчетов по Id
    public List<Report> getReportByDocumnet(Long id) {
        // All reports for a document id; see getReportWithoutRejectByDocument for the filtered
        // variant.
        try {
            ReportDao reportdao  = (ReportDao) tables.get(Table.Report);
            return  reportdao.getReportByDocumnet(id);
        } catch (Exception e){
            Log.e(TAG, "Failed getReportByDocumnet", e);
            return new ArrayList<>();
        }
    }

    //получение запросов мнений по Id документа
    public List<Instruction> getRequestOpinionsByDocument(Long docId) {
        // The document id is included in the log text, so a failure can be traced to the document.
        try {
            InstructionDao dao = (InstructionDao) tables.get(Table.Instruction);
            return dao.getRequestOpinionsByDocument(docId);
        } catch (Exception e){
            Log.e(TAG, "Failed to getRequestOpinionsByDocument(" + docId + ")", e);
            return new ArrayList<>();
        }
    }

    //получение отчетов по Id документа
    public List<Report> getReportWithoutRejectByDocument(Long id) {
        // The DAO applies the reject filter; this method only forwards the id and supplies an
        // empty list on error.
        try {
            ReportDao reportdao  = (ReportDao) tables.get(Table.Report);
            return reportdao.getReportWithoutRejectByDocument(id);
        } catch (Exception e){
            Log.e(TAG, "Failed getReportWithoutRejectByDocument", e);
            return new ArrayList<>();
        }
    }

    //получение ссылочных документов
    public List<Document> getLinksByReportId(Long reportId) {
        // Reads through DocumentDao although the local is named reportdao, and the log text names
        // getSubInstruction.
        try {
            DocumentDao reportdao  = (DocumentDao) tables.get(Table.Document);
            return reportdao.getLinksByReportId(reportId);
        } catch (Exception e){
            Log.e(TAG, "Failed getSubInstruction", e);
            return new ArrayList<>();
        }
    }

    //получение отложение
    public List<Postpone> getPostPone(long instructionId) {
        // Postpone records for one instruction; an empty list on failure.
        try {
            PostPoneDao reportdao  = (PostPoneDao) tables.get(Table.PostPone);
            return  reportdao.getPostPone(instructionId);
        } catch (Exception e){
            Log.e(TAG, "Failed getPostPone", e);
            return new ArrayList<>();
        }
    }

    /**
     * Logs success at debug level only after createLog returns. False means the entry was not
     * written.
     */
    public boolean writeLog(LogModel log) {
        try {
            LogDao dao = (LogDao) tables.get(Table.Log);
            dao.createLog(log);
        } catch (Exception e) {
            Log.e(TAG, "Failed write log", e);
            return false;
        }
        Log.d(TAG, "Success write log");
        return true;
    }

    //очистка логов
    public void clearLogs() {
        // Clears the stored logs; failure leaves them in place and is only logged.
        try {
            LogDao dao = (LogDao) tables.get(Table.Log);
            dao.clearLogs();
        } catch (Exception e) {
            Log.e(TAG, "Failed to clear logs", e);
        }
    }

    //получение числа хранения
    public String getStorePeriod() {
        // Returns the stored period as a string. A failed read yields "3" instead of null, so
        // callers still get a usable value.
        try {
            SettingDao dao = (SettingDao) tables.get(Table.Setting);
            return dao.getStorePeriod();
        } catch (Exception e) {
            Log.e(TAG, "Failed getStorePeriod", e);
            return "3";
        }
    }

    //сохрание числа хранения
    public void saveStoragePeriod(String value) {
        // Overwrites the stored value; callers are not told if the write failed.
        try {
            SettingDao dao = (SettingDao) tables.get(Table.Setting);
            dao.saveStoragePeriod(value);
        } catch (Exception e) {
            Log.e(TAG, "Failed saveStoragePeriod", e);
        }
    }

    //Создание числа хранения если не существует
    public void createStoragePeriodIfNotExists(String value) {
        // Leaves an existing value untouched and writes the given value only when none exists, as
        // the DAO decides.
        try {
            SettingDao dao = (SettingDao) tables.get(Table.Setting);
            dao.createStoragePeriodIfNotExists(value);
        } catch (Exception e) {
            Log.e(TAG, "Failed createStoragePeriodIfNotExists", e);
        }
    }

    //проверка обновлении скрипта
    public String checkUpdateScheme() {
        // Returns "" when the configuration read throws, so an empty string also stands for "could
        // not check".
        try {
            ConfigurationDao dao = (ConfigurationDao) tables.get(Table.PLAT_Configuration);
            return dao.checkUpdateScheme();
        } catch (Exception e) {
            Log.e(TAG, "Failed checkUpdateScheme", e);
            return "";
        }
    }

    //обновление скрипта
    public boolean update(Context context, Integer scriptId) {
        // Passes the Context through so ConfigurationDao can apply the script for scriptId; false
        // on any exception.
        try {
            ConfigurationDao dao = (ConfigurationDao) tables.get(Table.PLAT_Configuration);
            return dao.update(context, scriptId);
        } catch (Exception e) {
            Log.e(TAG, "Failed update scheme", e);
            return false;
        }
    }

    public Task getTaskByInstructionId(long instructionId) {
        // The instruction id is added to the log text on failure; otherwise null is returned.
        Task result = null;
        try {
            TaskDao dao = (TaskDao) tables.get(Table.Tasks);
            result = dao.getTaskByInstructionId(instructionId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to getTaskByInstructionId, id=" + instructionId, e);
        }
        return result;
    }

    //запуск скрипта
    public void exec(Context context, Integer scriptId) {
        // Failures are logged with the same text as update, so log lines alone do not tell the two
        // calls apart.
        try {
            ConfigurationDao dao = (ConfigurationDao) tables.get(Table.PLAT_Configuration);
            dao.exec(context, scriptId);
        } catch (Exception e) {
            Log.e(TAG, "Failed update scheme", e);
        }
    }
}
