/*
 * Shows a DocumentDialog that holds one CommentRejectFragment for a CommentReject object passed
 * through the fragment arguments. showDialog stores the object in the bundle and shows the dialog
 * on the current activity's support fragment manager, and it logs any failure instead of throwing.
 * getFragments reads the object back each time it is called and wraps it in a new fragment.
 * collectArguments is overridden as empty and does not call super, so the base class's own
 * argument reading is skipped.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.CommentReject;
import ru.dallarex.nornikel.fragments.CommentRejectFragment;
import ru.dallarex.nornikel.utils.Utils;

public class CommentRejectDialog extends DocumentDialog
{
    public static final String COMMENTREJECT_BUNDLE_KEY = "COMMENTREJECT_BUNDLE_KEY";
    private static final String TAG = CommentRejectDialog.class.getSimpleName();

    /**
     * Выдить диалоговое окно комментировния отклонения
     *
     * @param commentReject объект с заполнеными полями
     */
    public static void showDialog(CommentReject commentReject)
    {
        Bundle args = new Bundle();

        // Any exception in storing, creating or showing is logged, and no dialog appears.
        try {
            args.putSerializable(COMMENTREJECT_BUNDLE_KEY, commentReject);

            CommentRejectDialog dd = new CommentRejectDialog();
            dd.setArguments(args);

            FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
            dd.show(fm, "CommentRejectDialog");
        } catch (Exception ex) {
            Log.e(TAG, "Failed CommentRejectDialog", ex);
        }
    }

    @Override
    protected  List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The object comes straight from the arguments, so this works even though collectArguments
        // reads nothing.
        CommentReject comment = (CommentReject) getArguments().getSerializable(COMMENTREJECT_BUNDLE_KEY);
        fragments.add(CommentRejectFragment.newInstance(comment));
        return fragments;
    }

    @Override
    protected void collectArguments() {
        // not needed
    }

}
