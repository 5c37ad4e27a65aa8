/*
 * Lets the user choose a postpone option for a task and reports the choice to a caller-supplied
 * listener. The listener travels in the arguments Bundle next to the task and is read back in
 * collectArguments. It is then passed to the single selection page, which also receives this
 * dialog so it can close it.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Postpone;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.dialogs.SelectPostPoneFragment;
import ru.dallarex.nornikel.utils.Utils;

public class SelectPostPoneDialog extends DocumentDialog {
	public final static String LISTENER_BUNDLE_KEY = "listener_on_select";

	private OnPostponeSelect listener;

	public static void showDialog(Task task, OnPostponeSelect listener) {
		Bundle b = new Bundle();
		b.putSerializable("task", task);
		b.putSerializable(LISTENER_BUNDLE_KEY, listener);

		SelectPostPoneDialog selectPostPoneDialog = new SelectPostPoneDialog();
		selectPostPoneDialog.setArguments(b);

		FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
		selectPostPoneDialog.show(fm, "SelectPostPoneDialog");
	}

	@Override
	public void collectArguments() {
		// Read before the base call so both listener and task are set by the time onCreateView
		// builds the page.
		listener = (OnPostponeSelect) getArguments().get(LISTENER_BUNDLE_KEY);
		super.collectArguments();
	}

	@Override
	protected List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<>();
		SelectPostPoneFragment fragment = SelectPostPoneFragment.newInstance(task, listener);
		fragments.add(fragment);
		// Handing the page this dialog lets it dismiss the dialog through close().
		fragment.setCloseableDialog(this);

		return fragments;
	}

	/**
	 * Extends Serializable so an implementation can be stored in the arguments Bundle with
	 * putSerializable.
	 */
	public interface OnPostponeSelect extends Serializable {
		public void onSelect(Postpone type);
	}

}
