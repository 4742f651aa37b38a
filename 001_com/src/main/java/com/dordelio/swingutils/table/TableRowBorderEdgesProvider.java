package com.dordelio.swingutils.table;

import javax.swing.JTable;

// Given a row of column cells for a table, determines the edges of the cells that should
// be painted with a border to clearly demarcate the cells' boundaries.
public class TableRowBorderEdgesProvider {

    // Widths of the top, left, bottom and right border edges of a cell
    public static class BorderEdges {
        public final int top;
        public final int left;
        public final int bottom;
        public final int right;

        /**
         * Gives all four edges the same width, which is used when a cell is bordered on every
         * side.
         */
        private BorderEdges(int singleEdgeWidth) {
            this.top = this.left = this.bottom = this.right = singleEdgeWidth;
        }

        private BorderEdges(int top, int left, int bottom, int right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }
    }

    // Provides the types of columns
    private enum ColumnType {
        // There is only ONE column
        THE_ONLY_ONE(true, true),

        // Column is the leading one and is not the only one
        FIRST(true, false),

        // Column is the last one and is not the only one
        LAST(false, true),

        // Any column other than the first or the last one
        ANY_OTHER(false, false);

        private boolean borderLeft;
        private boolean borderRight;

        private ColumnType(boolean borderLeft, boolean borderRight) {
            this.borderLeft = borderLeft;
            this.borderRight = borderRight;
        }
    }

    private int borderWidth;

    // Constructor: borderWidth - width of borders painted around each column
    public TableRowBorderEdgesProvider(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    // Returns the edges of a cell in the column at columnIndex
    // that need to be painted with a border
    public BorderEdges getBorderEdges(JTable table, int columnIndex) {
        ColumnType columnType = getColumnType(table, columnIndex);
        // A lone column is closed on both sides.
        if (columnType == ColumnType.THE_ONLY_ONE) {
            return new BorderEdges(borderWidth);
        }
        // Top and bottom are always bordered, while left and right only at the outer ends of the
        // row, so adjacent columns share no inner vertical border. For example, with width 2, a
        // middle column gets 2,0,2,0 and the first column gets 2,2,2,0.
        int top = borderWidth;
        int left = columnType.borderLeft ? borderWidth : 0;
        int bottom = borderWidth;
        int right = columnType.borderRight ? borderWidth : 0;

        return new BorderEdges(top, left, bottom, right);
    }

    // Returns the ColumnType of the column located at columnIndex
    // in the table
    private static ColumnType getColumnType(JTable table, int columnIndex) {
        int numColumns = table.getColumnCount();

        // There is only one column
        if (numColumns == 1) {
            return ColumnType.THE_ONLY_ONE;
        }
        if (columnIndex == 0) {
            return ColumnType.FIRST;
        }
        if (columnIndex == numColumns - 1) {
            return ColumnType.LAST;
        }
        return ColumnType.ANY_OTHER;
    }
}
