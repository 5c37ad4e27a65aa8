/*
 * Defines the actions a user can take on a task. Each IAction subclass sets a phone or tablet
 * drawable and a label string in its constructor, and may override isVisible to hide itself for a
 * given task. Its run method does one of three things. It may record an "APPROVE" TaskExecution
 * through the data manager and then start the execution sync and refresh the lists. It may open
 * ActionDialog with an ActionTypes value, or, for Cancel, confirm and then delete a queued item.
 */
package ru.dallarex.nornikel.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.Alert;
import ru.dallarex.nornikel.custom.dialogs.ActionDialog;
import ru.dallarex.nornikel.db.models.Coadjutor;
import ru.dallarex.nornikel.db.models.CreateReport;
import ru.dallarex.nornikel.db.models.Instruction;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;

public class Actions {

    /**
     * Tells ActionDialog.showDialog which action it is handling, so one dialog serves delegation,
     * rejection, reports, date changes and the others.
     */
    public enum ActionTypes {
        CONSIDER,
        DELEGATE,
        CREATE_ORDER,
        AGREE,
        REJECT,
        REJECT_DOCUMENT,
        EXPERT,
        SIGN,
        APPROVE,
        REPORT,
        RECEIVE_REPORT,
        DATE_CHANGE,
        FAMILIARIZE,
        CANCEL,
    }

    /**
     * Base for every action button. By default run does nothing and isVisible always returns true,
     * so subclasses override only what they need. The ids stay -1 until a subclass constructor
     * assigns real resources.
     */
    public static abstract class IAction {
        protected int imageId = -1;
        protected int stringId = -1;

        void run(Task task) {
        }

        int getImageId() {
            return imageId;
        }

        boolean isVisible(Task task) {
            return true;
        }

        int getTextId() {
            return stringId;
        }
    }

    /**
     * Marks a received report as accepted, using the same APPROVE execution as Approve. For one
     * specific instruction type it first offers to jump to the related agreement task.
     */
    public static class ReceiveReport extends IAction {

        public ReceiveReport() {
            imageId = R.drawable.but_consider_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_consider;
            }
            stringId = R.string.send_receive_report;
        }

