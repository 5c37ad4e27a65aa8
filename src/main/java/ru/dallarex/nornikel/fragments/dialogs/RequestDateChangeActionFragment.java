/*
 * Shows a dialog where the user enters a reason and a new date for a task's instruction, then
 * stores the result as a postpone request and starts a sync. onCreateView reads the task from the
 * arguments and binds the views. It starts the date at the instruction's deadline, and wires the
 * date picker and the copy-from-earlier-postpone dialog. Both of those write into the shared
 * selectDate and the date label. setVisibleCopyButton shows the copy control only when stored
 * postpones exist. sendDateChangeAction reads the reason and selectDate at send time to build a
 * CreatePostpone.
 */
package ru.dallarex.nornikel.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.DatePicker;
import ru.dallarex.nornikel.custom.dialogs.SelectPostPoneDialog;
import ru.dallarex.nornikel.db.models.CreatePostpone;
import ru.dallarex.nornikel.db.models.Postpone;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

public class RequestDateChangeActionFragment extends NikelFragment {
    private Task task;
    private Button sendAction;
    /**
     * Set by the reason text watcher: true exactly when the reason text is not empty.
     */
    private boolean isCorrect = false;
    /**
     * Row 0 holds the tablet drawables and row 1 the phone drawables. Column 0 is used while the
     * reason is empty and column 1 once it has text. For example, a phone with a typed reason gets
     * btnIds[1][1], which is log_blue.
     */
    private int[][] btnIds = new int[][]{{R.drawable.sendbut, R.drawable.sendbut_press},{R.drawable.log_gray, R.drawable.log_blue}};
    private EditText reason;
    /**
     * Shared by the initial deadline, the date picker, the copy dialog and sendDateChangeAction,
     * which reads whatever value it holds at send time.
     */
    private Calendar selectDate;
    private TextView newDateText;
    private View newDate;
    private View copyPostPone;
    private View view;


    /**
     * The task travels as a Serializable argument under "task", the key onCreateView reads back.
     */
    public static RequestDateChangeActionFragment newInstance(Task task){
        RequestDateChangeActionFragment frag = new RequestDateChangeActionFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        task = (Task) getArguments().get("task");
        // Both layouts must contain every id looked up below, or the casts and listener calls
        // fail.
        int resId = Utils.isTablet() ? R.layout.alert_action_request_date_change_tablet : R.layout.alert_action_request_date_change_phone;
        view = inflater.inflate(resId,null,false);
        reason = (EditText) view.findViewById(R.id.reason_text);
        newDate = view.findViewById(R.id.new_date_view);
        newDateText = (TextView) view.findViewById(R.id.new_date_text);
        copyPostPone = view.findViewById(R.id.copy_pospone);
        reason.requestFocus();
        sendAction = (Button) view.findViewById(R.id.action_btn);
        // Defaults to the current time and is replaced by the instruction's perform-by date when
        // the task, its instruction and that date are all present.
        selectDate = Calendar.getInstance();
        if(task != null && task.instruction != null &&  task.instruction.performBy != null){
            selectDate.setTime(task.instruction.performBy);
        }
        if(selectDate != null){
            // Shown as day.month.year with two-digit day and month, the same pattern used after a
            // pick or a copy.
            newDateText.setText(new SimpleDateFormat("dd.MM.yyyy").format(selectDate.getTime()));
        }
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCorrect = !Utils.isEmpty(s.toString());
                // The background is recomputed on every edit, so clearing the text returns the
                // button to its inactive drawable.
                sendAction.setBackgroundResource(btnIds[Utils.isTablet() ? 0 : 1][isCorrect ? 1 : 0]);
            }
        });
        newDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current selectDate. On pick, the field is pointed at the
                // returned Calendar rather than changing the old one.
                new DatePicker(getContext(), selectDate, getContext().getString(R.string.create_instruction_deadline_title), null, new DatePicker.OnDatePickListener() {
                    @Override
                    public void onDatePicked(Calendar date) {
                        RequestDateChangeActionFragment.this.selectDate = date;
                        newDateText.setText(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime()));
                    }
                });
            }
        });
        sendAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDateChangeAction();
            }
        });
        // Called only after task and copyPostPone are set above, since it reads both.
        setVisibleCopyButton();
        copyPostPone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPostPoneDialog.showDialog(task, new SelectPostPoneDialog.OnPostponeSelect() {
                    @Override
                    public void onSelect(Postpone postpone) {
                        // Setting the text also fires the watcher above, so a copied non-empty
                        // reason activates the send button. setSelection then moves the cursor to
                        // the end of the copied text.
                        reason.setText(postpone.text);
                        reason.setSelection(postpone.text.length());
                        // Unlike the date picker, this changes the existing Calendar in place.
                        selectDate.setTime(postpone.date);
                        newDateText.setText(new SimpleDateFormat("dd.MM.yyyy").format(selectDate.getTime()));
                    }
                });
            }
        });
        return view;
    }

    /**
     * Resolves the instruction id and asks the data manager for its stored postpones. The copy
     * control is shown only if that list is non-empty, and is otherwise removed from the layout
     * with GONE.
     */
    public void setVisibleCopyButton(){
        long instructionId;
        // tasks of type 9 take the id from their instruction when it has one
        if (task.typeId == 9 && task.instruction != null && task.instruction.instructionId > 0) instructionId = task.instruction.instructionId;
        else instructionId = task.instructionId;
        List<Postpone> reports = App.getDataManager().getPostPone(instructionId);
        if(reports.size() > 0){
            copyPostPone.setVisibility(View.VISIBLE);
        } else {
            copyPostPone.setVisibility(View.GONE);
        }
    }

    @Override
    public String getDialogTitle() {
        return App.self.getString(R.string.request_date_change);
    }

    private void sendDateChangeAction(){
        // With an empty reason nothing happens: the dialog stays open and nothing is stored.
        if(!Utils.isEmpty(reason.getText().toString())){
            long instructionId;
            if (task.typeId == 9 && task.instruction != null && task.instruction.instructionId > 0) instructionId = task.instruction.instructionId;
            else instructionId = task.instructionId;

            // The keyboard is hidden using this dialog's window token before the dialog is closed.
            InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            closeableDialog.close();
            Long userId = App.getPrefs().getUserId();
            String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            CreatePostpone postpone = new CreatePostpone();
            // Long plus String is string concatenation, so user id 42, device id "abc" and time
            // 123 give "42abc123".
            postpone.id  = userId + android_id + System.currentTimeMillis();
            postpone.instructionId = instructionId;
            if (selectDate != null) postpone.date = selectDate.getTime();
            postpone.comment = reason.getText().toString();
            // The task is reloaded by the resolved instruction id, not taken from the task field.
            postpone.task = App.getDataManager().getTaskByInstructionId(instructionId);
            postpone.devUserId = App.getPrefs().getUserId();
            // The list and counters are refreshed and a sync started only when the data manager
            // reports that it created the postpone.
            if (App.getDataManager().сreatePostPone(postpone)) {
                Utils.updateListAndCounters(true);
                Utils.startExecutionResponseSync();
            }
        }
    }
}
