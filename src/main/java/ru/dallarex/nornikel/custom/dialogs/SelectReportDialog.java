/*
 * Lets the user pick a report for a task, with a list-type value and a listener both carried in
 * the arguments Bundle. collectArguments restores them and then lets the base read the task.
 * getFragments hands all three to one selection page that can close the dialog through close().
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.dialogs.SelectReportFragment;
import ru.dallarex.nornikel.utils.Utils;

public class SelectReportDialog extends DocumentDialog {
	public final static String LISTENER_BUNDLE_KEY = "listener_on_select";
	public final static String TASK_BUDLE_TYPE_FROM = "TASK_BUDLE_TYPE_FROM";

	private OnReportSelect listener;
	private SelectReportFragment.typeFromList type;

    /**
     * Convenience overload that defaults the list type to Document.
     */
    public static void showDialog(Task task, OnReportSelect listener){
        showDialog(task, SelectReportFragment.typeFromList.Document, listener);
    }

	public static void showDialog(Task task, SelectReportFragment.typeFromList type, OnReportSelect listener) {
		Bundle b = new Bundle();
		b.putSerializable("task", task);
		b.putSerializable(LISTENER_BUNDLE_KEY, listener);
		b.putSerializable(TASK_BUDLE_TYPE_FROM, type);

		SelectReportDialog selectReportDialog = new SelectReportDialog();
		selectReportDialog.setArguments(b);

		FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
		selectReportDialog.show(fm, "SelectReportDialog");
	}

	@Override
	public void collectArguments() {
		listener = (OnReportSelect) getArguments().get(LISTENER_BUNDLE_KEY);
		// Both showDialog overloads store this key, so type is set for dialogs opened through
		// them.
		type  = (SelectReportFragment.typeFromList) getArguments().getSerializable(TASK_BUDLE_TYPE_FROM);
		super.collectArguments();
	}

	@Override
	protected List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<>();
		SelectReportFragment fragment = SelectReportFragment.newInstance(task, type, listener);
		fragments.add(fragment);
		// Handing the page this dialog lets it dismiss the dialog through close().
		fragment.setCloseableDialog(this);

		return fragments;
	}

	/**
	 * Serializable so the listener can be carried in the arguments Bundle.
	 */
	public interface OnReportSelect extends Serializable {
		public void onSelect(Report type);
	}

}
