/*
 * Dialog fragment that lets the user pick someone to delegate a task to and records the choice as
 * a DELEGATE task execution. The auto-complete view reports each chosen user id through a callback
 * into selectDelegateId, and updateButton then redraws the send area from it. A negative id hides
 * the send button and shows a warning instead. Sending closes the dialog, inserts the execution,
 * and refreshes lists and sync only when the insert succeeds.
 */
package ru.dallarex.nornikel.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.UserSpinnerAdapter;
import ru.dallarex.nornikel.custom.AutoCompleteUserView;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

public class DelegateActionFragment extends NikelFragment {
	
	private View view;
	private Button sendAction;
	private AutoCompleteUserView delegateTo;
	private Task task;
	/**
	 * Null until the auto-complete reports a user; a negative value blocks sending through
	 * updateButton.
	 */
	private Long selectDelegateId = null;
	private View negativeUserWarning;
	private View actionSpace;

	/**
	 * Rows are indexed by device (0 tablet, 1 phone) and columns by state (0 no user chosen, 1
	 * user chosen).
	 */
	private int[][] btnIds = new int [][] {
			{R.drawable.sendbut, R.drawable.sendbut_press},
			{R.drawable.log_gray, R.drawable.log_blue}};
	
	public static DelegateActionFragment newInstance(Task task) {
		DelegateActionFragment frag = new DelegateActionFragment();

		Bundle args = new Bundle();
		args.putSerializable("task", task);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		task = (Task) getArguments().get("task");

		int layoutId = (Utils.isTablet()) ? R.layout.alert_action_delegate_tablet : R.layout.alert_action_delegate_phone;
		view = inflater.inflate(layoutId, null, false);
		sendAction = (Button) view.findViewById(R.id.action_btn);
		delegateTo = (AutoCompleteUserView) view.findViewById(R.id.delegate_to);
		negativeUserWarning = view.findViewById(R.id.negative_user_warning);
		actionSpace = view.findViewById(R.id.action_space);

		sendAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDelegateAction();
			}
		});

		// The adapter is given the view itself, as well as the context.
		delegateTo.setAdapter(new UserSpinnerAdapter(getContext(), delegateTo));

		delegateTo.setChangeUserId(new AutoCompleteUserView.OnChangeUserId() {
			@Override
			public void changeId(Long userId) {
				selectDelegateId = userId;
				updateButton();
			}
		});

		// Sets the first state with no user chosen: the button is visible with its inactive
		// background.
		updateButton();
		return view;
	}

	private void updateButton(){
		// A chosen id of -5, for example, hides the send button and its spacer and shows the
		// warning.
		if(selectDelegateId != null && selectDelegateId<0){
			sendAction.setVisibility(View.GONE);
			negativeUserWarning.setVisibility(View.VISIBLE);
			actionSpace.setVisibility(View.GONE);
		}else {
			sendAction.setVisibility(View.VISIBLE);
			negativeUserWarning.setVisibility(View.GONE);
			actionSpace.setVisibility(View.VISIBLE);

			// On a tablet with a user chosen, this is btnIds[0][1].
			sendAction.setBackgroundResource(btnIds[Utils.isTablet() ? 0 : 1][(selectDelegateId != null) ? 1 : 0]);
		}
	}

	@Override
	public String getDialogTitle() {
		return App.self.getString(R.string.delegate);
	}
	
	private void sendDelegateAction(){
		// A click with no user chosen does nothing and leaves the dialog open.
		if(selectDelegateId != null) {
			// The dialog closes before the insert, so a failed insert leaves no visible trace
			// here.
			closeableDialog.close();
			// Built from the task, the "DELEGATE" action, a null argument, the chosen user's id
			// and the current user's id.
			TaskExecution taskExecution = new TaskExecution(task,  "DELEGATE", null, selectDelegateId, App.getPrefs().getUserId());
				if (App.getDataManager().insertTaskExecution(taskExecution)) {
					Utils.updateListAndCounters(true);
					Utils.startExecutionResponseSync();
				}
		}
	}
}
