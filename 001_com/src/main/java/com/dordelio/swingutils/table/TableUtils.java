package com.dordelio.swingutils.table;

import com.dordelio.swingutils.list.CustomListCellRenderer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.View;

public class TableUtils {

    // Updates preferred viewport width, presumably after columns have been added to table
    public static void updatePreferredViewportWidth(JTable table) {
        Dimension size = table.getPreferredSize();
        Dimension scrollableSize = table.getPreferredScrollableViewportSize();
        // The viewport width follows the table's full preferred width while its height is kept.
        scrollableSize.width = size.width;
        table.setPreferredScrollableViewportSize(scrollableSize);
    }

    // Sets the number of rows of the table that should be visible
    public static void setPreferredVisibleRows(JTable table, int visibleRows) {
        Dimension size = table.getPreferredScrollableViewportSize();
        // This assumes a uniform row height. For example, 10 rows of 16 pixels give a viewport 160
        // pixels high.
        size.height = visibleRows * table.getRowHeight();
        table.setPreferredScrollableViewportSize(size);
    }

    // Sorts table in specified map of column-name to sort-order with each
    // preceding entry representing a column that has a higher sort order (i.e. is
    // more important) than all the columns following it in the map
    public static void sort(JTable table, LinkedHashMap<String, SortOrder> sortOrderMap) {
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        // The order of entries in the map sets the key priority. Unknown names are reported and
        // skipped, and the table must already have a row sorter.
        sortOrderMap.forEach((columnName, sortOrder) -> {
            int column = getColumnIndex(table, columnName);
            if (column >= 0) {
                sortKeys.add(new RowSorter.SortKey(table.convertColumnIndexToModel(column), sortOrder));
            }
        });
        @SuppressWarnings("unchecked")
        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>)table.getRowSorter();
        sorter.setSortKeys(sortKeys);
        sorter.sort();
    }

    // Sorts table using indicated sort order on the column with columnName
    public static void sort(JTable table, String columnName, SortOrder sortOrder) {
        LinkedHashMap<String, SortOrder> sortOrderMap = new LinkedHashMap<>();
        sortOrderMap.put(columnName, sortOrder);
        sort(table, sortOrderMap);
    }

    // Returns -1 if no column with given columnName can be found
    public static int getColumnIndex(JTable table, String columnName) {
        return getColumnIndex(table, columnName, true);
    }

    // Returns -1 if no column with given columnName can be found
    public static int getColumnIndex(JTable table, String columnName, boolean printErrorWhenNotFound) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            if (columnName.equals(table.getColumnName(col))) {
                return col;
            }
        }
        if (printErrorWhenNotFound) {
            System.err.println(String.format("Couldn't find column named '%s'", columnName));
        }
        return -1;
    }

    public static void addRowFilter(JTable table, RowFilter rowFilter) {
        // A sorter is created on demand, since filtering lives in the sorter.
        if (table.getRowSorter() == null) {
            table.setAutoCreateRowSorter(true);
        }
        @SuppressWarnings("unchecked")
        TableRowSorter<TableModel> rowSorter = (TableRowSorter<TableModel>)table.getRowSorter();
        RowFilter currentRowFilter = rowSorter.getRowFilter();
        // A new filter is ANDed with any existing one, so rows must pass every filter added so
        // far.
        if (currentRowFilter == null) {
            rowSorter.setRowFilter(rowFilter);
        } else {
            List<RowFilter<TableModel, Integer>> filters  = new ArrayList<RowFilter<TableModel, Integer>>();
            filters.add(currentRowFilter);
            filters.add(rowFilter);
            rowSorter.setRowFilter(RowFilter.andFilter(filters));
        }
    }

    // Creates a combo-box-cell editor initialized with itemList.
    // displayTextFn, if non-null, gets used as the combo-box's list-cell-renderer
    // to arrange for the text of each list-item to be drawn the way the caller wants it drawn
    public static DefaultCellEditor createComboBoxCellEditor(List<? extends Object> itemList, Function<Object, String> displayTextFn) {
        JComboBox<Object> comboBox = new JComboBox<Object>(new Vector<Object>(itemList));
        if (displayTextFn != null) {
            comboBox.setRenderer(new CustomListCellRenderer().setDisplayTextFn(displayTextFn));
        }
        DefaultCellEditor cellEditor = new DefaultCellEditor(comboBox);
        // Editing starts on a double click, so a single click only selects the cell.
        cellEditor.setClickCountToStart(2);

        return cellEditor;
    }

    public static int getPreferredRowHeight(JTable table, int row, int col, int colWidth) {
        JLabel label = (JLabel)table.prepareRenderer(table.getCellRenderer(row, col), row, col);
        // Requires the renderer to be a JLabel showing HTML text, since only then is the "html"
        // view present. Fixing the view's width lets the preferred height reflect how the text
        // wraps at that width.
        View view = (View)label.getClientProperty("html");
        view.setSize(colWidth, 0);
        return label.getPreferredSize().height;
    }

    // Finds the next editable cell that should receive edit focus, starting just next from startRow/startColumn.
    // If wrap is true, select the next-selectable cell after the last row, otherwise, return null in such a case
    // Returns value to index 0 is the row and to index 1 is the column
    public static int[] findNextEditableCell(JTable table, int startRow, int startColumn, boolean wrap) {
        int row = startRow;
        // The search starts at the cell after the start cell, moving across each row and then down
        // to the next.
        int column = startColumn + 1;

        int lastRow = table.getRowCount() - 1;
        int lastColumn = table.getColumnCount() - 1;

        while (true) {
            // Wrap?
            if (row > lastRow) {
                // Without wrapping, running past the last row ends the search with null.
                if (wrap) {
                    row = 0;
                } else {
                    return null;
                }
            }

            // Try subsequent column
            while (column <= lastColumn) {
                // If we've already been here before -- we need to stop hence why we check here
                if (row == startRow && column == startColumn) {
                    return null;
                }
                if (table.isCellEditable(row, column)) {
                    return new int[] {row, column};
                }
                column++;
            }

            // Move to next row, starting at its first column
            column = 0;
            row++;
        }
    }

    // Lets the caller set the preferred-width of all the columns of the table such that their percentages
    // are what is indicated by columnWidthPercentages individually
    public static void setPreferredColumnWidths(JTable table, int... columnWidthPercentages) {
        // The number of percentages must match the columns, the table must already have a nonzero
        // laid-out width, and the percentages must add up to 100.
        if (table.getColumnCount() != columnWidthPercentages.length) {
            throw new IllegalArgumentException("The number of percentages must match the number of table columns");
        }

        double tableWidth = table.getWidth();
        if (tableWidth == 0) {
            throw new IllegalArgumentException("Table width is zero");
        }

        if (IntStream.of(columnWidthPercentages).sum() != 100) {
            throw new IllegalArgumentException("columnWidthPercentages must total 100");
        }

        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnWidthPercentages.length; i++) {
            // Each width is rounded separately, so the total can differ from the table width by a
            // few pixels. For example, at 301 pixels with 50/50, each column gets 151.
            int preferredWidth = (int)Math.round(tableWidth * (double)columnWidthPercentages[i] / 100);
            columnModel.getColumn(i).setPreferredWidth(preferredWidth);
        }
    }

    // Starts editing the cell at row and column and gives the editor component the focus.
    public static void editCell(JTable table, int row, int column) {
        table.editCellAt(row, column);
        // Assumes editCellAt started an editor; if the cell cannot be edited, there is no editor
        // component to focus.
        table.getEditorComponent().requestFocusInWindow();
    }

    // Returns the currently selected rows as a list of ranges. For example, currSelectedRows contains indexes {0,1,2,3,5}, this
    // method will return {0-3, 5}
    public static List<IntRange> getSelectedRowsAsRanges(JTable table) {
        return convertIntegerArrayToRanges(table.getSelectedRows());
    }

    // Returns the currently selected columns as a list of ranges. For example, currently selected columns contains indexes {0,1,2,3,5}, this
    // method will return {0-3, 5}
    public static List<IntRange> getSelectedColumnsAsRanges(JTable table) {
        return convertIntegerArrayToRanges(table.getSelectedColumns());
    }

    // Adds the given row-column pair as an additional selected cell.
    // Requires that the cell-selection feature be enabled on the table.
    // To select only this cell, the caller should clear the selection before calling this
    public static void selectCell(JTable table, int row, int column) {
        if (!table.getCellSelectionEnabled()) {
            System.err.println("Enable cell selection on the table before calling this function");
            return;
        }
        // Adding to the row model and the column model separately selects the whole cross product,
        // so previously selected rows gain this column as well.
        table.getSelectionModel().addSelectionInterval(row, row);
        table.getColumnModel().getSelectionModel().addSelectionInterval(column, column);
    }

    // Finds the rectangular bounding box for the indicated range of cells
    public static Rectangle getBoundingBoxForCells(JTable table, IntRange rowRange, IntRange columnRange) {
        // An empty range, where min is greater than max, yields null.
        Rectangle cells = null;

        for (int rowIndex = rowRange._min; rowIndex <= rowRange._max; rowIndex++) {
            for (int columnIndex = columnRange._min; columnIndex <= columnRange._max; columnIndex++) {
                Rectangle cellRect = table.getCellRect(rowIndex, columnIndex, true);
                cells = cells == null ? cellRect : cells.union(cellRect);
            }
        }

        return cells;
    }

    // Finds the rectangular bounding box for the indicated span of rows
    public static Rectangle getBoundingBoxForRowRange(JTable table, IntRange rowRange) {
        Rectangle rows = null;

        for (int rowIndex = rowRange._min; rowIndex <= rowRange._max; rowIndex++) {
            // Obtain rectangle for row spanning all columns
            Rectangle rowRect = table.getCellRect(rowIndex, 0, true);
            rowRect = rowRect.union(table.getCellRect(rowIndex, table.getColumnCount()-1, true));
            rows = rows == null ? rowRect : rows.union(rowRect);
        }

        return rows;
    }

    // Scrolls the parent scrollpane of the table to show the row row
    public static void scrollToRow(JTable table, int row) {
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    // Scrolls the parent scrollpane of the table to show the table's last row
    public static void scrollToLastRow(JTable table) {
        scrollToRow(table, table.getRowCount() - 1);
    }

    // Converts an array of integers to an array of IntRanges.
    // For example, {0,1,2,4} will be converted to intRanges[0,2], [4].
    private static List<IntRange> convertIntegerArrayToRanges(int[] intArray) {
        List<IntRange> ranges = new ArrayList<IntRange>();
        // Assumes the input is ascending, as JTable's selection arrays are; only consecutive
        // values are merged into a range.
        if (intArray.length > 0) {
            int currRangeEnd;
            int currRangeStart;
            currRangeStart = currRangeEnd = intArray[0];
            for (int i = 1; i < intArray.length; i++) {
                int selRow = intArray[i];
                if (selRow == currRangeEnd + 1) {
                    currRangeEnd = selRow;
                } else {
                    ranges.add(new IntRange(currRangeStart, currRangeEnd));
                    currRangeStart = currRangeEnd = selRow;
                }
            }
            // The last open range is flushed after the loop ends.
            ranges.add(new IntRange(currRangeStart, currRangeEnd));
        }
        return ranges;
    }

    // Represents an inclusive range of numbers.
    public static class IntRange {
        public final int _min;
        public final int _max;

        public IntRange(int min, int max) {
            _min = min;
            _max = max;
        }
    }

    // Encodes a table cell's row/column position
    public static class CellPosition {
        public final int _row;
        public final int _column;

        public CellPosition(int row, int column) {
            _row = row;
            _column = column;
        }

        @Override
        public int hashCode() {
            // Equal positions always get equal hashes, though different cells such as (1,2) and
            // (2,1) collide.
            return _row + _column;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CellPosition)) {
                return false;
            }
            CellPosition other = (CellPosition)obj;
            return other._row == _row && other._column == _column;
        }
    }
}
