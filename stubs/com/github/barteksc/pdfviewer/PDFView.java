// Stand-in for com.github.barteksc.pdfviewer.PDFView, a PDF renderer (no registry serves it).
// A plain view: load() takes the file and the view shows its name; no PDF is rendered.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private File file;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (file == null)
            return;
        String text = "PDF: " + file.getName();
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    /** Options for the file; the chained settings are accepted and load() shows the file. */
    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(View handle) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            invalidate();
        }
    }
}
