/*
 * Turns a table-like model of generic type T into rows of strings and writes them either as an
 * Excel workbook or as delimited text, depending on the file extension. export builds one header
 * row from the column names, then asks exportToRows for the output rows of each model row; by
 * default that is a single row of cell strings taken from getValueAt. Cells containing newlines
 * are flattened to spaces, and _foundNewlines records this so callers can check
 * foundNewlinesDuringExport afterwards. The template, target sheet and sheet name fields only
 * affect the Excel path and must be set before export.
 */
package com.drarator.aurora.ui.view.table;

import au.com.bytecode.opencsv.CSVWriter;

import com.drarator.aurora.filing.excel.TextToExcelConverter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * AbstractTableExporter.
 * 
 */
public abstract class AbstractTableExporter<T> {

    protected static final char NEWLINE_CHARACTER = '\n';

    /**
     * Reset at the start of each export and set by handleNewlines, so it reflects only the most
     * recent export.
     */
    protected boolean _foundNewlines;

    protected RowFilterer<T> _rowFilterer = null;
    protected String _excelTemplateFile;
    protected Integer _targetSheet;
    protected String _targetSheetName;

    public boolean foundNewlinesDuringExport() {
        return _foundNewlines;
    }

    public void setRowFilterer(RowFilterer<T> rowFilterer) {
        _rowFilterer = rowFilterer;
    }

    public static class RowFilterer<T> {

        public boolean exportRow(int row, T tableModel) {

            return true;
        }
    }

    public void setExcelTemplateFile(String excelTemplate) {
        _excelTemplateFile = excelTemplate;
    }

    public void setTargetSheet(Integer targetSheet) {
        _targetSheet = targetSheet;
    }

    public void setTargetSheetName(String targetSheetName) {
        _targetSheetName = targetSheetName;
    }

    public void export(String filename, T tableModel, char delimiter, boolean append) throws IOException {
        export(new File(filename), tableModel, delimiter, append);
    }

    public void export(File file, T tableModel, char delimiter, boolean append) throws IOException {

        _foundNewlines = false;

        List<List<String>> rows = new LinkedList<List<String>>();

        // Prepare the column names header.
        int columnCount = getColumnCount(tableModel);
        String[] columnNames = new String[columnCount];
        for (int i = 0; i < columnCount; ++i) {
            columnNames[i] = getColumnName(tableModel, i);
        }
        rows.add(Arrays.asList(columnNames));

        // Fill data rows.
        for (int i = 0; i < getRowCount(tableModel); ++i) {

            // A subclass that overrides exportToRows can expand one model row into several output
            // rows; the default returns exactly one.
            List<List<String>> newRows = exportToRows(i, tableModel);

            rows.addAll(newRows);
        }

        // Write to file.
        writeToFile(file, rows, delimiter, append);
    }

    protected abstract int getColumnCount(T tableModel);

    protected abstract String getColumnName(T tableModel, int column);

    protected abstract int getRowCount(T tableModel);

    protected void writeToFile(File file, List<List<String>> rows, char delimiter, boolean append)
            throws IOException {

        // Excel files are written through the Excel converter, anything else as CSV.
        String filename = file.getName();
        String lowercase = filename.toLowerCase();
        // The extension check ignores case, so Report.XLSX also goes to Excel; the delimiter and
        // append flag are not used on that path.
        if (lowercase.endsWith(".xlsx") || lowercase.endsWith(".xls")) {

            writeToExcelFile(file, rows);

        } else {

            writeToCsvFile(file, rows, delimiter, append);
        }
    }

    protected void writeToExcelFile(File file, List<List<String>> rows) {
        TextToExcelConverter excelHelper = new TextToExcelConverter();
        if (_excelTemplateFile == null) {
            excelHelper.prepForTransferToExcel();
        } else {
            excelHelper.prepForTransferToExcel(_excelTemplateFile);
        }
        if (_targetSheet != null) {
            excelHelper.setTargetSheet(_targetSheet);
        }
        excelHelper.writeToExcel(rows);
        // The rename is applied after writing, to the sheet the converter reports as its target.
        if (_targetSheetName != null) {
            excelHelper.setSheetName(excelHelper.getTargetSheet(), _targetSheetName);
        }
        excelHelper.writeWorkbook(file.getAbsolutePath());
    }

    protected void writeToCsvFile(File file, List<List<String>> rows, char delimiter, boolean append)
            throws IOException {
        CSVWriter writer;
        // No quote character is used, so a delimiter or newline inside a cell is written as is;
        // exportRow replaces newlines before this point so a cell cannot split a record. Each row
        // ends with CR LF.
        writer = new CSVWriter(new FileWriter(file, append), delimiter, CSVWriter.NO_QUOTE_CHARACTER,
                "\r\n");

        // Write to file.
        for (List<String> row : rows) {
            String[] rowArray = new String[row.size()];
            rowArray = row.toArray(rowArray);
            writer.writeNext(rowArray);
        }

        writer.close();
    }

    protected List<List<String>> exportToRows(int row, T tableModel) {
        return Arrays.asList(exportRow(row, tableModel));
    }

    protected List<String> exportRow(int row, T tableModel) {
        int columnCount = getColumnCount(tableModel);

        List<String> rowList = new LinkedList<String>();

        for (int col = 0; col < columnCount; ++col) {
            String cellValue = getStringValueAt(tableModel, row, col);

            // Check that the current cell doesn't contain new-lines.
            if (cellValue != null && cellValue.indexOf(NEWLINE_CHARACTER) >= 0) {
                cellValue = handleNewlines(cellValue);
            }

            rowList.add(cellValue);
        }

        return rowList;
    }

    public String getStringValueAt(T tableModel, int row, int col) {
        Object rawValue = getValueAt(tableModel, row, col);

        // A null cell becomes an empty cell.
        return rawValue == null ? "" : String.valueOf(rawValue);
    }

    protected abstract Object getValueAt(T tableModel, int row, int column);

    protected String handleNewlines(String strWithNewlines) {
        _foundNewlines = true;
        // replaceAll takes a regex, but a lone newline has no special meaning there, so each
        // newline becomes one space, e.g. "a\nb" becomes "a b"; carriage returns are left in
        // place.
        String strSansNewlines = strWithNewlines.replaceAll(String.valueOf(NEWLINE_CHARACTER), " ");
        return strSansNewlines;
    }
}
