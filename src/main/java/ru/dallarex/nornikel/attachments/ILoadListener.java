package ru.dallarex.nornikel.attachments;

/**
 * Callbacks from AttachmentManager, delivered on the main thread; contentId is the id the manager
 * tracks.
 */
public interface ILoadListener {

    /**
     * Fired when loading progress changed
     * @param percentComplete progress value
     * @param contentId unique content id
     */
    void onProgress(int percentComplete, long contentId);

    /**
     * Fired upon successful (or not) complete
     * @param result flag indicating whether operation finished successfully
     * @param contentId unique content id
     */
    void onComplete(boolean result, long contentId);
}
