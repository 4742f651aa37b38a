/*
 * Supplies an exporter with a TableModel's column count, names, row count and cell values,
 * straight from the model with no renderer text and no view sorting applied.
 */
package com.drarator.aurora.ui.view.table;

import javax.swing.table.TableModel;

public class TableModelExporter extends AbstractTableExporter<TableModel> {

    @Override
    protected int getColumnCount(TableModel tableModel) {
        return tableModel.getColumnCount();
    }

    @Override
    protected String getColumnName(TableModel tableModel, int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    protected int getRowCount(TableModel tableModel) {
        return tableModel.getRowCount();
    }

    @Override
    protected Object getValueAt(TableModel tableModel, int row, int col) {
        // The raw value is passed on unchanged.
        return tableModel.getValueAt(row, col);
    }
}
