/*
 * Supplies a table model's row list and narrows that list in place when the auto-filter asks to
 * hide rows, then tells the table to redraw. get always returns the same list object, which is
 * rebuilt from the full list on each filter change, so a model holding this provider sees the
 * change. setTable and setTableModel must be called before any filter is applied, because
 * setRowIdentifiersToFilter uses both.
 */
package com.drarator.aurora.ui.view.table;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterFeature;
import com.drarator.aurora.ui.view.table.values.ColumnValuesAccumulator;
import com.drarator.aurora.util.Provider;

import java.util.List;
import java.util.Set;

import javax.swing.JTable;

public class AutoFilterableRowObjectsProvider<T>
implements Provider<List<T>>, ColumnValuesAccumulator.AccumulationHelper<T>, AutoFilterFeature.I_AutoFilterHelper<T> {

    private List<T> _allRowObjects;
    private List<AuroraTableModel.AuroraTableColumn<T>> _columns;
    private JTable _table;
    private AuroraTableModel<T> _tableModel;

    private List<T> _filteredInRowObjects;

    public AutoFilterableRowObjectsProvider(List<T> allRowObjects,
            List<AuroraTableModel.AuroraTableColumn<T>> columns) {
        _allRowObjects = allRowObjects;
        _columns = columns;

        // the filtered in row objects hold all the row objects at the beginning.
        _filteredInRowObjects = Lists.newArrayList(_allRowObjects);
    }

    @Override
    public List<T> get() {
        return _filteredInRowObjects;
    }

    @Override
    public List<T> getAllRowIdentifiers() {
        return _allRowObjects;
    }

    @Override
    public Object getRawValue(T rowObject, int column) {
        return _columns.get(column).getValue(rowObject);
    }

    @Override
    public void setRowIdentifiersToFilter(Set<T> filterOut) {
        _filteredInRowObjects.clear();
        _filteredInRowObjects.addAll(_allRowObjects);
        // Rebuilding from the full list undoes any earlier filter; e.g. all rows [a, b, c] with
        // filterOut {b} leave [a, c], and every equal copy of b is removed.
        _filteredInRowObjects.removeAll(filterOut);

        _table.getTableHeader().repaint();

        _tableModel.fireTableDataChanged();
    }

    public void setTable(JTable table) {
        _table = table;
    }

    public void setTableModel(AuroraTableModel<T> tableModel) {
        _tableModel = tableModel;
    }


}
