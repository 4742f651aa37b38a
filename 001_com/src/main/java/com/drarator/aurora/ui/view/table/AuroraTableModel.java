/*
 * Adapts a list of row objects to Swing's table model, with each column defined by an
 * AuroraTableColumn that reads a value from a row object, writes one back and reports whether the
 * cell is editable. Rows and columns both come through Provider objects that are queried on every
 * call, so the model follows whatever lists the providers currently return rather than a snapshot.
 * The public TableModel methods check column indexes and fall back to an empty name, Object.class,
 * null or read-only, while row indexes go straight to List.get. Builder assembles a model from
 * plain lists or providers and refuses to build without both.
 */
package com.drarator.aurora.ui.view.table;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.Provider;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class AuroraTableModel<T> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Describes one column: its header text, its value type, how to read and write its value on a
     * row object, and whether a given row may be edited; configureColumn is a no-op hook for width
     * or alignment setup.
     */
    public static abstract class AuroraTableColumn<T> {

        public abstract String getColumnName();

        public Class<?> getColumnClass() {
            return Object.class;
        }

        public abstract Object getValue(T rowObject);

        public abstract boolean isEditable(T rowObject);

        public abstract void setValue(T rowObject, Object aValue);

        public void configureColumn(TableColumn column) {
            ;
        }
    }

    /**
     * setValue ignores writes, so a setValueAt on this column leaves the row object unchanged,
     * although setValueAt still fires a cell update.
     */
    public static abstract class ReadOnlyTableColumn<T> extends AuroraTableColumn<T> {

        @Override
        public boolean isEditable(T rowObject) {
            return false;
        }

        @Override
        public void setValue(T rowObject, Object aValue) {
            // Nop
        }
    }

    /**
     * Marks every row editable and leaves setValue for the subclass to implement.
     */
    public static abstract class EditableTableColumn<T> extends AuroraTableColumn<T> {

        @Override
        public boolean isEditable(T rowObject) {
            return true;
        }
    }

    private Provider<List<T>> _rowObjectsProvider;

    private Provider<List<AuroraTableColumn<T>>> _columnsProvider;

    private boolean _allowAutofilter = false;

    public AuroraTableModel(Provider<List<T>> rowObjectsProvider,
            Provider<List<AuroraTableColumn<T>>> columnsProvider) {
        _rowObjectsProvider = rowObjectsProvider;
        _columnsProvider = columnsProvider;
    }

    /**
     * 
     * Configure all the columns defined in columns.
     * 
     * Allows the column definitions to determine their width and alignment.
     * 
     * 
     * 
     * @param columns
     * 
     * @param updateColumnsProvider
     *            - specify whether or not we update the columns provider.
     * 
     */
    public void configureColumns(JTable table, List<AuroraTableColumn<T>> columns,
            boolean updateColumnsProvider) {

        // Columns are matched to definitions by header text, not by position, so this works after
        // the user reorders columns; a column whose header matches no definition keeps its current
        // settings, and among duplicate names the first definition wins.
        for (int i = 0; i < table.getColumnCount(); ++i) {
            TableColumn column = table.getColumnModel().getColumn(i);

            // Determine the columnDef.
            AuroraTableColumn<T> columnDef = null;
            for (AuroraTableColumn<T> currDef : columns) {

                if (column.getHeaderValue().equals(currDef.getColumnName())) {
                    columnDef = currDef;
                    break;
                }
            }

            if (columnDef != null) {
                // Configure the column.
                columnDef.configureColumn(column);
            }
        }

        // Set the columns provider.
        if (updateColumnsProvider) {
            // Afterwards the column count, names and values all come from this list, so column
            // index i must line up with columns.get(i).
            _columnsProvider = Builder.createDefaultColumnsProvider(columns);
        }
    }

    /**
     * @deprecated use the full constructor (2 parameters).
     */
    @Deprecated
    public AuroraTableModel(Provider<List<T>> rowObjectsProvider) {
        _rowObjectsProvider = rowObjectsProvider;

        // initColumns is an overridable hook called during construction, so an override runs
        // before the subclass's own fields are initialized; the list it returns is captured once
        // and reused by every later call.
        final List<AuroraTableColumn<T>> columns = initColumns();
        _columnsProvider = new Provider<List<AuroraTableColumn<T>>>() {

            @Override
            public List<AuroraTableColumn<T>> get() {
                return columns;
            }
        };
    }

    public AuroraTableModel(final List<T> rowObjectList,
            Provider<List<AuroraTableColumn<T>>> columnsProvider) {
        // The list is wrapped in a provider that always returns the same instance, so later
        // additions or removals in the caller's list show up in the row count without rebuilding
        // the model.
        this(new Provider<List<T>>() {

            @Override
            public List<T> get() {
                return rowObjectList;
            }
        }, columnsProvider);

        // Only the list-based constructors turn autofilter on; the provider constructor and
        // Builder leave it off.
        setAllowAutofilter(true);
    }

    /**
     * @deprecated use the full constructor (2 parameters).
     */
    @Deprecated
    public AuroraTableModel(final List<T> rowObjectList) {
        this(new Provider<List<T>>() {

            @Override
            public List<T> get() {
                return rowObjectList;
            }
        });

        setAllowAutofilter(true);
    }

    public List<T> getFilteredRows() {
        if (!_allowAutofilter) {
            return _rowObjectsProvider.get();
        }

        // TODO: return the list filtered out. similar to
        // AutoFilterableRowObjectsProvider
        return _rowObjectsProvider.get();
    }

    public T getRow(int rowIndex) {
        return getRowObject(rowIndex);
    }

    public void setAllowAutofilter(boolean allowAutofilter) {
        _allowAutofilter = allowAutofilter;
    }

    @Override
    public int getRowCount() {
        return _rowObjectsProvider.get().size();
    }

    @Override
    public int getColumnCount() {
        return _columnsProvider.get().size();
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0 && column < _columnsProvider.get().size()) {
            return _columnsProvider.get().get(column).getColumnName();
        }
        return "";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column >= 0 && column < _columnsProvider.get().size()) {
            return _columnsProvider.get().get(column).getColumnClass();
        }

        return Object.class;
    }

    protected Object getValue(T row, int columnIndex) {
        // A null row object yields a null cell value without consulting the column definition.
        if (row == null) {
            return null;
        }

        return _columnsProvider.get().get(columnIndex).getValue(row);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Get row object.
        if (columnIndex >= 0 && columnIndex < _columnsProvider.get().size()) {

            // Only the column index is checked here; an out-of-range rowIndex reaches List.get in
            // getRowObject, which throws IndexOutOfBoundsException.
            return getValue(getRow(rowIndex), columnIndex);
        }

        return null;

    }

    @Override
    public boolean isCellEditable(int row, int column) {

        T rowObject = getRowObject(row);
        // A row slot holding null is never editable.
        if (rowObject == null) {
            return false;
        }

        if (column >= 0 && column < _columnsProvider.get().size()) {

            return _columnsProvider.get().get(column).isEditable(getRowObject(row));
        }

        return false;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {

        T rowObject = getRowObject(row);
        if (rowObject == null) {
            return;
        }

        if (column >= 0 && column < _columnsProvider.get().size()) {
            _columnsProvider.get().get(column).setValue(getRowObject(row), aValue);

            // The update is announced only for a valid column, so listeners redraw just that cell.
            fireTableCellUpdated(row, column);
        }
    }

    public T getRowObject(int row) {
        return _rowObjectsProvider.get().get(row);
    }

    @Deprecated
    protected List<AuroraTableModel.AuroraTableColumn<T>> initColumns() {
        return Lists.newArrayList();
    }

    /**
     * Reverse lookup by equals; it returns -1 when the object is not in the current list, and the
     * first index when the object appears more than once.
     */
    public int getRow(T rowObject) {
        return _rowObjectsProvider.get().indexOf(rowObject);
    }

    public static class Builder<T> {

        private Provider<List<T>> _rowObjectsProvider;

        private Provider<List<AuroraTableColumn<T>>> _columnsProvider;

        public Builder() {

        }

        public Builder<T> setRowObjectList(final List<T> rowObjectList) {
            _rowObjectsProvider = new Provider<List<T>>() {

                @Override
                public List<T> get() {
                    return rowObjectList;
                }
            };

            return this;
        }

        public Builder<T> setRowObjectsProvider(Provider<List<T>> rowObjectsProvider) {
            this._rowObjectsProvider = rowObjectsProvider;

            return this;
        }

        public static <T> Provider<List<AuroraTableColumn<T>>> createDefaultColumnsProvider(
                final List<AuroraTableColumn<T>> columns) {
            Provider<List<AuroraTableColumn<T>>> columnsProvider
                    = new Provider<List<AuroraTableColumn<T>>>() {

                        @Override
                        public List<AuroraTableColumn<T>> get() {
                            return columns;
                        }
                    };

            return columnsProvider;
        }

        public Builder<T> setColumns(List<AuroraTableColumn<T>> columns) {
            _columnsProvider = createDefaultColumnsProvider(columns);

            return this;
        }

        public Builder<T> setColumnsProvider(
                Provider<List<AuroraTableColumn<T>>> columnsProvider) {
            this._columnsProvider = columnsProvider;

            return this;
        }

        public AuroraTableModel<T> build() {
            // A model needs both sources; build fails with a bare RuntimeException otherwise, e.g.
            // when setColumns was never called.
            if (_rowObjectsProvider == null || _columnsProvider == null) {
                throw new RuntimeException();
            }

            return new AuroraTableModel<T>(_rowObjectsProvider, _columnsProvider);
        }
    }
}
