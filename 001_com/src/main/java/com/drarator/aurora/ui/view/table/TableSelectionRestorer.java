package com.drarator.aurora.ui.view.table;

import javax.swing.JTable;

/**
 * Selection of rows and columns is not always the same after some table refresh.
 * Use this class to store selection before refresh and restore it afterwards 
 *
 */
public class TableSelectionRestorer {

    private int[] rows;
    private int[] columns;

    public void storeSelection(JTable table) {
        rows = table.getSelectedRows();
        columns = table.getSelectedColumns();
    }

    /**
     * This happens synchronously, from the UI thread.
     * Make sure that 
     * 1) the table is not currently being edited 
     * 2) the table model is already updated with the same number of rows and columns
     * @param table
     */
    public void restoreSelection(JTable table) {
        // Selections are added onto whatever is already selected, not replacing it; storeSelection
        // must have been called first or rows is null.
        for (int row: rows) {
            table.addRowSelectionInterval(row, row);
        }
        for (int col: columns) {
            // Indices are reused as stored, so they must still be in range for the refreshed
            // table.
            table.addColumnSelectionInterval(col, col);
        }
    }
}
