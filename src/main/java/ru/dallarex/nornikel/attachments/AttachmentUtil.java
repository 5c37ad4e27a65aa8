/*
 * Sorts file extensions into preview categories and opens a locally stored attachment in another
 * app. Extensions are compared exactly with List.contains, including the leading dot and letter
 * case. openAttachment finds the file with Utils.getLocalFile and wraps it in a FileProvider
 * content URI. It then grants access to every app that can view or email the file and shows a
 * chooser.
 */
package ru.dallarex.nornikel.attachments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.utils.Utils;

public class AttachmentUtil {

    private static final String TAG = AttachmentUtil.class.getSimpleName();

    public static final String TYPE_OFFICE = "office";

    public static final String TYPE_PDF = "pdf";

    public static final String TYPE_TIFF = "tiff";

    public static final String TYPE_IMAGE = "image";

    /**
     * Maps each TYPE_* constant to its extensions. Lookups are case-sensitive, so ".PDF" matches
     * no list.
     */
    public static final Map<String, List<String>> extensionsMap;
    static {
        extensionsMap = new HashMap<>();
        extensionsMap.put(TYPE_OFFICE, Arrays.asList(".doc", ".docx", ".xls", ".xlsx"));
        extensionsMap.put(TYPE_PDF, Collections.singletonList(".pdf"));
        extensionsMap.put(TYPE_TIFF, Arrays.asList(".tif", ".tiff"));
        extensionsMap.put(TYPE_IMAGE, Arrays.asList(".jpg", ".jpeg", ".png"));
    }


    /**
     * Check whether file with given extension can be opened in the app's preview mode
     * @param ext file extension, starting with dot
     * @return true if can
     */
    public static boolean canBePreviewed(@NonNull String ext) {
        // Returns true as soon as any category contains ext. For example, ".tif" is found in the
        // TIFF list, while ".txt" gives false after all four lists are checked.
        boolean result = false;
        for (Collection<String> c: extensionsMap.values()) {
            result = c.contains(ext);
            if (result)
                break;
        }

        return result;
    }

    /**
     * Check whether file with given extension is of given type (xls, image, etc)
     * @param type one of the AttachmentUtil.TYPE_* constants
     * @param ext file extension
     * @return flag
     */
    public static boolean isOfType(@NonNull String type, @NonNull String ext) {
        // For a type that is not a key, get returns null, and the method gives false.
        final List<String> extensions = extensionsMap.get(type);
        return extensions != null && extensions.contains(ext);
    }

    /**
     * Opens an attachment with preferred for its extension app
     */
    public static void openAttachment(Context context, @NonNull Attachment attachment) {
        try {
            // This authority must match a FileProvider declared by the app; otherwise
            // getUriForFile throws, and the catch below logs the failure.
            final String authority = "ru.dallarex.nornikel.debug.fileProvider";

            final File file = Utils.getLocalFile(attachment);
            final Uri URI = FileProvider.getUriForFile(context, authority, file);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(URI, attachment.content.mimeType);

            // The mailto: data limits this intent to email apps, and the file URI travels as
            // EXTRA_STREAM.
            final Intent sendByEmailIntent = new Intent(Intent.ACTION_SENDTO);
            sendByEmailIntent.putExtra(Intent.EXTRA_STREAM, URI);
            sendByEmailIntent.setType(attachment.content.mimeType);
            sendByEmailIntent.setData(Uri.parse("mailto:"));

            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> appsList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Apps that receive a content URI need an explicit grant, so each package that
            // resolves either intent gets read and write permission.
            for (ResolveInfo ri : appsList)
                context.grantUriPermission(ri.activityInfo.packageName, URI,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final List<ResolveInfo> mailsList = pm.queryIntentActivities(sendByEmailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : mailsList)
                context.grantUriPermission(ri.activityInfo.packageName, URI,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooser;
            // With no viewer installed, only email is offered. Otherwise the viewer chooser also
            // lists the email intent through EXTRA_INITIAL_INTENTS.
            if (appsList.size() == 0) {
                chooser = Intent.createChooser(sendByEmailIntent, null);
            } else {
                chooser = Intent.createChooser(intent, null);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ sendByEmailIntent });
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            // Any failure, such as a missing provider or no activity to start, is only logged; the
            // user sees nothing.
            Log.e(TAG, "Failed to open file + " + attachment.content.name, e);
        }
    }
}
