/*
 * Single callback through which sync managers deliver a SyncEvent to subscribers.
 */
package ru.dallarex.nornikel.sync;

public interface ISyncListener {
    void onSyncEvent(SyncEvent event);
}
