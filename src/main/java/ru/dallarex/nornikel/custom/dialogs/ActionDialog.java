/*
 * Shows a DocumentDialog that hosts one action fragment for a task, chosen by the action type.
 * showDialog packs the task, the type and two flags into the arguments and shows the dialog on the
 * current activity's support fragment manager. collectArguments reads them back into fields, and
 * getFragments and resize use those fields. getFragments builds a new fragment on each call and
 * hands it this dialog as its CloseableDialog, so the fragment can end the dialog through close.
 * onDismiss builds a fresh list this way and, for the two instruction types, calls onDismiss on
 * that fragment before the base class dismiss runs.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.fragments.dialogs.CreateInstructionActionFragment;
import ru.dallarex.nornikel.fragments.dialogs.CreateReportActionFragment;
import ru.dallarex.nornikel.fragments.dialogs.DelegateActionFragment;
import ru.dallarex.nornikel.fragments.dialogs.RejectActionFragment;
import ru.dallarex.nornikel.fragments.dialogs.RequestDateChangeActionFragment;
import ru.dallarex.nornikel.utils.Actions;
import ru.dallarex.nornikel.utils.Utils;

public class ActionDialog extends DocumentDialog
{
    public static final String ACTION_TYPE_KEY = "action_type";
    public static final String IS_CLOSE_TASK = "is_close_task";
    public static final String IS_EXIST_INSTRUCTION = "is_exist_instruction";

    private static final String TAG = ActionDialog.class.getSimpleName();

    private Actions.ActionTypes type;
    private boolean isCloseTask = false;
    private boolean isExistInstruction = false;

    public static void showDialog(Task task, Actions.ActionTypes actionType)
    {
        // Both flags default to false.
        showDialog(task, actionType, false, false);
    }

    public static void showDialog(Task task, Actions.ActionTypes actionType, boolean isCloseTask, boolean isExistInstruction)
    {
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        args.putSerializable(ACTION_TYPE_KEY, actionType);
        args.putBoolean(IS_CLOSE_TASK, isCloseTask);
        args.putBoolean(IS_EXIST_INSTRUCTION, isExistInstruction);

        // Any exception while building or showing the dialog, such as a failed activity lookup, is
        // logged and swallowed, so the caller gets no dialog and no error.
        try {
            ActionDialog actionDialog = new ActionDialog();
            actionDialog.setArguments(args);
            FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
            actionDialog.show(fm, "ActionDialog");
        } catch (Exception ex) {
            Log.e(TAG, "Failed to create ActionDialog", ex);
        }
    }

    @Override
    protected  List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        NikelFragment fragment;

        // type must already be set by collectArguments; a null type fails here before any case is
        // matched.
        switch (type) {
            case DELEGATE:
                fragment = DelegateActionFragment.newInstance(task);
                break;
            case DATE_CHANGE:
                fragment = RequestDateChangeActionFragment.newInstance(task);
                break;
            case REPORT:
                fragment = CreateReportActionFragment.newInstance(task);
                break;
            case REJECT_DOCUMENT:
            // Both reject types share one fragment, and setActionType tells it which one it is
            // serving.
            case REJECT:
                fragment = RejectActionFragment.newInstance(task);
                ((RejectActionFragment)fragment).setActionType(type);
                break;
            case CREATE_ORDER:
            case EXPERT:
                // The two flags and the inherited closeBtn go to the instruction fragment, and
                // setActionType separates CREATE_ORDER from EXPERT.
                fragment = CreateInstructionActionFragment.newInstance(task, isCloseTask, closeBtn, isExistInstruction);
                ((CreateInstructionActionFragment)fragment).setActionType(type);
                break;
            default:
                // Action types not listed above are rejected, so any new type needs its own case
                // here.
                throw new IllegalArgumentException("Unknown action type = " + type.toString());
        }
        // This lets the fragment call close on this dialog when its action ends.
        fragment.setCloseableDialog(this);
        fragments.add(fragment);
        return fragments;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        List<Fragment> fragments = getFragments();
        if (fragments != null && fragments.size() == 1) {
            if(type.equals(Actions.ActionTypes.CREATE_ORDER) || type.equals(Actions.ActionTypes.EXPERT)) {
                ((CreateInstructionActionFragment)fragments.get(0)).onDismiss();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    protected void resize() {
        Point size = Utils.getScreenSize();
        // Height is 95% of the screen. Width is 60% on tablets and 95% on phones; for example, a
        // 1000x2000 screen gives 600 or 950 wide and 1900 tall.
        int height = (int)(size.y * 0.95);
        int width = Utils.isTablet() ? (int)(size.x * 0.60) : (int)(size.x * 0.95);

        // Only DELEGATE and REJECT get a fixed 400dp height; REJECT_DOCUMENT keeps the 95% height.
        if (type == Actions.ActionTypes.DELEGATE || type == Actions.ActionTypes.REJECT)
            height = Utils.dpToPx(400);

        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void collectArguments() {
        // The base class reads its own arguments first; these three fields follow.
        super.collectArguments();
        type = (Actions.ActionTypes) getArguments().get(ACTION_TYPE_KEY);
        isCloseTask = getArguments().getBoolean(IS_CLOSE_TASK);
        isExistInstruction = getArguments().getBoolean(IS_EXIST_INSTRUCTION);
    }

    @Override
    public void close() {
        // Dismissing the underlying Dialog leads into onDismiss above.
        getDialog().dismiss();
    }

}
