/*
 * Data holder passed to ISyncListener: the finished group and a success flag, plus the error,
 * result or authentication outcome when the sender fills them in.
 */
package ru.dallarex.nornikel.sync;

import ru.cdc.optimum.Synchronization;
import ru.cdc.optimum.auth.AuthenticationResult;

public class SyncEvent {
    public String syncGroup;
    public boolean successful;

    public Synchronization.Error error;
    public Synchronization.Result result;
    public AuthenticationResult authenticationResult;

    @Override
    public String toString() {
        return syncGroup + " successful: " + successful;
    }
}
