/*
 * Shows a full-screen, transparent alert dialog that previews an attachment's local file. The
 * viewer is chosen by MIME type, and by extension when the MIME type is empty. show builds the
 * dialog, inflates the tablet or phone layout into its content frame, and wires back (dismiss) and
 * edit (open the attachment elsewhere). It then schedules previewAttachment 500 ms later. Office
 * files are converted to HTML on an AsyncTask and loaded into a WebView; PDF, JPEG/PNG and TIFF go
 * straight to their own views. The progress layer stays visible until a viewer is shown or the
 * preview is abandoned.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.attachments.AttachmentUtil;
import ru.dallarex.nornikel.attachments.ConvertationProcessor;
import ru.dallarex.nornikel.attachments.DocOldFormatProcessor;
import ru.dallarex.nornikel.attachments.DocXProcessor;
import ru.dallarex.nornikel.attachments.SpreadsheetProcessor;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Content;
import ru.dallarex.nornikel.utils.Utils;

public class ContentPreviewDialog {

    private static final String TAG = ContentPreviewDialog.class.getSimpleName();

    private Context context;
    private Attachment attachment;
    /**
     * Set in show; every preview path hides it, so those methods work only after show has run.
     */
    private View progressIndicatorLayer;
    /**
     * Assigned only in previewOfficeFile and read in showConvertedHtml once conversion finishes.
     */
    private WebView webView;

    public ContentPreviewDialog(Context context, Attachment attachment) {
        this.context = context;
        this.attachment = attachment;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alert = builder.create();
        Window window = alert.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Fullscreen and the transparent background are set before show so the first layout
        // already uses them.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        alert.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The current attributes are copied first, so only the width changes and the other window
        // settings stay.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The content frame is looked up after show, and the inflated layout is added into it by
        // hand.
        FrameLayout frame = (FrameLayout) alert.findViewById(android.R.id.content);
        final View view = inflater.inflate(Utils.isTablet() ? R.layout.content_preview_dialog_tab :R.layout.content_preview_dialog,
                frame, false);
        frame.addView(view);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(attachment.content.name);

        progressIndicatorLayer = view.findViewById(R.id.progress_indicator_layer);
        ProgressBar progressIndicator = (ProgressBar) view.findViewById(R.id.progress_indicator);
        progressIndicator.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.color_purple_main),
                PorterDuff.Mode.MULTIPLY);

        View backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        View editBtn = view.findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the attachment through AttachmentUtil while this dialog stays open.
                AttachmentUtil.openAttachment(context, attachment);
            }
        });

        // The preview is posted through the view, so it runs on the main thread 500 ms after the
        // dialog and its progress layer appear.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewAttachment(view, attachment);
            }
        }, 500);
    }

    private void previewAttachment(View view, Attachment attachment) {
        Content content = attachment.content;
        // defaultString turns a null MIME type into an empty string, so the switch falls to
        // default instead of failing.
        switch (StringUtils.defaultString(content.mimeType)) {
            case "application/vnd.ms-excel":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/excel":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case "application/msword":
                previewOfficeFile(view, attachment);
                break;
            case "application/pdf":
                previewPdf(view, attachment);
                break;
            case "image/jpeg":
            case "image/png":
                previewImage(view, attachment);
                break;
            case "image/tiff":
                previewTiff(view, attachment);
                break;
            default:
                Log.w(TAG, "Unknown MIME-type: [" + content.mimeType + "]");
                // The extension fallback is tried only when the MIME type is empty. TIFF is tested
                // before the general image check, and a non-empty unknown type skips straight to
                // hiding the progress layer.
                if(StringUtils.isEmpty(content.mimeType) && content.extension != null) {
                    String ext = content.extension.toLowerCase();
                    if(AttachmentUtil.isOfType("tiff", ext)) {
                        previewTiff(view, attachment);
                        break;
                    } else if(AttachmentUtil.isOfType("image", ext)) {
                        previewImage(view, attachment);
                        break;
                    }
                }
                // Reached when no viewer matched: the progress layer is hidden and the dialog
                // stays empty apart from its title bar.
                progressIndicatorLayer.setVisibility(View.GONE);
                break;
        }
    }


    private void previewOfficeFile(View view, Attachment a) {
        // The extensions compared include the leading dot. A null extension throws here. An
        // unknown one hides the progress layer and returns.
        String ext = a.content.extension.toLowerCase();
        ConvertationProcessor processor;
        switch(ext) {
            case ".doc":
                processor = new DocOldFormatProcessor();
                break;
            case ".docx":
                processor = new DocXProcessor();
                break;
            case ".xls":
            case ".xlsx":
                processor = new SpreadsheetProcessor();
                break;
            default:
                Log.w(TAG, "unknown file extension: " + ext);
                progressIndicatorLayer.setVisibility(View.GONE);
                return;
        }

        webView = (WebView) view.findViewById(R.id.web_view);
        // The web view stays hidden behind the progress layer until the HTML is ready.
        webView.setVisibility(View.GONE);
        progressIndicatorLayer.setVisibility(View.VISIBLE);
        try {
            File f = Utils.getLocalFile(a);
            // The processor is initialized on the main thread. A failure here, or in finding the
            // local file, hides the progress layer and no task starts.
            processor.init(f.getAbsolutePath());
            ConvertToHtmlTask task = new ConvertToHtmlTask();
            // The conversion runs off the main thread; its result reaches showConvertedHtml
            // through onPostExecute.
            task.execute(processor);
        } catch (Exception e) {
            e.printStackTrace();
            progressIndicatorLayer.setVisibility(View.GONE);
        }

    }

    /**
     * A failed conversion arrives as null and is passed on unchanged; the web view is still shown
     * and progress hidden.
     */
    private void showConvertedHtml(String html) {
        webView.setVisibility(View.VISIBLE);
        progressIndicatorLayer.setVisibility(View.GONE);
        try {
            File imgDir = context.getDir("images", Context.MODE_PRIVATE);
            // The base URL is the app's private images directory, the same one handed to the
            // converter, so image references in the HTML resolve against it.
            String baseURL = imgDir.toURL().toString();

            webView.loadDataWithBaseURL(baseURL, html, "text/html", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ConvertToHtmlTask extends AsyncTask<ConvertationProcessor, Integer, String> {

        @Override
        protected String doInBackground(ConvertationProcessor... params) {
            ConvertationProcessor p = params[0];
            // A missing processor gives a null result instead of an exception.
            if(p == null) {
                return null;
            }
            String html = null;
            try {
                File imgDir = context.getDir("images", Context.MODE_PRIVATE);
                String baseURL = imgDir.toURL().toString();

                // Conversion exceptions are logged and yield null, which onPostExecute still
                // forwards.
                html = p.convertToHtml("images", baseURL, Utils.getCurrentActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return html;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            showConvertedHtml(s);
        }
    }


    private void previewTiff(View view, Attachment attachment) {
        // The progress layer is hidden before decoding, and every page is decoded here on the main
        // thread.
        view.findViewById(R.id.tiff_view_scroller).setVisibility(View.VISIBLE);
        progressIndicatorLayer.setVisibility(View.GONE);
        LinearLayout tiffView = (LinearLayout) view.findViewById(R.id.tiff_view);
        tiffView.removeAllViews();

        File tiff = Utils.getLocalFile(attachment);

        TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();

        // A bounds-only pass reads outDirectoryCount, the number of pages, without decoding
        // pixels.
        options.inJustDecodeBounds = true;
        TiffBitmapFactory.decodeFile(tiff, options);
        int dirCount = options.outDirectoryCount;

        for (int i = 0; i < dirCount; i++) {
            options.inDirectoryNumber = i;
            TiffBitmapFactory.decodeFile(tiff, options);
            int dirInd = options.outCurDirectoryNumber;
            int width = options.outWidth;
            int height = options.outHeight;

            // Decode full image pages
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Memory limit for decoding
            options.inAvailableMemory = 10 * 1024 * 1024;

            Bitmap b = TiffBitmapFactory.decodeFile(tiff, options);
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(b);
            // One ImageView per page is added in page order, and the old pages were cleared above.
            tiffView.addView(imageView);
        }
    }

    private void previewPdf(View view, Attachment attachment) {
        PDFView pdfView = (PDFView) view.findViewById(R.id.pdf_view);
        pdfView.setVisibility(View.VISIBLE);
        progressIndicatorLayer.setVisibility(View.GONE);

        File pdf = Utils.getLocalFile(attachment);
        // The PDF opens at page 0 with vertical scrolling, swipe and double tap on, and annotation
        // rendering off.
        pdfView.fromFile(pdf)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .load();
    }

    private void previewImage(View view, Attachment attachment) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        // If the file cannot be resolved or shown, the error is logged, but the image view is
        // still made visible and progress hidden.
        try {
            File img = Utils.getLocalFile(attachment);
            Uri uri = Uri.fromFile(img);
            imageView.setImageURI(uri);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to show image: " + attachment.content.toString(), ex);
        }
        imageView.setVisibility(View.VISIBLE);
        progressIndicatorLayer.setVisibility(View.GONE);
    }


}
