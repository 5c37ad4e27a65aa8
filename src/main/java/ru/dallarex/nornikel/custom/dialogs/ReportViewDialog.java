/*
 * Dialog variant that shows a task as one report page inside the base dialog's frame.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.Tasks.ReportFragment;
import ru.dallarex.nornikel.utils.Utils;

public class ReportViewDialog extends DocumentDialog{


	/**
	 * Same steps as the base showDialog, but exceptions from finding the activity or showing the
	 * dialog are not caught here.
	 */
	public static void showDialog(Task task) {
		Bundle b = new Bundle();
		b.putSerializable("task", task);

		ReportViewDialog reportViewDialog = new ReportViewDialog();
		reportViewDialog.setArguments(b);

		FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
		reportViewDialog.show(fm, "ReportViewDialog");
	}

	/**
	 * One ReportFragment only; no hierarchy tab is added, so the back button is never handed on.
	 */
	@Override
	protected List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<>();
		ReportFragment fragment = ReportFragment.newInstance(task, true);
		fragments.add(fragment);
		return fragments;
	}

}
