/*
 * Shows an editable grid in which each cell is picked from, or typed into, a combo box of
 * suggested values for its column. Cell values are stored column by column in _setValueMap, one
 * list per column name. The row count is read from the first column's list, so all lists must grow
 * and shrink together; addRowToModel and removeRowFromModel keep them in step. Suggestions live in
 * _possValueMap, and setColumnProperties turns them into a renderer and an editor for each column;
 * it runs again whenever setPossValues or refreshModel is called. The inner model reads and writes
 * the outer table's maps directly.
 */
package com.drarator.aurora.ui.view.table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ComboBoxTable extends AbstractExpandableTable {

    private static final long serialVersionUID = -1416283251103101750L;
    /**
     * Column names in display order, which are also the keys of both maps; empty until the
     * String[] constructor replaces it.
     */
    protected String[] _columns;
    /**
     * Suggested choices for each column name; a column with no entry gets an empty choice list.
     */
    protected Map<String, ArrayList<String>> _possValueMap = new HashMap<String, ArrayList<String>>();
    /**
     * Cell values for each column name, one list entry per row, with null for a cell never set.
     */
    protected Map<String, ArrayList<String>> _setValueMap = new HashMap<String, ArrayList<String>>();

    public ComboBoxTable() {
        super();
        _columns = new String[0];
    }

    public ComboBoxTable(String[] columns) {
        // The maps must be filled before addRowToModel, which returns 0 without adding anything
        // when a column has no list.
        this();
        _columns = columns;
        _tableSorter.setTableModel(_tableModel);
        _table.setModel(_tableSorter);
        initMapWithEmptyLists(_columns, _possValueMap);
        initMapWithEmptyLists(_columns, _setValueMap);
        // The table therefore starts with one row of nulls.
        addRowToModel();
    }

    public ComboBoxTable(String[] columns, Map<String, ArrayList<String>> possValueMap) {
        this(columns);
        setPossValues(possValueMap);
    }

    public void setPossValues(Map<String, ArrayList<String>> possValueMap) {
        // Stores the caller's map itself, replacing the empty lists set up by the constructor,
        // then rebuilds every column's renderer and editor from it.
        _possValueMap = possValueMap;
        setColumnProperties();
    }

    /**
     * Gives each named column a fresh empty list, replacing any list already stored under that
     * name.
     */
    protected void initMapWithEmptyLists(String[] columns, Map<String, ArrayList<String>> map) {
        for (String column : columns) {
            map.put(column, new ArrayList<String>());
        }
    }

    @Override
    protected AbstractTableModel createTableModel() {
        return new ComboBoxTableModel();
    }

    public class ComboBoxTableModel extends AbstractTableModel {
        private static final long serialVersionUID = -3372572438095411559L;

        protected ComboBoxTableModel() {
        }

        /**
         * Throws away all cell values and leaves a single blank row.
         */
        public void clearModel() {
            initMapWithEmptyLists(_columns, _setValueMap);
            addRowToModel();
        }

        @Override
        public String getColumnName(int column) {
            if (_columns == null || column < 0 || column >= _columns.length) {
                return null;
            }
            return _columns[column];
        }

        @Override
        public int getColumnCount() {
            return _columns == null ? 0 : _columns.length;
        }

        @Override
        public int getRowCount() {
            if (_columns == null || _columns.length == 0) {
                return 0;
            }

            // Only the first column is consulted, which holds because every row add and remove
            // touches all columns.
            ArrayList<String> valsForColumn = _setValueMap.get(_columns[0]);
            return valsForColumn == null ? 0 : valsForColumn.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (_columns == null || _columns.length == 0) {
                return null;
            }
            // Only the row is range-checked here; a row past the end gives null.
            ArrayList<String> valsForColumn = _setValueMap.get(_columns[columnIndex]);
            if (rowIndex < 0 || rowIndex >= valsForColumn.size()) {
                return null;
            }
            return valsForColumn.get(rowIndex);
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            if (_columns == null || _columns.length == 0 || rowIndex < 0) {
                return;
            }
            ArrayList<String> valsForColumn = _setValueMap.get(_columns[columnIndex]);
            // A row beyond the end grows the table one blank row at a time and retries, so with 1
            // row, writing row 3 appends three rows (sizes 2, 3, 4) before storing the value.
            if (rowIndex < valsForColumn.size()) {
                // The value must be a String or null, since it is cast before it is stored.
                valsForColumn.set(rowIndex, (String) value);
            } else {
                addRowToModel();
                setValueAt(value, rowIndex, columnIndex);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

    }

    @Override
    protected void refreshModel() {
        super.refreshModel();
        // Column editors and renderers are installed again after the superclass refresh.
        setColumnProperties();
    }

    @Override
    protected int addRowToModel() {
        if (_columns == null || _columns.length == 0) {
            return 0;
        }

        int numRows = 0;
        boolean first = true;
        for (String column : _columns) {
            ArrayList<String> columnVals = _setValueMap.get(column);
            // A column with no value list ends the loop early and reports 0 rows.
            if (columnVals == null) {
                return 0;
            }
            // Appends a null cell to each column, so one call adds one row across the table.
            columnVals.add(null);

            if (first) {
                // The first column's new size becomes the result; a different size in another
                // column only prints a warning. For example, three columns of 2 values each grow
                // to 3, and 3 is returned.
                numRows = columnVals.size();
            } else if (numRows != columnVals.size()) {
                System.out.println("WARNING: " + column + " has " + columnVals.size()
                        + " rows; this disagrees with the expected " + numRows);
            }
        }

        return numRows;
    }

    @Override
    protected void removeRowFromModel(int row) {
        if (_columns == null || _columns.length == 0 || row < 0) {
            return;
        }

        for (String column : _columns) {
            ArrayList<String> columnVals = _setValueMap.get(column);
            if (columnVals == null) {
                return;
            }
            // Lists too short to hold the row are left as they are.
            if (row < columnVals.size()) {
                columnVals.remove(row);
            }
        }
    }

    @Override
    protected void setColumnProperties() {
        super.setColumnProperties();
        if (_columns == null) {
            return;
        }

        int numColumns = getTableModel().getColumnCount();
        for (int column = 0; column < numColumns; column++) {
            setColumnProperties(column);
        }
        updateTableSize();
    }

    @Override
    protected void updateTableSize() {
        if (_columns == null) {
            return;
        }

        // Width is 75 pixels per column and height is fixed at 153 (3 × 51), so four columns give
        // a 300 × 153 scroll pane.
        _scroll.setPreferredSize(new Dimension(75 * _columns.length, 3 * 51));
    }

    protected void setColumnProperties(int column) {
        TableColumnModel columnModel = _table.getColumnModel();
        // The column is looked up by view position, and its choices are found by the name the
        // table reports for that position.
        TableColumn col = columnModel.getColumn(column);

        setCellEditor(col, _table.getColumnName(column));
        setCellRenderer(col, _table.getColumnName(column));

        // Each call sets a new header on the same column model, so a full setColumnProperties pass
        // builds one header per column and keeps the last.
        _table.setTableHeader(new ToolTipTableHeader(_table, columnModel));
    }

    protected void setCellRenderer(TableColumn col, String colName) {
        String[] values = getPossValsForColumn(colName);
        col.setCellRenderer(new ComboBoxRenderer(values));
    }

    protected void setCellEditor(TableColumn col, String colName) {
        String[] values = getPossValsForColumn(colName);
        col.setCellEditor(new ComboBoxEditor(values));
    }

    protected String[] getPossValsForColumn(int column) {
        // An out-of-range index gives an empty array rather than an exception.
        if (_columns == null || column < 0 || column >= _columns.length) {
            return new String[0];
        }
        return getPossValsForColumn(_columns[column]);
    }

    protected String[] getPossValsForColumn(String column) {
        ArrayList<String> possVals = _possValueMap.get(column);
        if (possVals == null) {
            return new String[0];
        }
        // toArray gives a new array on each call, so changes to it do not reach the stored list.
        String[] arrayVals = possVals.toArray(new String[possVals.size()]);
        return arrayVals;
    }

    /**
     * One combo box paints every cell in its column: each call sets its colors and selection for
     * that cell and returns it.
     */
    public static class ComboBoxRenderer extends JComboBox implements TableCellRenderer {
        private static final long serialVersionUID = 1L;

        public ComboBoxRenderer(String[] items) {
            super(items);
            // Editable so that a value not among the choices can still be shown as the selected
            // item.
            setEditable(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            // Select the current value
            setSelectedItem(value);
            return this;
        }
    }

    protected static JComboBox initComboBox(String[] items) {
        JComboBox comboBox = new JComboBox(items);
        // Editable so the user can type a value that is not in the list.
        comboBox.setEditable(true);
        return comboBox;
    }

    public static class ComboBoxEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        public ComboBoxEditor(String[] items) {
            // Each editor wraps its own combo box holding the given items.
            super(initComboBox(items));
        }
    }
}
