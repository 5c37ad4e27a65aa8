/*
 * Persists which fragment is shown at a given slot position as its class name plus a string
 * argument map in prefs, and rebuilds it later by reflection. saveFragment with null clears the
 * slot. Only fragments implementing IRestorableFragment are saved. restoreFragment reverses the
 * process and returns null whenever the slot is empty or reconstruction fails.
 */
package ru.dallarex.nornikel.utils;

import android.util.Log;

import java.util.Map;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.interfaces.IRestorableFragment;

public class FragmentPersistenceUtil {
    private static final String TAG = FragmentPersistenceUtil.class.getSimpleName();

    public static final void saveFragment( NikelFragment frag, int position ) {
        if ( frag == null ) {
            App.getPrefs().setLastFragClass( null, position );
            App.getPrefs().setLastFragArgs( null, position );
            return;
        }
        try {
            if ( frag instanceof IRestorableFragment ) {
                String fragClassName = frag.getClass().getName();
                Map<String, String> fragArgs = ( (IRestorableFragment) frag ).buildArgumentMap();
                App.getPrefs().setLastFragClass( fragClassName, position );
                App.getPrefs().setLastFragArgs( fragArgs, position );
            } else {
                // A non-restorable fragment is only logged, so the slot keeps whatever was saved
                // there before.
                Log.e(TAG, "Fragment [" + frag.getClass() + "] is not instance of IRestorableFragment");
            }
        } catch(Exception e) {
            Log.e(TAG, "Failed to save fragment", e);
        }
    }

    public static NikelFragment restoreFragment( int position ) {
        String fragClassName = App.getPrefs().getLastFragClass( position );
        Map<String, String> fragArgs = App.getPrefs().getLastFragArgs( position );

        if ( fragClassName == null ) {
            Log.d(TAG, "No fragment to restore");
            return null;
        }

        try {
            Log.d(TAG, "Trying to restore fragment " + fragClassName);
            // The class must have an accessible no-argument constructor and implement
            // IRestorableFragment. A missing class, failed instantiation or bad cast is logged and
            // gives null.
            Class<?> clazz = Class.forName( fragClassName );
            IRestorableFragment restorableFrag = (IRestorableFragment)clazz.newInstance();
            restorableFrag.restoreBundleFromArgsMap( fragArgs );
            return (NikelFragment)restorableFrag;
        } catch( Exception e ) {
            Log.e(TAG, "Restoration failed", e);
            return null;
        }
    }
}