        @Override
        public void run(Task task) {
            // The agreement task is looked up by document and instruction. The go-to alert appears
            // only when that task exists and the instruction type equals the fixed type string.
            // The execution below is inserted whether or not the alert was shown.
            Task agreeTask = App.getDataManager().getAgreeByDocumentId(task.documentId, task.instructionId);
            if (agreeTask != null && !Utils.isEmpty(task.instruction.type) && task.instruction.type.equals("\u0417\u0430\u043f\u0440\u043e\u0441 \u043d\u0430 \u044d\u043a\u0441\u043f\u0435\u0440\u0442\u043d\u043e\u0435 \u043c\u043d\u0435\u043d\u0438\u0435")) {
                Alerts.showGoToAlert(agreeTask);
            }

            // Records an APPROVE execution for the current user. Sync and refresh run only when
            // the insert reports success, so on failure nothing visible happens.
            TaskExecution siExec = new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId());
            if (App.getDataManager().insertTaskExecution(siExec) == true) {
                Utils.startExecutionResponseSync();
                Utils.updateListAndCounters(true);
            }
        }
    }

    /**
     * Acknowledges a task. How it is stored depends on the task's typeId.
     */
    public static class Familiarize extends IAction {

        public Familiarize() {
            imageId = R.drawable.but_consider_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_consider;
            }
            stringId = R.string.send_familiarize;
        }


        @Override
        public void run(Task task) {
            boolean result = false;
            // Tasks with typeId 4 are acknowledged by inserting a CreateReport with blank text.
            // All other tasks get the same APPROVE execution as Approve.
            if (task.typeId == 4L) {
                CreateReport cr = new CreateReport();
                String android_id = Settings.Secure.getString(App.self.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The id joins the user id, the device's ANDROID_ID and the current millis as
                // text. For example, user 17 on device "abc" at 1000 ms gives "17abc1000", which
                // is distinct per user, device and millisecond.
                cr.id = App.getPrefs().getUserId() + android_id + System.currentTimeMillis();
                cr.instructionId = task.instructionId;
                cr.text = " ";
                cr.devUserId = App.getPrefs().getUserId();
                cr.task = task;
                result = App.getDataManager().insertCreateReport(cr);
            } else {
                TaskExecution siExec = new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId());
                result = App.getDataManager().insertTaskExecution(siExec);
            }

            // Shared by both branches. The list is refreshed and the sync started only after a
            // successful insert.
            if (result == true) {
                Utils.startExecutionResponseSync();
                Utils.updateListAndCounters(true);
            }
        }
    }


    /**
     * Withdraws an item that is still waiting to be sent, after the user confirms.
     */
    public static class Cancel extends IAction {

        public Cancel() {
            imageId = R.drawable.cancel;
            if (Utils.isTablet()) {
                imageId = R.drawable.cancel_tablet;
            }
            stringId = R.string.send_cancel;
        }

        @Override
        public void run(Task task) {
            final Context context = Utils.getCurrentActivity();
            new Alert(context, context.getString(R.string.alert_cancel),
                    new String[]{context.getString(R.string.alert_cancel_positive), context.getString(R.string.alert_cancel_negative)},
                    Utils.isTablet() ? R.drawable.pop_cancel_tablet : R.drawable.pop_cancel, new Alert.OnSubmitListener() {
                @Override
                public void onPositive() {
                    // The queued item is identified by three values together: its table type,
                    // to-send id and execute id. The refresh afterwards removes it from the
                    // visible lists. The negative choice leaves everything unchanged.
                    App.getDataManager().deleteTaskToSend(task.tableType, task.taskToSendId, task.taskExecuteId);
                    Utils.updateListAndCounters(true);
                }

                @Override
                public void onNegative() {
                }
            });
        }
    }

    /**
     * Approve, Sign, Agree and Consider all run the identical APPROVE execution path and differ
     * only in their label.
     */
    public static class Approve extends IAction {

        public Approve() {
            imageId = R.drawable.but_consider_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_consider;
            }
            stringId = R.string.send_approve;
        }

        @Override
        public void run(Task task) {
            TaskExecution siExec = new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId());
            if (App.getDataManager().insertTaskExecution(siExec) == true) {
                Utils.startExecutionResponseSync();
                Utils.updateListAndCounters(true);
            }
        }
    }

    public static class Sign extends IAction {

        public Sign() {
            imageId = R.drawable.but_consider_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_consider;
            }
            stringId = R.string.send_sign;
        }

        @Override
        public void run(Task task) {
            TaskExecution siExec = new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId());
            if (App.getDataManager().insertTaskExecution(siExec) == true) {
                Utils.startExecutionResponseSync();
                Utils.updateListAndCounters(true);
            }
        }
    }

    /**
     * Approves a requested postponement with the usual APPROVE execution. Its visibility depends
     * on the parent instruction's state.
     */
    public static class ApprovePostponement extends IAction {

        public ApprovePostponement() {
            imageId = R.drawable.but_consider_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_consider;
            }
            stringId = R.string.send_approve_postponement;
        }

        @Override
        public void run(Task task) {
            TaskExecution siExec = new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId());
            if (App.getDataManager().insertTaskExecution(siExec) == true) {
                Utils.startExecutionResponseSync();
                Utils.updateListAndCounters(true);
            }
        }

        /**
         * Hidden when there is no task or instruction. Visible when there is no parent
         * (instructionId ≤ 0) or when the parent is not controlled. Otherwise hidden if the parent
         * is archived or executed, or if compareDate ranks the postpone date above the parent's
         * performBy. A postponeDate equal to performBy therefore stays visible.
         */
        @Override
        public boolean isVisible(Task task) {
            if (task == null || task.instruction == null) {
                return false;
            }
            if (task.instruction.instructionId <= 0) {
                return true;
            }
            // A positive instructionId whose parent task is missing locally hides the button
            // rather than showing it.
            Task siParent = App.getDataManager().getTaskByInstructionId(task.instruction.instructionId);
            if (siParent == null) {
                return false;
            }

            if (!siParent.instruction.isControlled()) {
                return true;
            }

            if (siParent.isArchived || siParent.isExecute) {
                return false;
            }

            if (Utils.compareDate(task.instruction.postponeDate, siParent.instruction.performBy) > 0) {
                return false;
            }

            return true;
        }

    }


    public static class Agree extends IAction {

        public Agree() {
            imageId = R.drawable.but_consider_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_consider;
            }
            stringId = R.string.send_agree;
        }

        @Override
        public void run(Task task) {
            TaskExecution siExec = new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId());
            if (App.getDataManager().insertTaskExecution(siExec) == true) {
                Utils.startExecutionResponseSync();
                Utils.updateListAndCounters(true);
            }
        }
    }


    /**
     * Requests an expert opinion through the dialog.
     */
    public static class Expert extends IAction {

        public Expert() {
            imageId = R.drawable.but_request_for_opinion_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_request_for_opinion;
            }
            stringId = R.string.send_expert;
        }

        @Override
        public void run(Task task) {
            ActionDialog.showDialog(task, ActionTypes.EXPERT);
        }

        /**
         * Visible when the task has no deadline, as judged by Utils.isNullDate, or when the
         * current time is still before executeBy. For example, an executeBy of yesterday hides it.
         */
        @Override
        public boolean isVisible(Task task) {
            if (Utils.isNullDate(task.executeBy) || new Date().before(task.executeBy)) {
                return true;
            }
            return false;
        }
    }

    public static class Reject extends IAction {

        public Reject() {
            imageId = R.drawable.but_reject_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_reject;
            }
            stringId = R.string.send_reject;
        }

        @Override
        public void run(Task task) {
            ActionDialog.showDialog(task, ActionTypes.REJECT);
        }
    }

    /**
     * Same icon and label as Reject, but it opens the dialog in REJECT_DOCUMENT mode.
     */
    public static class RejectDocumnet extends IAction {

        public RejectDocumnet() {
            imageId = R.drawable.but_reject_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_reject;
            }
            stringId = R.string.send_reject;
        }

        @Override
        public void run(Task task) {
            ActionDialog.showDialog(task, ActionTypes.REJECT_DOCUMENT);
        }
    }

    public static class CreateOrder extends IAction {
        /**
         * Chosen at construction. The no-argument constructor passes false.
         */
        private boolean isCloseTask = false;

        public CreateOrder(boolean closeTask) {
            isCloseTask = closeTask;
            imageId = R.drawable.but_create_order_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_create_order;
            }
            stringId = R.string.send_create_order;
        }

        public CreateOrder() {
            this(false);
        }

        @Override
        public void run(Task task) {
            // With the close flag set, the four-argument overload receives true and false.
            // Otherwise the two-argument form is used.
            if (isCloseTask) {
                ActionDialog.showDialog(task, ActionTypes.CREATE_ORDER, isCloseTask, false);
            } else {
                ActionDialog.showDialog(task, ActionTypes.CREATE_ORDER);
            }
        }
    }

    public static class Report extends IAction {

        public Report() {
            imageId = R.drawable.but_report_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_report;
            }
            stringId = R.string.send_report;
        }

        @Override
        public void run(Task task) {
            ActionDialog.showDialog(task, ActionTypes.REPORT);
        }
    }

    /**
     * Requests a new deadline through the DATE_CHANGE dialog.
     */
    public static class Postpone extends IAction {

        public Postpone() {
            imageId = R.drawable.but_deferment_of_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_deferment_of;
            }
            stringId = R.string.send_deferment_of;
        }

        @Override
        public void run(Task task) {
            ActionDialog.showDialog(task, ActionTypes.DATE_CHANGE);
        }

        /**
         * Hidden when the task has no instruction. The rule that follows differs for tasks with
         * typeId 9.
         */
        @Override
        public boolean isVisible(Task task) {
            if (task.instruction == null) {
                return false;
            }
            // The current user and everyone they act for
            Long lPerformerId = App.getPrefs().getUserId();
            List<Coadjutor> lCoadjutors = App.getDataManager().getCoadjutors(lPerformerId);
            List<Long> lPerformers = new ArrayList<>();
            lPerformers.add(lPerformerId);
            for (Coadjutor c : lCoadjutors) {
                lPerformers.add(c.subId);
            }

            // For every typeId except 9, visible only when the instruction's performer is the user
            // or one of their coadjutors. For example, user 5 with coadjutor subId 8 sees it for
            // performerId 8 but not 9.
            if (task.typeId != 9L) {
                return lPerformers.contains(task.instruction.performerId);
            }

            // Tasks with typeId 9 ignore the performer list. They need an existing parent that is
            // not typeId 4, not archived and not executed.
            if (task.instruction.instructionId <= 0) {
                return false;
            }
            Task siParent = App.getDataManager().getTaskByInstructionId(task.instruction.instructionId);

            if (siParent != null && siParent.typeId != 4L && !siParent.isArchived && !siParent.isExecute) {
                return true;
            }
            return false;
        }

    }

    /**
     * Opens the delegation dialog.
     */
    public static class Delegate extends IAction {

        public Delegate() {
            imageId = R.drawable.but_delegate_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_delegate;
            }
            stringId = R.string.send_delegate;
        }

        @Override
        public void run(Task task) {
            ActionDialog.showDialog(task, ActionTypes.DELEGATE);
        }
    }

    /**
     * Marks the task as considered with the shared APPROVE execution.
     */
    public static class Consider extends IAction {

        public Consider() {
            imageId = R.drawable.but_consider_ph;
            if (Utils.isTablet()) {
                imageId = R.drawable.but_consider;
            }
            stringId = R.string.send_consider;
        }

        @Override
        public void run(Task task) {
            TaskExecution siExec = new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId());
            if (App.getDataManager().insertTaskExecution(siExec) == true) {
                Utils.startExecutionResponseSync();
                Utils.updateListAndCounters(true);
            }
        }
    }
}
