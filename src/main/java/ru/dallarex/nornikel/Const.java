/*
 * Gathers compile-time settings: the server host and ports, the network timeout, the database XML
 * name, the file folders, the file provider authority and the menu indices.
 */
package ru.dallarex.nornikel;

import java.io.File;

public class Const {
    public static final String BASE_URL = "api-dev.example";
    public static final String PROTOCOL = "https://";
    /**
     * Combines the protocol, the host and the same port as FILE_DOWNLOAD_PORT, so the two must be
     * changed together.
     */
    public static final String FILE_DOWNLOAD_URL = PROTOCOL + BASE_URL + ":8080";
    public static final int PORT = 11126;
    public static final int FILE_DOWNLOAD_PORT = 8080;

    public static final int TIMEOUT = 360000; // 6 минут
    public static final String XML_FILE_NAME = "nn_trans_1_1.xml";
    public static final boolean USE_SECURE_CONNECTION = true;

    public static final String ATTACHMENTS_FOLDER = "attachments" + File.separator;
    public static final String TMP_FOLDER = "tmp" + File.separator;

    /**
     * Derived from the application id, e.g. "ru.dallarex.nornikel.debug.fileProvider".
     */
    public static final String FILE_PROVIDER = BuildConfig.APPLICATION_ID + ".fileProvider";

    /**
     * Menu item indices 0 to 3.
     */
    public static final int MENU_TASKS = 0;
    public static final int MENU_TASKS_TO_SEND = 1;
    public static final int MENU_TASKS_ARCHIVED = 2;
    public static final int MENU_SETTINGS = 3;
}
