/*
 * Turns a legacy binary Word document into an HTML string. init stores the source file and must
 * run before convertToHtml, which parses that file with HWPFDocument, renders it into a DOM
 * through WordToHtmlConverter and serializes the DOM as HTML. Embedded pictures are written to the
 * folder that targetPath points to, and the HTML refers to them by file URI.
 */
package ru.dallarex.nornikel.attachments;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.PicturesManager;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.util.XMLHelper;

import ae.javax.xml.bind.JAXBException;

/**
 * Старый .doc в HTML через HWPF (poi-scratchpad). Картинки пишутся в папку targetPath (URL папки).
 */
public class DocOldFormatProcessor implements ConvertationProcessor {

    private File source;

    @Override
    public void init(@NonNull String filePath) throws Exception {
        source = new File(filePath);
    }

    @Override
    public String convertToHtml(@NonNull String sourcePath, @NonNull final String targetPath, @NonNull Activity appContext)
            throws JAXBException, IOException {
        // targetPath is a URL, so only its path part names the picture folder, e.g. "file:/a/img"
        // gives /a/img; a malformed URL throws MalformedURLException, which is an IOException.
        final File imgDir = new File(new URL(targetPath).getPath());
        InputStream in = new FileInputStream(source);
        try {
            HWPFDocument document = new HWPFDocument(in);
            WordToHtmlConverter converter = new WordToHtmlConverter(XMLHelper.newDocumentBuilder().newDocument());
            converter.setPicturesManager(new PicturesManager() {
                @Override
                public String savePicture(byte[] content, PictureType type, String suggestedName, float widthInches, float heightInches) {
                    // Each picture is saved under the converter's suggested name, overwriting any
                    // file of that name.
                    File f = new File(imgDir, suggestedName);
                    try {
                        FileOutputStream out = new FileOutputStream(f);
                        out.write(content);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The returned URI becomes the picture reference in the HTML; it is returned
                    // even if writing failed and only a stack trace was printed.
                    return f.toURI().toString();
                }
            });
            converter.processDocument(document);

            StringWriter writer = new StringWriter();
            Transformer transformer = XMLHelper.newTransformer();
            // HTML output method and UTF-8 encoding are set before the DOM is serialized into the
            // StringWriter.
            transformer.setOutputProperty(OutputKeys.METHOD, "html");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(converter.getDocument()), new StreamResult(writer));
            return writer.toString();
        } catch (IOException e) {
            // IOExceptions pass through unchanged and other failures from parsing or transforming
            // are wrapped, so callers see only the declared exception types.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            // The input stream is closed on every path, including failures.
            in.close();
        }
    }
}
