/*
 * Brings an older database schema up to the latest by running raw update scripts in order.
 * checkUpdate asks the data manager for the current scheme name and continues only for the three
 * known old names. update maps that name to an index and queues every script from that scheme
 * onward.
 */
package ru.dallarex.nornikel;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUpdate {

    /**
     * Uses App's name, so these logs appear under the App tag.
     */
    private static final String TAG = App.class.getSimpleName();

    private static final String SCHEME_1 = "nn_trans_1";
    private static final String SCHEME_2 = "nn_trans_2";
    private static final String SCHEME_3 = "nn_trans_3";

    private static final List<String> oldSchemes = Arrays.asList(SCHEME_1, SCHEME_2, SCHEME_3);

    public static void checkUpdate(Context context) {
        String currentScheme = App.getDataManager().checkUpdateScheme();
        if (oldSchemes.contains(currentScheme)) {
            Log.d(TAG, "update db from new Scheme");
            update(context, currentScheme);
        }
    }

    private static void update(Context context, String currentScheme) {
        int schemeIndex = -1;

        List<Integer> scriptIds = new ArrayList<>();
        switch (currentScheme) {
            case SCHEME_1:
                schemeIndex = 0;
                break;
            case SCHEME_2:
                schemeIndex = 1;
                break;
            case SCHEME_3:
                schemeIndex = 2;
                break;
        }

        // Example: nn_trans_2 gives index 1, so update_2_to_3 and then update_3_to_4 run, while
        // nn_trans_3 runs only the last script.
        switch (schemeIndex) {
            case 0:
                scriptIds.add(R.raw.update);
                scriptIds.add(R.raw.update_2_to_3);
                scriptIds.add(R.raw.update_3_to_4);
                break;
            case 1:
                scriptIds.add(R.raw.update_2_to_3);
                scriptIds.add(R.raw.update_3_to_4);
                break;
            case 2:
                scriptIds.add(R.raw.update_3_to_4);
                break;
        }

        // Each result is only logged, so a failed script does not stop the later ones.
        for (Integer scriptId : scriptIds) {
            boolean updateResult = App.getDataManager().update(context, scriptId);
            Log.d(TAG, "Update from scheme=" + currentScheme + " result=" + updateResult);
        }
    }
}
