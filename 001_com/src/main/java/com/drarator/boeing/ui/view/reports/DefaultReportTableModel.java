/*
 * A read-only table model that also carries a class for each column and an identifier for each
 * row, so report tables can render cells by type and map a row back to a model element.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class DefaultReportTableModel extends DefaultTableModel implements ReportTableModel {


    private final Class<?>[] _columnClasses;
    /**
     * May be null, in which case every row reports no identifier.
     */
    private final Identifier[] _associatedIds;

    public DefaultReportTableModel(Object[][] report, Identifier[] associatedIds, Object[] columnNames, Class<?>[] columnClasses) {
        super(report, columnNames);
        _associatedIds = associatedIds;
        _columnClasses = columnClasses;
    }

    /**
     * Copies every cell value into one list per row, keeping the rows in model order.
     */
    public List<List<Object>> getAllRows(){

        int numRows = getRowCount();
        int numCols = getColumnCount();
        List<List<Object>> rows = new ArrayList<List<Object>>(numRows);

        for (int rowIndex = 0; rowIndex < numRows; rowIndex++){
            List<Object> row = new ArrayList<Object>(numCols);
            rows.add(row);
            for (int colIndex = 0; colIndex < numCols; colIndex++){
                Object val = getValueAt(rowIndex, colIndex);
                row.add(val);
            }

        }

        return rows;
    }


    @Override
    public Class<?> getColumnClass(int column) {
        // Indexes the supplied array directly, so it needs one entry per column.
        return _columnClasses[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Identifier getAssociatedId(int row) {
        // A negative row gives null; otherwise the ids array is indexed by model row.
        return row >= 0 && _associatedIds != null ? _associatedIds[row] : null;
    }

    @Override
    public Identifier getAssociatedId(int row, int col) {
        // The column is ignored, so every cell in a row shares that row's identifier.
        return getAssociatedId(row);
    }
}
