/*
 * Dialog variant whose only page is the instructions hierarchy for the given task, built on the
 * base dialog's layout and lifecycle.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.dialogs.InstructionsHierarchyFragment;
import ru.dallarex.nornikel.utils.Utils;

public class OpinionRequestsHierarchyDialog extends DocumentDialog {


	public static void showDialog(Task task) {
		Bundle b = new Bundle();
		b.putSerializable("task", task);

		OpinionRequestsHierarchyDialog opinionRequestsHierarchyDialog = new OpinionRequestsHierarchyDialog();
		opinionRequestsHierarchyDialog.setArguments(b);

		FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
		opinionRequestsHierarchyDialog.show(fm, "OpinionRequestsHierarchyDialog");
	}

	/**
	 * Stores the page in hierarchyFragment so the base onResume passes it the back button; the
	 * last factory flag is true here, while the base dialog's hierarchy tab passes false.
	 */
	@Override
	protected List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<>();
		hierarchyFragment = InstructionsHierarchyFragment.newInstance(task, true, true);
		fragments.add(hierarchyFragment);
		return fragments;
	}
}
