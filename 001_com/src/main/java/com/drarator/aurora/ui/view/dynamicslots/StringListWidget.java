/*
 * Keeps the edited strings in _vals, which backs a one-column JTable through the inner
 * MyTableModel. setValue copies an incoming list into _vals, records a copy as the old value and
 * refreshes the table. getValue hands back a fresh copy. The add and delete buttons of
 * TabularEditorWidget call addElement and removeElements, which change _vals directly, and cell
 * edits arrive through doSetValueAt.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * A widget for viewing / editing Lists of Strings.
 */
public class StringListWidget extends TabularEditorWidget {
    private static final long serialVersionUID = -6904470587926253625L;
    /**
     * Created in initTable, which the superclass constructor reaches through buildTable. A field
     * initializer here would run after super() and replace the list the table model already reads.
     */
    protected List<String> _vals;

    public StringListWidget() {
        super("value");
    }

    @Override
    public void addElement() {
        // Appends an empty string as the new row; TabularEditorWidget refreshes the model after
        // this call.
        _vals.add("");
    }

    @Override
    protected List<String> getColumnNames() {
        List<String> columns = new ArrayList<>();
        columns.add("Values");
        return columns;
    }

    @Override
    public Object getElementAt(int row) {
        // Out-of-range rows, including -1, give null instead of throwing.
        if (row < 0 || row >= _vals.size())
            return null;
        return _vals.get(row);
    }

    @Override
    protected JTable initTable() {
        _vals = new ArrayList<>();
        JTable table = new JTable(new MyTableModel());
        return table;
    }

    @Override
    public void removeElements(List<? extends Object> els) {
        // Drops one equal string per element, so deleting one of two identical values keeps
        // the other.
        for (Object el : els) {
            _vals.remove(el);
        }
    }

    @Override
    public Object getValue() throws Exception {
        // Returns a copy, so a caller that changes the returned list does not change the rows
        // shown.
        return new ArrayList<>(_vals);
    }

    @Override
    public void setValue(Object o) {
        _vals.clear();
        // Null or any non-List value leaves the list empty; the cast is unchecked, so element
        // types are not verified here.
        if (o != null && o instanceof List<?>) {
            _vals.addAll((List<String>) o);
        }
        // The baseline is a separate copy of _vals, taken before the model is told to redraw.
        setOldValue(new ArrayList<>(_vals));
        ((StringListWidget.MyTableModel) _table.getModel()).fireTableDataChanged();
    }

    protected class MyTableModel extends TabularEditorWidget.TabularWidgetTableModel {
        private static final long serialVersionUID = -2104585074956426811L;

        protected MyTableModel() {
            super();
        }

        @Override
        protected void doSetValueAt(Object value, int rowIndex,
                int columnIndex) throws ParseException {
            // Remove followed by add at the same index replaces the string in place; rowIndex must
            // be within 0 to size - 1.
            _vals.remove(rowIndex);
            _vals.add(rowIndex, (String)value);
        }

        @Override
        public int getRowCount() {
            return _vals.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The column index is ignored because the table has a single column.
            return _vals.get(rowIndex);
        }
    }
}
