/*
 * Shows the app's modal Alert dialogs over the current activity. Each helper first fetches the
 * current activity and quietly returns, or returns null, when there is none. Each then picks a
 * phone or tablet image and passes button labels and an OnSubmitListener that holds the reaction.
 * The helpers that return the Alert let callers keep a reference to the dialog.
 */
package ru.dallarex.nornikel.utils;

import android.content.Context;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.Alert;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.ListTaskFragment;

public class Alerts {

    /**
     * Reports a failed sync with a single close button. It stays silent when the network is
     * unavailable, since the connection alert covers that case.
     */
    public static void showSyncFailedAlert() {
        final Context context = Utils.getCurrentActivity();
        if (context == null) {
            return;
        }

        if (Utils.isNetworkAvailable() == false) {
            return;
        }

        new Alert(context, context.getString(R.string.alert_failed_sync),
                new String[]{context.getString(R.string.alert_close)}, Utils.isTablet() ? R.drawable.pop_error_failed_sync_tablet : R.drawable.pop_error_failed_sync, new Alert.OnSubmitListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * Reports a sync error. The positive choice jumps to the list of items waiting to be sent.
     */
    public static void showSyncConflictAlert() {
        final Context context = Utils.getCurrentActivity();
        if (context == null) {
            return;
        }
        new Alert(context, context.getString(R.string.alert_error_sync),
                new String[]{context.getString(R.string.alert_show), context.getString(R.string.alert_close)},
                Utils.isTablet() ? R.drawable.pop_error_server_tablet : R.drawable.pop_error_server, new Alert.OnSubmitListener() {
            @Override
            public void onPositive() {
                // Clears the fragment stack and opens the to-send task list at position 0. The
                // menu highlight is then moved to match that screen. The cast requires the current
                // activity to be a MainActivity.
                App.getFragmentMediator().fragmentClearAndPush(ListTaskFragment.newInstance(0, Const.MENU_TASKS_TO_SEND));
                ((MainActivity) Utils.getCurrentActivity()).setColotItemMenu(R.id.icon_text_to_send, R.id.menu_text_to_send);
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * Generic server error notice with only a close button and no follow-up action.
     */
    public static void showServerAlert() {
        final Context context = Utils.getCurrentActivity();
        if (context == null) {
            return;
        }
        new Alert(context, context.getString(R.string.alert_error_server),
                new String[]{context.getString(R.string.alert_close)}, Utils.isTablet() ? R.drawable.pop_error_server_tablet : R.drawable.pop_error_server, new Alert.OnSubmitListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * Connection error notice. Both callbacks are empty, so dismissing it has no effect on app
     * state.
     */
    public static void showConnectionAlert() {
        final Context context = Utils.getCurrentActivity();
        if (context == null) {
            return;
        }
        new Alert(context, context.getString(R.string.alert_error_connection),
                new String[]{context.getString(R.string.alert_close)},
                Utils.isTablet() ? R.drawable.pop_error_connection_tablet : R.drawable.pop_error_connection, new Alert.OnSubmitListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * Asks whether to turn on fingerprint login. Whichever answer is chosen is written to prefs,
     * so the stored flag reflects the user's explicit choice.
     */
    public static void showTouchIDQuestionAlert() {
        final Context context = Utils.getCurrentActivity();
        if (context == null) {
            return;
        }

        int imageId = R.drawable.fingerprint;
        if (Utils.isTablet()) {
            imageId = R.drawable.fingerprint_tab;
        }

        new Alert(context,
                context.getString(R.string.alert_enable_touch_id),
                new String[]{context.getString(R.string.alert_cancel_positive), context.getString(R.string.alert_cancel_negative)},
                imageId,
                new Alert.OnSubmitListener() {
                    @Override
                    public void onPositive() {
                        App.getPrefs().setUseFingerprint(true);
                    }

                    @Override
                    public void onNegative() {
                        App.getPrefs().setUseFingerprint(false);
                    }
                });
    }

    /**
     * Shown while waiting for a fingerprint, with a single abort button. The Alert is returned so
     * the caller can close it once authentication finishes. It returns null when no activity is
     * present.
     */
    public static Alert showTouchIDAuthAlert() {
        final Context context = Utils.getCurrentActivity();
        if (context == null) {
            return null;
        }

        int imageId = R.drawable.fingerprint;
        if (Utils.isTablet()) {
            imageId = R.drawable.fingerprint_tab;
        }

        return new Alert(context,
                context.getString(R.string.alert_touch_id_auth),
                new String[]{context.getString(R.string.alert_abort)},
                imageId,
                new Alert.OnSubmitListener() {
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    /**
     * Offers to open toTask, as used by ReceiveReport for expert-opinion requests. Only the
     * positive choice navigates. The result is null when no activity exists.
     */
    public static Alert showGoToAlert(final Task toTask) {
        final Context context = Utils.getCurrentActivity();
        if (context == null) {
            return null;
        }

        int imageId = R.drawable.pop_expert;
        if (Utils.isTablet()) {
            imageId = R.drawable.pop_expert_tab;
        }
        return new Alert(context, context.getString(R.string.alert_show_from_epert), new String[]{context.getString(R.string.alert_go_to), context.getString(R.string.alert_abort)}, imageId, new Alert.OnSubmitListener() {
            @Override
            public void onPositive() {
                Utils.openTask(toTask);
            }

            @Override
            public void onNegative() {
            }
        });
    }
}
