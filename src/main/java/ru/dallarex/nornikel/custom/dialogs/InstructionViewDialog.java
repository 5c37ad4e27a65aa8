/*
 * Dialog variant that shows a task as a single instruction page, reusing the base dialog's layout,
 * sizing and buttons.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.Tasks.InstructionFragment;
import ru.dallarex.nornikel.utils.Utils;

public class InstructionViewDialog extends DocumentDialog{


	public static void showDialog(Task task) {
		Bundle b = new Bundle();
		b.putSerializable("task", task);

		InstructionViewDialog instructionViewDialog = new InstructionViewDialog();
		instructionViewDialog.setArguments(b);

		FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
		instructionViewDialog.show(fm, "InstructionViewDialog");
	}

	/**
	 * Replaces the base page choice with one InstructionFragment and no hierarchy tab, so
	 * hierarchyFragment stays null and onResume skips handing over the back button.
	 */
	@Override
	protected List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<>();
		InstructionFragment fragment = InstructionFragment.newInstance(task, true);
		fragments.add(fragment);

		return fragments;
	}
}
