package ru.dallarex.nornikel.attachments;

import ae.javax.xml.bind.JAXBException;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Converts an attachment file to HTML for preview. Callers must handle both JAXBException and
 * IOException from convertToHtml, and init may throw any Exception.
 */
public interface ConvertationProcessor {

    /**
     * Convert the given source file to html and save to some folder
     * @param sourcePath source file path
     * @param targetPath target output folder
     * @param appContext app's context used to get Assets
     */
    String convertToHtml(
            @NonNull String sourcePath,
            @NonNull String targetPath,
            @NonNull Activity appContext)
            throws JAXBException, IOException;

    /**
     * Initialize the processor
     * @param licensePath path to the app's license file
     */
    void init(@NonNull String licensePath) throws Exception;
}
