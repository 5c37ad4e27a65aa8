/*
 * Tracks which attachments are being loaded, and runs one background AsyncTask per request. Each
 * task writes the file into a temporary folder and then copies it to the attachment's local path.
 * start puts the content id into a shared set. getAttachmentStatus checks that set before it
 * checks whether the local file exists. When a task finishes, onPostExecute calls
 * dispatchComplete, which removes the id and notifies every registered ILoadListener. AsyncTask
 * runs onPostExecute and onProgressUpdate on the main thread, so listeners are called there.
 */
package ru.dallarex.nornikel.attachments;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Content;
import ru.dallarex.nornikel.db.models.LogModel;
import ru.dallarex.nornikel.db.models.Login;
import ru.dallarex.nornikel.utils.Utils;

public class AttachmentManager {
    private static final String TAG = AttachmentManager.class.getSimpleName();

    private static AttachmentManager instance;

    /**
     * Content ids whose load has been started but has not completed yet. Two starts for the same
     * id leave a single entry, so the first completion clears it.
     */
    private Set<Long> contentIds = new HashSet<>();

    public enum AttachmentStatus {
        NOT_DOWNLOADED,
        IS_DOWNLOADING,
        DOWNLOADED
    }

    /**
     * Because this is a set, registering the same listener twice has no extra effect.
     */
    private Set<ILoadListener> listeners = new HashSet<>();

    private AttachmentManager() {}

    /**
     * Creates the shared instance on the first call; there is no lock around the null check.
     */
    public static AttachmentManager instance() {
        if (instance == null)
            instance = new AttachmentManager();
        return instance;
    }

    public void registerListener(@Nullable ILoadListener listener) {
        if (listener != null)
            this.listeners.add(listener);
    }

