/*
 * Robolectric tests of attachment handling through the real main activity. A tap on a row that is
 * not yet downloaded starts a download, and a second tap on the downloaded row opens the preview
 * dialog, whose edit button hands the file to another app through a chooser. A sync test writes
 * sizes into the Content table and counts the files that land in the attachments folder under each
 * size setting. A third test writes Office, PDF, PNG and TIFF files straight to their local paths
 * and checks which view the preview dialog shows. Background work is awaited with waitFor, which
 * alternates real sleeps with idling the main looper, and snapshots are saved as PNGs under
 * target.
 */
package ru.dallarex.nornikel;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import ru.dallarex.nornikel.attachments.AttachmentManager;
import ru.dallarex.nornikel.custom.dialogs.ContentPreviewDialog;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Content;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attachments: download on the card, download of all by the size setting, previews, another app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class AttachmentsTest {

    /** Runs the main looper until the background work the condition waits for is done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 600 times with 50 ms sleeps, about 30 s in all. The sleep gives background
        // threads time to run, and TestSupport.idle(1) runs what they posted to the main looper,
        // so results posted back to the UI become visible to the condition.
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            TestSupport.idle(1);
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out"
        // instead of passing silently. Because the condition may run hundreds of times, it must be
        // free of side effects.
        assertTrue("timed out", done.call());
    }

    /** PNG of a dialog's window (TestSupport.png draws the activity's only). */
    static void png(Dialog dialog, String name) throws Exception {
        // The decor view is the dialog window's root, so the bitmap takes the window's laid-out
        // size; a window not yet measured (zero width or height) would make Bitmap.createBitmap
        // throw.
        View screen = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // because FileOutputStream does not create missing parent directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns the data last passed to loadDataWithBaseURL on the dialog's web_view, or null while
     * nothing has been loaded; the preview waits use a non-null result as their signal that
     * conversion to HTML has finished.
     */
    static String webHtml(Dialog dialog) {
        WebView web = (WebView) dialog.findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardDownloadsPreviewsAndOpensInAnotherApp() throws Exception {
        MainActivity activity = TestSupport.main();
        // Picks task id 1 from user 1001's tasks; if no task has that id, task stays null and is
        // passed to openTask as is.
        Task task = null;
        for (Task t : App.getDataManager().getTasks(1001))
            if (t.id == 1)
                task = t;
        Utils.openTask(task);
        TestSupport.idle(1);

        RecyclerView docs = (RecyclerView) activity.findViewById(R.id.recycler_docs);
        // The card of task 1 lists two documents, and child 0 is the row under test, whose title
        // and initial status are checked next.
        assertEquals(2, docs.getAdapter().getItemCount());
        final View row = docs.getChildAt(0);
        final TextView status = (TextView) row.findViewById(R.id.attachment_status);
        assertEquals("Письмо о поставке.docx", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.attachment_not_downloaded), status.getText().toString());

        // The first attachment of DOCUMENT container 100 is taken as the one behind row 0, which
        // lets the test ask the manager for its status and local path.
        final Attachment attachment = App.getDataManager().getAttachmentsByContainer(100, "DOCUMENT").get(0);
        row.performClick();
        // Checked right after the click with no idling, so the status must switch to
        // IS_DOWNLOADING synchronously inside the click handler.
        assertEquals(AttachmentManager.AttachmentStatus.IS_DOWNLOADING,
                AttachmentManager.instance().getAttachmentStatus(attachment));
        final File local = Utils.getLocalFile(attachment);
        final String downloaded = activity.getString(R.string.attachment_downloaded);
        final RecyclerView list = docs;
        // Each poll looks the row and its status view up afresh through list.getChildAt(0) instead
        // of using the captured status view, so a row rebound or recreated when the download
        // finishes is still read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return downloaded.equals(((TextView) list.getChildAt(0).findViewById(R.id.attachment_status))
                        .getText().toString());
            }
        });
        // Compares byte lengths with the bundled asset attach_1.docx, so a truncated or partial
        // download fails here.
        assertEquals(new File("src/main/assets/attach_1.docx").length(), local.length());

        // Скачанный .docx открывается в просмотре: HTML в web_view
        docs.getChildAt(0).performClick();
        // The second tap, now on a downloaded row, opens the preview, and the newest dialog known
        // to ShadowDialog is taken as that preview.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return webHtml(dialog) != null;
            }
        });
        assertTrue(webHtml(dialog).contains("О подготовке отчёта за квартал"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.web_view).getVisibility());
        // Once the HTML is in, the web view must be shown and the progress layer hidden, so a
        // preview stuck on its spinner fails.
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_indicator_layer).getVisibility());
        png(dialog, "preview-docx");

        // "Открыть в приложении": ACTION_VIEW через FileProvider, с выбором приложения
        Uri uri = FileProvider.getUriForFile(activity, "ru.dallarex.nornikel.debug.fileProvider", local);
        // Builds the same ACTION_VIEW intent, with the FileProvider URI and the attachment's MIME
        // type, that the edit button is expected to send.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, attachment.content.mimeType);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "Viewer";
        // Registers an activity that resolves this intent in the shadow package manager, so at
        // least one viewer exists when the edit button runs.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
        dialog.findViewById(R.id.edit_btn).performClick();
        // getNextStartedActivity returns the first intent the activity started that has not been
        // read yet; it must be a chooser wrapping the view intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(uri, sent.getData());
        // Opening the URI through the content resolver and matching its size to the local file
        // proves the provider maps that URI onto the downloaded file.
        assertEquals(local.length(), activity.getContentResolver().openFileDescriptor(uri, "r").getStatSize());
    }

    @Test
    public void syncDownloadsAllUpToTheSizeSetting() throws Exception {
        MainActivity activity = TestSupport.main();
        // Sizes are written straight into nn_1.db before any sync: exactly 500 KiB for content
        // 501, one byte over 500 KiB for 502 and one byte over 1 MiB for 503, so the size limits
        // are tested at their exact edges.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.self.getDatabasePath("nn_1.db").getPath(), null, 0);
        db.execSQL("UPDATE Content SET Size = ? WHERE Id = ?", new Object[]{500 * 1024, 501});
        db.execSQL("UPDATE Content SET Size = ? WHERE Id = ?", new Object[]{500 * 1024 + 1, 502});
        db.execSQL("UPDATE Content SET Size = ? WHERE Id = ?", new Object[]{1024 * 1024 + 1, 503});
        db.close();

        // Counts are cumulative, because files from one round stay in the folder for the next.
        // Setting 0 downloads nothing, setting 1 reaches nine of the eleven files, setting 2 adds
        // one and setting 3 adds the last, with the edge sizes above deciding which files are left
        // out.
        int[] expected = {0, 9, 10, 11}; // скачано файлов при настройке 0..3 (всего 11)
        for (int setting = 0; setting <= 3; setting++) {
            App.getPrefs().setSettingsAttachments(setting);
            activity.startSync(true); // ... TaskUpdate -> downloadAttachments()
            final int want = expected[setting];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits until both the count is reached and the sync has stopped; the count
                    // alone could be reached while the sync is still downloading more.
                    return downloadedCount() >= want && !App.getSyncManager().isStarted();
                }
            });
            // Extra idling lets any late download land before the exact check, so a setting that
            // downloads too many files fails instead of slipping through.
            TestSupport.idle(5);
            assertEquals("setting " + setting, want, downloadedCount());
        }
        // After the last round, the first attachment of REPORT container 322 must be on disk as
        // well.
        Attachment big = App.getDataManager().getAttachmentsByContainer(322, "REPORT").get(0);
        assertTrue(Utils.getLocalFile(big).exists());
    }

    static int downloadedCount() {
        // Lists the attachments folder under the app's files directory; listFiles returns null
        // while the folder does not exist, which counts as zero. Every entry is counted,
        // subdirectories included.
        File[] files = new File(App.self.getFilesDir(), "attachments").listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * Builds an attachment in memory only, never saved to the database. contentId and content.id
     * share the same id, so Utils.getLocalFile gives each test file its own path.
     */
    static Attachment file(long id, String ext, String mime) {
        Attachment a = new Attachment();
        a.contentId = id;
        a.content = new Content();
        a.content.id = id;
        a.content.name = "test" + ext;
        a.content.extension = ext;
        a.content.mimeType = mime;
        return a;
    }

    /**
     * Opens the preview dialog directly, without any card, and idles once so that work posted
     * during show runs before the caller inspects the dialog.
     */
    static Dialog preview(MainActivity activity, Attachment a) throws Exception {
        new ContentPreviewDialog(activity, a).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.idle(1);
        return dialog;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewsOfficePdfImageAndTiff() throws Exception {
        final MainActivity activity = TestSupport.main();
        // HSSFWorkbook writes the binary .xls format and XSSFWorkbook writes .xlsx, so indexes 0
        // and 1 cover both spreadsheet formats.
        Workbook[] books = {new HSSFWorkbook(), new XSSFWorkbook()};
        String[] exts = {".xls", ".xlsx", ".doc"};
        String[] mimes = {"application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/msword"};
        String[] texts = {"Ячейка0", "Ячейка1", "Служебная записка"}; // memo.doc: a Word 97 file
        // Items 0 and 1 write a workbook whose cell A1 on sheet "Лист"+i holds texts[i]; item 2
        // copies the memo.doc test resource. Each preview must then contain its text.
        for (int i = 0; i < 3; i++) {
            Attachment a = file(900 + i, exts[i], mimes[i]);
            // The attachments folder may not exist yet, and FileOutputStream would fail without
            // it.
            Utils.getLocalFile(a).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(Utils.getLocalFile(a))) {
                if (i < 2) {
                    books[i].createSheet("Лист" + i).createRow(0).createCell(0).setCellValue(texts[i]);
                    books[i].write(out);
                } else {
                    out.write(org.apache.commons.io.IOUtils.toByteArray(getClass().getResourceAsStream("/memo.doc")));
                }
            }
            final Dialog dialog = preview(activity, a);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return webHtml(dialog) != null;
                }
            });
            // The HTML itself is the failure message, so a missing text shows what the preview
            // actually produced.
            assertTrue(webHtml(dialog), webHtml(dialog).contains(texts[i]));
            // Closing through back_btn keeps the next round's getLatestDialog from finding this
            // dialog.
            dialog.findViewById(R.id.back_btn).performClick();
            assertFalse(dialog.isShowing());
        }

        Attachment pdf = file(910, ".pdf", "application/pdf");
        // Only a minimal header and end marker are written; the test checks that the PDF view is
        // shown and the spinner hidden, not the rendered pages.
        write(pdf, "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        Dialog dialog = preview(activity, pdf);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pdf_view).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_indicator_layer).getVisibility());

        // Картинка; без MIME-типа просмотр выбирается по расширению
        Attachment png = file(911, ".png", null);
        // A 200×120 image with a filled rectangle, used for both the PNG and the first TIFF page.
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(20, 20, 160, 80);
        ImageIO.write(image, "png", Utils.getLocalFile(png));
        dialog = preview(activity, png);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
        assertEquals(View.VISIBLE, imageView.getVisibility());
        assertNotNull(imageView.getDrawable());

        // TIFF из двух страниц: по ImageView на страницу
        Attachment tiff = file(912, ".tif", "image/tiff");
        // Throws NoSuchElementException when ImageIO has no TIFF writer, failing the test before
        // any preview is opened.
        javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(Utils.getLocalFile(tiff))) {
            writer.setOutput(out);
            // Writing in sequence makes each writeToSequence call a separate page: the 200×120
            // image, then a 2×5 image.
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new javax.imageio.IIOImage(image, null, null), null);
            writer.writeToSequence(new javax.imageio.IIOImage(new BufferedImage(2, 5, BufferedImage.TYPE_INT_RGB), null, null), null);
            writer.endWriteSequence();
        }
        dialog = preview(activity, tiff);
        LinearLayout pages = (LinearLayout) dialog.findViewById(R.id.tiff_view);
        // One child view per page, so two pages give two children.
        assertEquals(2, pages.getChildCount());
        png(dialog, "preview-tiff");
    }

    /**
     * Creates the attachments folder if needed, then writes the bytes to the attachment's local
     * path, replacing any earlier file.
     */
    static void write(Attachment a, byte[] bytes) throws Exception {
        Utils.getLocalFile(a).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(Utils.getLocalFile(a))) {
            out.write(bytes);
        }
    }
}
