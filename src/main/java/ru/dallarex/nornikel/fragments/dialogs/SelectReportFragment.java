/*
 * Shows a dialog listing reports for a task and hands the tapped Report to a listener before
 * closing. newInstance packs the task, a typeFromList value and the listener into the arguments.
 * onCreateView unpacks them and then calls fillList, where the type picks the data source.
 * Possible sources are the document's reports, its reports without rejections, or sub-instruction
 * plus co-performer reports. The Empty type shows the empty view instead of the list.
 */
package ru.dallarex.nornikel.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.ReportAdapter;
import ru.dallarex.nornikel.custom.dialogs.SelectReportDialog;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

public class SelectReportFragment extends NikelFragment {
    private Task task;
    private View emptyText;
    private SelectReportDialog.OnReportSelect listener;
    private ListView list;
    /**
     * Decides which data-manager query fillList runs.
     */
    private typeFromList type;

    public static SelectReportFragment newInstance(Task task, typeFromList type, SelectReportDialog.OnReportSelect listener){
        SelectReportFragment frag = new SelectReportFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        // The key must match the one read in onCreateView.
        args.putSerializable("TASK_BUDLE_TYPE_FROM", type);
        args.putSerializable("listener_on_select", listener);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        task = (Task) getArguments().get("task");
        listener = (SelectReportDialog.OnReportSelect) getArguments().get("listener_on_select");
        type = (typeFromList) getArguments().getSerializable("TASK_BUDLE_TYPE_FROM");
        int resId = Utils.isTablet() ? R.layout.alert_select_report_tablet : R.layout.alert_select_report_phone;
        View view = inflater.inflate(resId,null,false);
        list = (ListView) view.findViewById(R.id.list_report);
        emptyText = view.findViewById(R.id.empty_list_view);
        // Items are treated as Report objects, so every source in fillList must return reports.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                listener.onSelect((Report) parent.getItemAtPosition(position));
                closeableDialog.close();
            }
        });
        fillList();
        return view;
    }

    @Override
    public String getDialogTitle() {
        int resId = R.string.reports;
        return App.self.getString(resId);
    }

    private void fillList(){
        List<Report> reports = new ArrayList<>();
        // type must be non-null: a switch on a null enum throws NullPointerException. Document and
        // Expert also need task.document to be set.
        switch (type){
            case Document:
                reports.addAll(App.getDataManager().getReportByDocumnet(task.document.id));break;
            case Expert:
                // This case replaces the list with the returned one instead of copying into it.
                reports = App.getDataManager().getReportWithoutRejectByDocument(task.document.id);break;
            case SubInstruction:
                // Sub-instruction reports come first, then co-performer reports, with no removal
                // of duplicates.
                reports.addAll(App.getDataManager().getSubInstruction(task.instructionId));
                reports.addAll(App.getDataManager().fromCoPerfomers(task.instructionId));
                break;
            case Empty:
                // The empty view is shown and the list hidden. An adapter over the empty list is
                // still set below.
                emptyText.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
        }
        ReportAdapter adapter = new ReportAdapter(getContext(), R.id.list_report,  reports);
        list.setAdapter(adapter);
    }

    /**
     * Values travel through the fragment arguments, and the names of its four constants are the
     * case labels in fillList.
     */
    public enum typeFromList implements Serializable {
        Document,
        SubInstruction,
        Expert,
        Empty
    }
}
