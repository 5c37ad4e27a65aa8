/*
 * Renders every sheet of an .xls or .xlsx workbook as an HTML table within one page. convertToHtml
 * opens the file stored by init, picks the colour helper by workbook class, and walks sheets, rows
 * and cells, writing each cell's displayed text and any fill and font colour as an inline style.
 * Both helpers turn colours into hex strings and pass them to writeColors, which decides which CSS
 * properties are written.
 */
package ru.dallarex.nornikel.attachments;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

import ae.javax.xml.bind.JAXBException;

/**
 * .xls и .xlsx в HTML: каждый лист таблицей, цвета ячеек задаёт HtmlHelper своего формата.
 */
public class SpreadsheetProcessor implements ConvertationProcessor {

    private File source;

    @Override
    public void init(@NonNull String filePath) throws Exception {
        source = new File(filePath);
    }

    @Override
    public String convertToHtml(@NonNull String sourcePath, @NonNull String targetPath, @NonNull Activity appContext)
            throws JAXBException, IOException {
        // Opened with no password and read-only, so the source file is not changed; the workbook
        // is closed in finally.
        Workbook workbook = WorkbookFactory.create(source, null, true);
        try {
            // HSSF books need the book itself for the palette and fonts; any other workbook is
            // handled as XSSF.
            HtmlHelper helper = workbook instanceof HSSFWorkbook
                    ? new HSSFHtmlHelper((HSSFWorkbook) workbook) : new XSSFHtmlHelper();
            DataFormatter dataFormatter = new DataFormatter();
            // With the evaluator, formula cells show their computed value formatted as in the
            // sheet rather than the formula text.
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();

            Formatter out = new Formatter(new StringBuilder());
            out.format("<html><head><meta charset=\"UTF-8\"/><style>table{border-collapse:collapse}"
                    + "td{border:1px solid #cccccc;padding:2px 4px}</style></head><body>%n");
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet sheet = workbook.getSheetAt(i);
                // Sheet names and cell text go in as %s arguments and are HTML-encoded, so a % or
                // < in the data is read neither as a format code nor as markup.
                out.format("<h3>%s</h3>%n<table>%n", TextUtils.htmlEncode(sheet.getSheetName()));
                // A row missing between the first and last still writes an empty tr, keeping the
                // row layout.
                for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                    Row row = sheet.getRow(r);
                    out.format("<tr>");
                    if (row != null) {
                        // getLastCellNum is one past the last cell index, and -1 for a row with no
                        // cells, in which case no td is written.
                        for (int c = 0; c < row.getLastCellNum(); c++) {
                            Cell cell = row.getCell(c);
                            out.format("<td style=\"");
                            // A missing cell gets an empty style attribute and empty text.
                            if (cell != null)
                                helper.colorStyles(cell.getCellStyle(), out);
                            String value = cell == null ? "" : dataFormatter.formatCellValue(cell, evaluator);
                            out.format("\">%s</td>", TextUtils.htmlEncode(value));
                        }
                    }
                    out.format("</tr>%n");
                }
                out.format("</table>%n");
            }
            out.format("</body></html>");
            return out.toString();
        } finally {
            workbook.close();
        }
    }

    /**
     * Цвет фона (только при сплошной заливке) и цвет шрифта.
     */
    private static void writeColors(Formatter out, CellStyle style, String fill, String font) {
        // Background is written only for a solid pattern, where the foreground colour fills the
        // cell, and other patterns write none; e.g. fill "#ff0000" with a solid pattern and a null
        // font gives background-color:#ff0000;.
        if (fill != null && style.getFillPattern() == FillPatternType.SOLID_FOREGROUND)
            out.format("background-color:%s;", fill);
        if (font != null)
            out.format("color:%s;", font);
    }

    /** .xls: цвета по индексу из палитры книги */
    private static class HSSFHtmlHelper implements HtmlHelper {
        private final HSSFWorkbook workbook;
        private final HSSFPalette palette;

        HSSFHtmlHelper(HSSFWorkbook workbook) {
            this.workbook = workbook;
            this.palette = workbook.getCustomPalette();
        }

        @Override
        public void colorStyles(CellStyle cellStyle, Formatter formatter) {
            HSSFCellStyle style = (HSSFCellStyle) cellStyle;
            writeColors(formatter, style,
                    hex(style.getFillForegroundColor(), HSSFColor.HSSFColorPredefined.AUTOMATIC.getIndex()),
                    hex(style.getFont(workbook).getColor(), HSSFColor.HSSFColorPredefined.AUTOMATIC.getIndex()));
        }

        private String hex(short index, short automatic) {
            HSSFColor color = palette.getColor(index);
            // The automatic index and indices with no palette entry give null, so no CSS property
            // is written.
            if (index == automatic || color == null)
                return null;
            short[] rgb = color.getTriplet();
            // Triplet values are 0-255, e.g. {255, 128, 0} becomes #ff8000.
            return String.format("#%02x%02x%02x", rgb[0], rgb[1], rgb[2]);
        }
    }

    /** .xlsx: цвета прямо из стиля */
    private static class XSSFHtmlHelper implements HtmlHelper {
        @Override
        public void colorStyles(CellStyle cellStyle, Formatter formatter) {
            XSSFCellStyle style = (XSSFCellStyle) cellStyle;
            writeColors(formatter, style, hex(style.getFillForegroundXSSFColor()), hex(style.getFont().getXSSFColor()));
        }

        private String hex(XSSFColor color) {
            // Automatic or absent colours, and colours without RGB bytes, write nothing.
            if (color == null || color.isAuto())
                return null;
            byte[] rgb = color.getRGB();
            if (rgb == null)
                return null;
            // Java bytes are signed, so & 0xff maps e.g. -1 to 255, giving ff rather than a
            // negative value.
            return String.format("#%02x%02x%02x", rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
        }
    }
}
