/*
 * Converts a .docx file to an HTML string. init stores the source file, which convertToHtml opens
 * as an XWPFDocument and passes to XHTMLConverter. Images are extracted into the folder named by
 * the path of the targetPath URL, and the URI resolver builds their links from targetPath.
 */
package ru.dallarex.nornikel.attachments;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

import ae.javax.xml.bind.JAXBException;
import fr.opensagres.poi.xwpf.converter.core.BasicURIResolver;
import fr.opensagres.poi.xwpf.converter.core.FileImageExtractor;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;

/**
 * .docx в HTML через XHTML-конвертер XDocReport. Картинки пишутся в папку targetPath (URL папки),
 * ссылки в HTML указывают туда же.
 */
public class DocXProcessor implements ConvertationProcessor {

    private File source;

    @Override
    public void init(@NonNull String filePath) throws Exception {
        source = new File(filePath);
    }

    @Override
    public String convertToHtml(@NonNull String sourcePath, @NonNull String targetPath, @NonNull Activity appContext)
            throws JAXBException, IOException {
        File imgDir = new File(new URL(targetPath).getPath());
        InputStream in = new FileInputStream(source);
        try {
            XWPFDocument document = new XWPFDocument(in);
            // часть стилей в .docx необязательна, а конвертеру она нужна: добавляем пустую
            if (document.getStyles() == null) {
                document.createStyles();
                // The document with its new styles part is written to memory and reopened, so the
                // converter works on a document parsed with that part present; the original file
                // stream stays open until finally.
                ByteArrayOutputStream copy = new ByteArrayOutputStream();
                document.write(copy);
                document = new XWPFDocument(new ByteArrayInputStream(copy.toByteArray()));
            }
            XHTMLOptions options = XHTMLOptions.create();
            options.setExtractor(new FileImageExtractor(imgDir));
            options.URIResolver(new BasicURIResolver(targetPath));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XHTMLConverter.getInstance().convert(document, out, options);
            // Converter output bytes are decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            // The source stream is closed on success and failure alike.
            in.close();
        }
    }
}
