/*
 * Edits a list of Pair<Integer, String> in a single "Values" column that shows and changes only
 * the string half of each pair; the integer half is carried along untouched. setValue adopts the
 * caller's list object itself, and getValue returns that same list, so table edits, additions and
 * removals act directly on it.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.TabularEditorWidget;
import com.drarator.aurora.util.Pair;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class CmadIdedStringListWidget extends TabularEditorWidget {

    private static final long serialVersionUID = -816389924047714112L;
    /**
     * Row order in the table follows this list; initTable and setValue replace it with a new list
     * object.
     */
    protected List<Pair<Integer, String>> _vals = new ArrayList<Pair<Integer, String>>();

    public CmadIdedStringListWidget() {
        super("value");
    }

    @Override
    public void addElement() {
        // Appends a new Pair without firing a table event.
        _vals.add(new Pair<Integer, String>());
    }

    @Override
    protected List<String> getColumnNames() {
        List<String> columns = new ArrayList<String>();
        columns.add("Values");
        return columns;
    }

    @Override
    public Object getElementAt(int row) {
        // A row outside the list gives null instead of an exception.
        if (row >= 0 && row < _vals.size()) {
            return _vals.get(row);
        }

        return null;
    }

    @Override
    protected JTable initTable() {
        // Every table build starts from a new empty list.
        _vals = new ArrayList<Pair<Integer, String>>();
        JTable table = new JTable(new MyTableModel());
        return table;
    }

    @Override
    public void removeElements(List<? extends Object> els) {
        for (Object el : els) {
            // Removes the first pair equal to each given element; elements not in the list are
            // ignored.
            _vals.remove(el);
        }
    }

    @Override
    public Object getValue() throws Exception {
        return _vals;
    }

    @Override
    public void setValue(Object o) {
        if (o == null) {
            _vals = new ArrayList<Pair<Integer, String>>();
        }
        else {
            // Unchecked cast, so a list holding other element types fails only when a cell is read
            // or written.
            _vals = (List<Pair<Integer, String>>) o;
        }

        ((MyTableModel) _table.getModel()).fireTableDataChanged();
    }

    protected class MyTableModel extends TabularWidgetTableModel {
        private static final long serialVersionUID = -7697040895492702494L;

        protected MyTableModel() {
            super();
        }

        @Override
        protected void doSetValueAt(Object value, int rowIndex, int columnIndex)
                throws ParseException {
            Pair<Integer, String> target = _vals.get(rowIndex);
            // A cell edit replaces only the string; the pair's integer is kept.
            target.setSecond((String)value);
        }

        @Override
        public int getRowCount() {
            return _vals.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The column index is ignored because there is just one column.
            return _vals.get(rowIndex).getSecond();
        }
    }
}