    public void unregisterListener(@Nullable ILoadListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /**
     * The id is recorded before the task is queued, so a status query made right after this call
     * already gets IS_DOWNLOADING. The method always returns true, and attachment must not be null
     * because its contentId is read here.
     */
    public boolean start(final Attachment attachment) {
        contentIds.add(attachment.contentId);
        new FakeAttachmentLoader().execute(attachment);
        return true;
    }

    public boolean hasItem(final Attachment attachment) {
        return contentIds.contains(attachment.contentId);
    }

    @NonNull
    public AttachmentStatus getAttachmentStatus(final Attachment attachment) {
        // The in-progress check comes first because copyFile writes the destination before the
        // task completes; the existence test alone could report DOWNLOADED for a partly copied
        // file.
        if (hasItem(attachment))
            return AttachmentStatus.IS_DOWNLOADING;

        File file = Utils.getLocalFile(attachment);
        return file.exists() ? AttachmentStatus.DOWNLOADED : AttachmentStatus.NOT_DOWNLOADED;
    }

    /**
     * The id is removed before listeners run, so a listener that queries status inside onComplete
     * sees DOWNLOADED or NOT_DOWNLOADED rather than IS_DOWNLOADING.
     */
    private void dispatchComplete(boolean result, long contentId) {
        contentIds.remove(contentId);
        if (!listeners.isEmpty()) {
            for (ILoadListener l : listeners) {
                l.onComplete(result, contentId);
            }
        }
    }

    /**
     * Joins the app files directory, Const.TMP_FOLDER and the name as plain strings. It then
     * compares the canonical parent of prefix plus "_" (where a file placed directly after the
     * prefix would sit) with the canonical parent of the requested file. For example,
     * "report.docx" has the same parent and is accepted, while "../report.docx" or "a/report.docx"
     * resolves elsewhere and throws IOException.
     */
    private static File tmpFileFor(String name) throws IOException {
        String prefix = App.self.getFilesDir().getAbsolutePath() + File.separator + Const.TMP_FOLDER;
        File file = new File(prefix + name);
        File folder = new File(prefix + "_").getCanonicalFile().getParentFile();
        if (folder == null || !folder.equals(file.getCanonicalFile().getParentFile()))
            throw new IOException("Invalid attachment name: " + name);
        return file;
    }

    /**
     * Runs on the main thread from onProgressUpdate and passes the value unchanged to each
     * listener.
     */
    private void dispatchProgress(int value, long contentId) {
        if (!listeners.isEmpty()) {
            for (ILoadListener l : listeners) {
                l.onProgress(value, contentId);
            }
        }
    }

    /**
     * Loader that copies a bundled asset file instead of downloading from the server
     */
    private class FakeAttachmentLoader extends AsyncTask<Object, Integer, Boolean> {
        private static final int BUFFER_SIZE = 8192;

        /**
         * Kept so that onPostExecute and onProgressUpdate can report this task's content id.
         */
        private Attachment attachment;

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // The first parameter must be an Attachment; a wrong type or an empty array ends
                // the task with false.
                attachment = (Attachment)params[0];
            } catch (Exception ex) {
                Log.e(TAG, "Failed to parse arguments", ex);
                return false;
            }

            Content content = attachment.content;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            boolean result = false;
            try {
                final String LOG_TAG = "file.download.start";
                Utils.writeLog(LOG_TAG, LogModel.LogType.DEBUG, attachment.content.toString());

                URL url = new URL("https://files.example:8080" + content.uri);

                String fname;
                // Picks one of two bundled asset files by the content id; every id except the one
                // tested here gets the second file.
                if (attachment.content.id == 12615868L)
                    fname = "attach_1.docx";
                else
                    fname = "attach_2.docx";
                // If the asset is missing, open throws, and the catch block logs the failure and
                // returns false.
                inputStream = App.self.getAssets().open(fname);
                {
                    // The temporary file is named after content.name and checked by tmpFileFor, so
                    // a name that escapes the folder fails the whole task.
                    File tmpFile = tmpFileFor(content.name);
                    if (!tmpFile.exists())
                        tmpFile.createNewFile();
                    // FileOutputStream truncates the file, so a leftover temporary file with the
                    // same name is overwritten rather than appended to.
                    outputStream = new FileOutputStream(tmpFile);
                    byte[] bytes = new byte[BUFFER_SIZE];
                    int read = 0;
                    // read returns -1 at end of stream, and only the bytes actually read are
                    // written, so the last partial buffer is copied exactly.
                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                    }
                    // Both streams are closed before copying so that every byte is in the
                    // temporary file; the finally block closes them again.
                    inputStream.close();
                    outputStream.close();
                    File destFile = Utils.getLocalFile(attachment);
                    // The destination comes from Utils.getLocalFile, the same path
                    // getAttachmentStatus checks. The temporary copy is deleted only after the
                    // copy succeeds.
                    FileUtils.copyFile(tmpFile, destFile);
                    tmpFile.delete();
                    result = true;
                    Utils.writeLog("file.download.success", LogModel.LogType.DEBUG,
                            "ContentId: " + attachment.contentId);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to download attachment", ex);
                result = false;
                Utils.writeLog("file.download.fail", LogModel.LogType.DEBUG,
                        "ContentId: " + attachment.contentId + " | ERROR:" + ex.getMessage());
            } finally {
                // Each stream is closed if it was opened; an error while closing is logged and
                // does not change result.
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to close some streams", ex);
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground and passes its result to
            // dispatchComplete, which clears the in-progress id.
            dispatchComplete(result, attachment.contentId);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Ignores empty progress calls so that values[0] is never read from an empty array.
            if (values == null || values.length < 1)
                return;
            dispatchProgress(values[0], attachment.contentId);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Old attachment loader, not in use
     */
    private class AttachmentLoader extends AsyncTask<Object, Integer, Boolean> {

        private static final int BUFFER_SIZE = 8192;

        private Attachment attachment;

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                attachment = (Attachment)params[0];
            } catch (Exception ex) {
                Log.e(TAG, "Failed to parse arguments", ex);
                return false;
            }

            Content content = attachment.content;

            boolean result;
            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                final String LOG_TAG = "file.download.start";
                Utils.writeLog(LOG_TAG, LogModel.LogType.DEBUG, attachment.content.toString());
                URL url = new URL("https://files.example:8080" + content.uri);
                // Sends the stored session id in a Basic Authorization header.
                connection = (HttpURLConnection) url.openConnection();
                Login login = App.getDataManager().getLogin();
                String basicAuth = "Basic " + login.getSessionId();
                connection.addRequestProperty("Authorization", basicAuth);

                int responseCode = connection.getResponseCode();
                // The file is written only for HTTP 200; any other code is logged and the task
                // returns false.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();

                    File tmpFile = tmpFileFor(content.name);
                    if (!tmpFile.exists())
                        tmpFile.createNewFile();
                    fos = new FileOutputStream(tmpFile);
                    byte[] bytes = new byte[BUFFER_SIZE];
                    int read = 0;
                    while ((read = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, read);
                    }

                    is.close();
                    fos.close();
                    File destFile = Utils.getLocalFile(attachment);
                    FileUtils.copyFile(tmpFile, destFile);
                    tmpFile.delete();

                    result = true;
                } else {
                    Log.i(TAG, "Failed to open connection, response code = " + responseCode);
                    result = false;
                }
                Utils.writeLog("file.download.success", LogModel.LogType.DEBUG,
                        "ContentId: " + attachment.contentId + " | Response: " + connection.getResponseMessage());
            } catch (Exception ex) {
                Log.e(TAG, "Failed to download attachment", ex);
                result = false;
                Utils.writeLog("file.download.fail", LogModel.LogType.DEBUG,
                        "ContentId: " + attachment.contentId + " | ERROR:" + ex.getMessage());
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                    // Disconnects after the streams are closed, whatever the outcome.
                    if (connection != null)
                        connection.disconnect();
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to close some streams", ex);
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dispatchComplete(result, attachment.contentId);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values == null || values.length < 1)
                return;
            dispatchProgress(values[0], attachment.contentId);
            super.onProgressUpdate(values);
        }
    }


}
