package com.dordelio.swingutils.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

// Used to save and restore the state of the rows of sorted JTables that are displayed interactively
public class TableStatePreserver {
    private JTable table;
    private RowIdIndexTranslator rowIdIndexTranslator;

    // Identifies the columns by their name as we'll ultimately be restoring the column sort order
    // even if the columns change as long as their names remain the same
    private Map<String, SortOrder> sortKeyMap;

    // Uniquely identifies the selected rows so that the same rows can be selected again
    // after the table model has changed
    private List<Object> selectedRowIds;

    // Translator responsible for translating row indexes to uniquely identifying IDs for the same 
    // rows regardless of how filtering or sorting has changed their order
    public static interface RowIdIndexTranslator {
        // Obtains some row data from the table model that can uniquely identify this row across
        // operations on the model that combine filtering and/or sorting.
        Object getRowId(int rowIndex);

        // Given the row id of a row, finds its index within the table. If no such row can be found,
        // should return a value < 0
        int getRowIndex(Object rowId);
    }

    // Constructor. Both arguments mandatory.
    public TableStatePreserver(JTable table, RowIdIndexTranslator rowIdIndexTranslator) {
        this.table = table;
        this.rowIdIndexTranslator = rowIdIndexTranslator;
    }

    // Saves the state of the table
    public void save() {
        sortKeyMap = new LinkedHashMap<>();
        // Assumes that any sorter is a TableRowSorter. With no sorter, an empty sort state is
        // saved.
        TableRowSorter<?> sorter = (TableRowSorter<?>)table.getRowSorter();
        if (sorter != null) {
            sorter.getSortKeys().forEach(sortKey -> {
                // Sort keys are stored by column name instead of index, so they still apply if
                // columns are reordered or removed.
                String columnName = table.getModel().getColumnName(sortKey.getColumn());
                sortKeyMap.put(columnName, sortKey.getSortOrder());
            });
        }

        selectedRowIds = new ArrayList<>();
        // The selection is kept as row ids obtained from view indexes, so the translator must
        // expect view indexes.
        for (int rowIndex : table.getSelectedRows()) {
            selectedRowIds.add(rowIdIndexTranslator.getRowId(rowIndex));
        }
    }

    // Restores the state of the table by applying the row-sort keys only to columns that were
    // not deleted since the save and by selecting the same rows as before (if they haven't been
    // deleted either)
    public void restore() {
        // Reapply sort order
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        // Columns whose names are gone are skipped quietly. restore requires that save ran first
        // and that the table now has a row sorter.
        sortKeyMap.forEach((columnName, sortOrder) -> {
            int column = TableUtils.getColumnIndex(table, columnName, false);
            if (column >= 0) {
                sortKeys.add(new RowSorter.SortKey(table.convertColumnIndexToModel(column), sortOrder));
            }
        });
        @SuppressWarnings("unchecked")
        TableRowSorter<?> sorter = (TableRowSorter<TableModel>)table.getRowSorter();
        sorter.setSortKeys(sortKeys);
        // Rows have to be re-sorted before the ids are mapped back to indexes, so that the indexes
        // point at the new order.
        sorter.sort();

        // Reapply the selected rows
        table.clearSelection();
        selectedRowIds.forEach(rowId -> {
            int row = rowIdIndexTranslator.getRowIndex(rowId);
            // Rows that no longer exist are simply not reselected.
            if (row >= 0) {
                table.addRowSelectionInterval(row, row);
            }
        });
    }
}
