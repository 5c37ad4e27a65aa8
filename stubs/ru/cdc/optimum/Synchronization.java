// Stand-in for ru.cdc.optimum.Synchronization, the sync platform's entry point. No server stands
// behind it: execute tells the registered handler that the group started and ended.
package ru.cdc.optimum;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.cdc.optimum.auth.AuthenticationResult;
import ru.cdc.optimum.auth.Credentials;

public final class Synchronization {

    public interface Listener {
        void onSynchronizationStart();

        void onSynchronizationError(Error error);

        void onComplete(AuthenticationResult authenticationResult);

        void onSynchronizationEnd(Result result);

        void onSynchronizationGroupEnd(String groupName, Result result);
    }

    public enum Error {
        AUTH_ERROR,
        NETWORK,
        DATABASE,
        SERVER
    }

    public enum Result {
        SUCCESS,
        FAIL
    }

    private static Context applicationContext;
    private static final ConnectionParameters connectionParameters = new ConnectionParameters();
    private static Credentials credentials;
    private static Listener handler;

    private Synchronization() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    public static void setCredentials(Credentials c) {
        credentials = c;
    }

    public static void registerSyncronizationHandler(Listener listener) {
        handler = listener;
    }

    /** Runs the group: start, group end and end are reported at once, all successful. */
    public static void execute(SQLiteDatabase db, String group) {
        Listener l = handler;
        if (l == null)
            return;
        l.onSynchronizationStart();
        l.onSynchronizationGroupEnd(group, Result.SUCCESS);
        l.onSynchronizationEnd(Result.SUCCESS);
    }
}
