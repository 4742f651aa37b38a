package com.drarator.aurora.ui.view.table;

import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class for resizing columns to fit content displayed in the fields below.  (Not too short, 
 * not too wide.)
 *
 */
public class TableColumnFitter {
    
    /**
     * Upper bound for a fitted column's preferred width in pixels, applied after taking the larger
     * of cell and header widths, so a very long header is also cut back to 400.
     */
    private static final int ABSOLUTE_MAX_TABLE_COLUMN_WIDTH = 400;
    
    /**
     * Padding of a cells left and right border
     */
    private static final int TABLE_CELL_PADDING = 6;
    
    /**
     * Table to be fitted
     */
    protected JTable _table;
    
    /**
     * Minimum width of a column. Columns will be resized to meet this constraint
     * if their preferred width is narrower than the minimum col width
     */
    private Integer _minColWidth;
    
    /**
     *  Minimum width of table
     */
    private Integer _minTotalWidth;
    
    /**
     * Constructor with both min widths set
     * @param table
     * @param minTotalWidth
     * @param minColWidth
     */
    public TableColumnFitter(JTable table, Integer minTotalWidth, Integer minColWidth) {
        _table = table;
        _minTotalWidth = minTotalWidth;
        _minColWidth = minColWidth;
    }
    
    /**
     * Constructor
     * @param table
     * @param minTotalWidth - Min total width of the table
     */
    public TableColumnFitter(JTable table, Integer minTotalWidth) {
        this(table, minTotalWidth, null);
    }
    
    /**
     * Constructor
     * @param table
     */
    public TableColumnFitter(JTable table) {
        this(table, null, null);
    }
   
    /**
     * Fit table columns to preferred width of their content
     * 
     * @return the total width of the fitted table, after applying the minimum
     *         width settings.
     */
    public int fitColumns() {
        int totalWidth = 0;
        for (int col = 0; col < _table.getColumnCount(); col++) {
            int preferredWidth = getPreferredWidth(col);
            _table.getColumnModel().getColumn(col).setPreferredWidth(preferredWidth);
            totalWidth += preferredWidth;
        }
        
        // Column widths must be set first; the scaling step reads them back from the column model.
        int finTotalWidth = adjustForMinimumWidthSettings(totalWidth);
        
        Dimension defaultViewport = _table.getPreferredScrollableViewportSize();
        // Only the width is changed; the existing viewport height is kept.
        _table.setPreferredScrollableViewportSize(new Dimension(finTotalWidth, 
                defaultViewport.height));

        return finTotalWidth;
    }
    
    /**
     * Returns the preferred width of a column. It is the larger of:<br/>
     * 1. The maximum preferred width of a cell's renderer component.<br/>
     * 2. The preferred width of the header's renderer component<br/>
     * capped at ABSOLUTE_MAX_TABLE_COLUMN_WIDTH.
     * 
     * @param col column for which to evaluate the preferred width
     * @return preferred width of the column
     */
    protected int getPreferredWidth(int col) {
        int preferredWidth = getMaxWidthForCellValues(col);
        preferredWidth = Math.max(preferredWidth, getPreferredWidthForTableHeader(col));
        preferredWidth = Math.min(preferredWidth, ABSOLUTE_MAX_TABLE_COLUMN_WIDTH);
        return preferredWidth;
    }
    
    /**
     * Returns the maximum renderer width of the cells in the column
     * 
     * @param col column for which to get the max width
     * @return max width
     */
    private int getMaxWidthForCellValues(int col) {
        int maxWidth = 0;
        
        // Only up to ten rows are rendered, which keeps fitting cheap on large tables; with zero
        // rows the loop is skipped and the width is 0.
        for (Integer row : getRowsWithLongestDisplayText(col)) {
            TableCellRenderer cellRenderer = _table.getCellRenderer(row, col);
            Object value = _table.getValueAt(row,col);
            Component cellRendererComponent = cellRenderer.getTableCellRendererComponent(
                    _table, value, false, false, row, col);
            // Renderer preferred width excludes the space around the text, so 6 pixels are added;
            // a 94-pixel label yields 100.
            int preferredWidth = cellRendererComponent.getPreferredSize().width + TABLE_CELL_PADDING;
            if (preferredWidth > maxWidth) maxWidth = preferredWidth;
        }
        
        return maxWidth;
    }
    
