/*
 * Lists the stored postpones of a task's instruction in a dialog. Tapping one hides the keyboard,
 * passes that Postpone to the listener supplied through newInstance, and closes the dialog. The
 * listener and task both travel in the fragment arguments, so onCreateView must read them back
 * before the list is filled.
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

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.PostPoneAdapter;
import ru.dallarex.nornikel.custom.dialogs.SelectPostPoneDialog;
import ru.dallarex.nornikel.db.models.Postpone;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

public class SelectPostPoneFragment extends NikelFragment {
    private Task task;
    private SelectPostPoneDialog.OnPostponeSelect listener;
    private ListView list;

    public static SelectPostPoneFragment newInstance(Task task, SelectPostPoneDialog.OnPostponeSelect listener){
        SelectPostPoneFragment frag = new SelectPostPoneFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        // putSerializable only accepts this because OnPostponeSelect is a Serializable type. Each
        // callback passed in is stored in the Bundle under "listener_on_select".
        args.putSerializable("listener_on_select", listener);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        task = (Task) getArguments().get("task");
        listener = (SelectPostPoneDialog.OnPostponeSelect) getArguments().get("listener_on_select");

        // Reuses the report-selection layouts, which supply the list_report id used below.
        int resId = Utils.isTablet() ? R.layout.alert_select_report_tablet : R.layout.alert_select_report_phone;
        View view = inflater.inflate(resId,null,false);
        list = (ListView) view.findViewById(R.id.list_report);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyboard is hidden before the callback runs. The callback gets the Postpone
                // at the tapped position, and the dialog is closed afterwards.
                InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                listener.onSelect((Postpone) parent.getItemAtPosition(position));
                closeableDialog.close();
            }
        });
        fillList();
        return view;
    }

    @Override
    public String getDialogTitle() {
        return App.self.getString(R.string.postpone);
    }

    /**
     * Uses the same instruction-id rule as RequestDateChangeActionFragment, so this list matches
     * the one that decides whether the copy control is visible. The results are copied into a new
     * ArrayList before being handed to the adapter.
     */
    private void fillList(){
        long instructionId;
        // tasks of type 9 take the id from their instruction when it has one
        if (task.typeId == 9 && task.instruction != null && task.instruction.instructionId > 0) instructionId = task.instruction.instructionId;
        else instructionId = task.instructionId;
        List<Postpone> postpones = new ArrayList<>();
        postpones.addAll(App.getDataManager().getPostPone(instructionId));
        PostPoneAdapter adapter = new PostPoneAdapter(getContext(), R.id.list_report,  postpones);
        list.setAdapter(adapter);
    }
}
