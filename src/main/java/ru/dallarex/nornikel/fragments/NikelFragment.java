/*
 * Base fragment holding state shared by the app's screens: the fragment type, the activity toolbar
 * on phones, a popup flag and a closeable dialog. Subclasses set fragmentType and then call
 * checkToolBar, which shows exactly one of the toolbar's three sections for that type.
 * getDialogTitle defaults to the class's simple name and is overridden where a real title is
 * needed.
 */
package ru.dallarex.nornikel.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.dialogs.CloseableDialog;
import ru.dallarex.nornikel.utils.Utils;

public class NikelFragment extends Fragment {
    public static final String TASK_BUNDLE_KEY = "task";
    public static final String POPUP_BUNDLE_KEY = "popup";

    public enum FragmentType {List, Task, Settings, ListToSend, SettingDetail, Support, CommentReject}

    protected FragmentType fragmentType = null;

    protected Toolbar toolbar;

    protected CloseableDialog closeableDialog;

    protected boolean isPopup;

    /**
     * On tablets this does nothing and toolbar keeps its previous value. Switching on a null
     * fragmentType throws, so the type must be set first.
     */
    public void checkToolBar() {
        if (!Utils.isTablet()) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            switch (fragmentType) {
                case List:
                    toolbar.findViewById(R.id.main_toolbar).setVisibility(View.VISIBLE);
                    toolbar.findViewById(R.id.task_toolbar).setVisibility(View.GONE);
                    toolbar.findViewById(R.id.settings_toolbar).setVisibility(View.GONE);
                    return;

                // Setting details, task and support screens share the task bar.
                case SettingDetail:
                case Task:
                case Support:
                    toolbar.findViewById(R.id.main_toolbar).setVisibility(View.GONE);
                    toolbar.findViewById(R.id.task_toolbar).setVisibility(View.VISIBLE);
                    toolbar.findViewById(R.id.settings_toolbar).setVisibility(View.GONE);
                    return;

                // These two types break out of the switch and reach the settings-bar code below,
                // which repeats the same visibility.
                case Settings:
                case ListToSend:
                    toolbar.findViewById(R.id.main_toolbar).setVisibility(View.GONE);
                    toolbar.findViewById(R.id.task_toolbar).setVisibility(View.GONE);
                    toolbar.findViewById(R.id.settings_toolbar).setVisibility(View.VISIBLE);
                    break;
            }

            // Any type not matched above, such as CommentReject, ends here with the settings bar
            // shown.
            toolbar.findViewById(R.id.main_toolbar).setVisibility(View.GONE);
            toolbar.findViewById(R.id.task_toolbar).setVisibility(View.GONE);
            toolbar.findViewById(R.id.settings_toolbar).setVisibility(View.VISIBLE);
        }
    }

    public String getDialogTitle(){
        // Subclasses override this; the default is the class's simple name.
        return getClass().getSimpleName();
    }

    public void setCloseableDialog(CloseableDialog dialog)
    {
        closeableDialog = dialog;
    }
}