    /**
     * Returns the preferred width for the table header... i.e. the preferred
     * renderer width for the header
     * 
     * @return the preferred width for the column's header
     */
    private int getPreferredWidthForTableHeader(int col) {
        TableColumn column = _table.getColumnModel().getColumn(col);
        
        TableCellRenderer headerRenderer;
        if (column.getHeaderRenderer() != null) headerRenderer = column.getHeaderRenderer();
        else headerRenderer = _table.getTableHeader().getDefaultRenderer();
        
        Component headerComponent = headerRenderer.getTableCellRendererComponent(
                _table, column.getHeaderValue(), false, false, 0, col);
        
        return headerComponent.getPreferredSize().width;
    }
    
    /**
     * Returns the set of rows in the column that have the longest toString() values
     * 
     * @param col
     * @return Rows with Longest text
     */
    private Collection<Integer> getRowsWithLongestDisplayText(int col) {
        int maxNumRowsToConsider = 10;
        int rowCount = _table.getRowCount();
        
        if (rowCount <= maxNumRowsToConsider) {
            // Ten rows or fewer are all measured; with zero rows this is an empty set.
            return ContiguousSet.create(Range.closedOpen(0, rowCount), DiscreteDomain.integers());
        }
        else {
            List<Pair<Integer, Integer>> rowsToStringLengths = getRowsToStringLengthsSorted(col);
            // Keeps the ten longest by toString length; a row whose renderer draws wider than its
            // text length suggests may be skipped.
            rowsToStringLengths = rowsToStringLengths.subList(0, maxNumRowsToConsider);
            
            List<Integer> rows = Lists.newArrayList();
            for (Pair<Integer, Integer> rowToStringLength : rowsToStringLengths) {
                rows.add(rowToStringLength.first);
            }
            
            return rows;
        }
    }

    private List<Pair<Integer, Integer>> getRowsToStringLengthsSorted(int col) {
        List<Pair<Integer, Integer>> rowsToStringLengths = Lists.newArrayList();
        for (int row = 0; row < _table.getRowCount(); row++) {
            Object value = _table.getValueAt(row, col);
            // A null cell counts as length 0 rather than failing.
            String str = (value == null) ? "" : value.toString();
            rowsToStringLengths.add(new Pair<Integer, Integer>(row, str.length()));
        }
        Collections.sort(rowsToStringLengths, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> rowToStringLength1,
                               Pair<Integer, Integer> rowToStringLength2) {
                // Sorts descending by length; subtracting is fine here because lengths are never
                // negative. Equal lengths keep row order, since the sort is stable.
                return rowToStringLength2.second - rowToStringLength1.second;
            }
        });
        return rowsToStringLengths;
    }

    /**
     * Adjust the columns to meet minimum sizing criteria
     * 
     * @param totalWidth - The preferred width of the table
     */
    private int adjustForMinimumWidthSettings(int totalWidth) {
        // totalWidth is positive here whenever there is a column, since the header width plus
        // padding makes each width nonnegative; with every column at 0 the division would give
        // NaN.
        if (_minTotalWidth != null && totalWidth < _minTotalWidth) {
            for (int col = 0; col < _table.getColumnCount(); col++) {
                TableColumn column = _table.getColumnModel().getColumn(col);
                int origPreferredWidth = column.getPreferredWidth();
                // Scales each column by its share of the fitted total: a 50-pixel column in a
                // 200-pixel table with a 300 minimum becomes ceil(300 * 0.25) = 75. Rounding up
                // can make the sum slightly exceed the minimum.
                double proportion = (double)origPreferredWidth / totalWidth;
                int updatedPreferredWidth = (int) Math.ceil(_minTotalWidth * proportion);
                column.setPreferredWidth(updatedPreferredWidth);
            }
            // The returned total is the minimum itself, not the sum of the rounded widths.
            totalWidth = _minTotalWidth;
        }
        
        if (_minColWidth != null) {
            for (int col = 0; col < _table.getColumnCount(); col++) {
                TableColumn column = _table.getColumnModel().getColumn(col);
                // This raise is applied after scaling and is not added to totalWidth, so the
                // returned total can be below the sum of column widths.
                if (column.getPreferredWidth() < _minColWidth) {
                    column.setPreferredWidth(_minColWidth);
                }
            }
        }
        
        // If the new total column width is smaller than the screen, change every column's min size 
        // to equal its current width.  That way the user can't resize the column any smaller.
        if (totalWidth < GuiUtil.getScreenWidth()) {
            for (int col = 0; col < _table.getColumnCount(); col++) {
                TableColumn column = _table.getColumnModel().getColumn(col);
                // Pins the minimum width to the width just set, so later resizes cannot shrink a
                // column below its fitted size.
                column.setMinWidth(column.getPreferredWidth());
            }
        }
        
        return totalWidth;
    }
}
