/*
 * Collects a rejection reason for a task and records it as a local REJECT execution, which is then
 * synced. The send button's background turns active as soon as the reason is non-empty, and
 * sending does nothing while it is empty. For REJECT_DOCUMENT, a copy icon lets the user pick one
 * of the document's saved reports, whose text replaces the reason and whose attachments are shown
 * and sent with the rejection. setActionType has to be called before onCreateView, because that is
 * where the document-only views are set up.
 */
package ru.dallarex.nornikel.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.AttachmentAdapter;
import ru.dallarex.nornikel.custom.dialogs.SelectReportDialog;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Actions;
import ru.dallarex.nornikel.utils.Utils;

public class RejectActionFragment extends NikelFragment {
    private EditText reason;
    private Button sendAction;
    private Actions.ActionTypes actionType;
    private ImageView copyReport;
    private Task task;
    private RecyclerView recyclerDocs;
    private AttachmentAdapter recyclerAdapter;
    private View view;

    /**
     * Button backgrounds indexed [device][state]: row 0 for tablets, row 1 for phones, column 0
     * inactive and column 1 active. For example, a phone with text in the reason uses
     * btnIds[1][1].
     */
    private int [][] btnIds = new int[][]{{R.drawable.sendbut, R.drawable.sendbut_press},{R.drawable.log_gray, R.drawable.log_blue}};

    public static RejectActionFragment newInstance(Task task) {
        RejectActionFragment frag = new RejectActionFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        frag.setArguments(args);
        return frag;
    }

    //Check if sendBut should be active because reason edittext is filled
    private boolean isCorrect = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        task = (Task) getArguments().get("task");
        int layoutId = Utils.isTablet()
                ? R.layout.alert_action_reject_tablet
                : R.layout.alert_action_reject_phone;
        view = inflater.inflate(layoutId, null, false);

        reason = (EditText) view.findViewById(R.id.reason_text);
        reason.requestFocus();
        sendAction = (Button) view.findViewById(R.id.action_btn);
        reason.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }

            public void afterTextChanged(Editable s) {
                // Runs after every edit, including text set from a selected report, so picking a
                // report also activates the button.
                isCorrect = !Utils.isEmpty(s.toString());
                sendAction.setBackgroundResource(btnIds[Utils.isTablet() ? 0 : 1][isCorrect ? 1 : 0]);
            }
        });
        sendAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRejectAction();
            }
        });
        // actionType is read only here; for any other type recyclerDocs and copyReport stay null.
        if (actionType == Actions.ActionTypes.REJECT_DOCUMENT) {
            recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_docs);
            copyReport = (ImageView) view.findViewById(R.id.copy_report);
            fillRejectDocument();
        }

        return view;
    }

    private void fillRejectDocument(){
        copyReport.setVisibility(getVisibleButton() ? View.VISIBLE : View.INVISIBLE);
        copyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager in =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the report picker opens over this dialog.
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                SelectReportDialog.showDialog(task, SelectReportFragment.typeFromList.Document, new SelectReportDialog.OnReportSelect() {
                    @Override
                    public void onSelect(Report report) {

                        // The report text replaces whatever reason was typed, and the cursor moves
                        // to its end.
                        reason.setText(report.report);
                        reason.setSelection(reason.getText().length());

                        // A report without attachments leaves any attachments shown earlier in
                        // place.
                        if (report.attachments != null)
                            fillAttach(report.attachments);

                    }
                });
            }
        });
    }

    private void fillAttach(List<Attachment> attachmentList){

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerDocs.setLayoutManager(horizontalLayoutManager);
        // A fresh adapter is built for each selection, so attachments from an earlier report are
        // replaced; the list is hidden when the report has none.
        recyclerAdapter = new AttachmentAdapter(getContext(), attachmentList, true);
        recyclerDocs.setVisibility(attachmentList.size() > 0  ? View.VISIBLE : View.GONE);
        recyclerDocs.setAdapter(recyclerAdapter);
    }

    /**
     * The copy icon is offered only when at least one report exists for the task's document.
     */
    private boolean getVisibleButton(){
        List<Report> reports = new ArrayList<>();
        reports.addAll(App.getDataManager().getReportByDocumnet(task.document.id));
        return reports.size() > 0;
    }

    public void setActionType(Actions.ActionTypes actionType) {
        this.actionType = actionType;
    }

    @Override
    public String getDialogTitle() {
        if(actionType == Actions.ActionTypes.REJECT)
            return App.self.getString(R.string.send_reject);
        else if (actionType == Actions.ActionTypes.REJECT_DOCUMENT)
            return App.self.getString(R.string.send_reject_document);

        // Any type other than REJECT and REJECT_DOCUMENT gets an empty title.
        return "";
    }

    private void sendRejectAction() {
        // The button stays clickable while the reason is empty; this check makes the click do
        // nothing then.
        if (!Utils.isEmpty(reason.getText().toString())) {
            InputMethodManager in =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

            // The dialog closes before the execution is saved, whether or not the insert succeeds.
            closeableDialog.close();

            TaskExecution taskExecution = new TaskExecution(task, "REJECT",
                    reason.getText().toString(), null, App.getPrefs().getUserId());

            // Attachment ids go out only for non-REJECT types, and only after a report with
            // attachments was chosen, since that is when recyclerAdapter is created; otherwise
            // attachIds is null.
            if ((actionType != Actions.ActionTypes.REJECT) && (recyclerAdapter != null))
                taskExecution.attachIds = recyclerAdapter.getAttachmentIds();
            else
                taskExecution.attachIds = null;
            // Lists, counters and the upload sync are refreshed only when the execution was stored
            // locally.
            if (App.getDataManager().insertTaskExecution(taskExecution)) {
                Utils.updateListAndCounters(true);
                Utils.startExecutionResponseSync();
            }
        }
    }
}
