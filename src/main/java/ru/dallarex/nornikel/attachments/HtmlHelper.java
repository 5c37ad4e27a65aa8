package ru.dallarex.nornikel.attachments;

import java.util.Formatter;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Writes color rules for a spreadsheet cell style into a Formatter.
 */
public interface HtmlHelper {

    /**
     * Set cell color
     * @param cellStyle source cellStyle
     * @param formatter formatter builder
     */
    void colorStyles(CellStyle cellStyle, Formatter formatter);
}
