/*
 * Downloads every stored attachment one at a time through AttachmentManager, moving on when each
 * completion callback arrives. start copies all attachments into a queue, and next removes items
 * from it. next skips items that are already loading, already on disk or not allowed by the size
 * setting, and starts the first eligible one. onComplete for that item's id then calls next again.
 * stop drops the queue, so the next completion ends the chain, while the current load keeps
 * running.
 */
package ru.dallarex.nornikel.attachments;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.db.models.Attachment;

public class AttachmentsSync implements ILoadListener {

    private final static String TAG = AttachmentsSync.class.getSimpleName();

    private static AttachmentsSync instance;

    private Queue<Attachment> queue;

    private Attachment currentItem;

    private AttachmentsSync() {
    }

    public static synchronized AttachmentsSync instance() {
        if (instance == null) {
            instance = new AttachmentsSync();
            // Registers itself as a listener once, at creation. The inner instance() call
            // re-enters the same lock and returns the field that was just assigned.
            AttachmentManager.instance().registerListener(instance());
        }
        return instance;
    }

    @Override
    public void onProgress(int percentComplete, long contentId) {
        // progress is not tracked
    }

    @Override
    public void onComplete(boolean result, long contentId) {
        // Only the completion of the current item advances the queue; loads started elsewhere for
        // other ids are ignored.
        if (currentItem != null && currentItem.contentId == contentId)
            next();
    }

    public boolean isRunning() {
        // Counts only items still waiting, so this is false while the last item is loading.
        return queue != null && !queue.isEmpty();
    }

    public void start() {
        Log.d(TAG, "start");
        List<Attachment> attachmentList = App.getDataManager().getAllAttachments();
        // The list is copied so that removals do not touch the source, and calling start again
        // replaces any queue in progress.
        queue = new LinkedList<>(attachmentList);
        next();
    }

    public void stop() {
        Log.d(TAG, "stop");
        queue = null;
    }

    private void next() {
        if (queue == null || queue.isEmpty()) {
            Log.d(TAG, "queue is empty, all done.");
            return;
        }

        AttachmentManager mgr = AttachmentManager.instance();
        currentItem = queue.remove();
        AttachmentManager.AttachmentStatus status = mgr.getAttachmentStatus(currentItem);
        // Each skipped item adds one nested call to next, so a long run of skipped items deepens
        // the stack by one frame per item.
        if (status == AttachmentManager.AttachmentStatus.IS_DOWNLOADING)
            // already downloading - take next item
            next();
        else if (status == AttachmentManager.AttachmentStatus.DOWNLOADED)
            // already downloaded - take next item
            next();
        else if (forbiddenToDownload(currentItem))
            next();
        else
            // start downloading
            mgr.start(currentItem);
    }

    /**
     * Reads the attachments setting. 0 blocks every item; 1 allows content.size up to 512000
     * (500*1024); 2 allows up to 1048576; any other value allows all. For example, a size of
     * 600000 is blocked under 1 but allowed under 2.
     */
    private boolean forbiddenToDownload(Attachment item) {
        if (item == null || item.content == null)
            return true;
        int setting = App.getPrefs().getSettingsAttachments();
        if (setting == 0)
            return true;
        if (setting == 1)
            return !(item.content.size <= 500 * 1024);
        if (setting == 2)
            return !(item.content.size <= 1024 * 1024);
        return false;
    }
}
