package com.drarator.aurora.ui.view.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another table model sorted by one or more columns. A
 * click on a column header cycles that column through ascending, descending and unsorted; with
 * Ctrl held the other sort columns are kept. View rows are mapped
 * to model rows with {@link #modelIndex(int)}.
 * <p>
 * Subclasses may organize the rows as a hierarchy ({@link #isHierarchy()}): rows then stay
 * grouped under their node rows, and only rows of the same group are sorted against each other.
 */
public class TableSorter extends AbstractTableModel implements RowTranslatingTableModel {
    private static final long serialVersionUID = 1L;

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    /**
     * Returned for columns that are not sorted. setSortingStatus checks for it by identity, so it
     * never enters _sortingColumns.
     */
    private static final Directive UNSORTED = new Directive(-1, NOT_SORTED);

    /** Compares Comparable values by their natural order. */
    private static final Comparator<Object> NATURAL_ORDER_COMPARATOR = new Comparator<Object>() {
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int compare(Object o1, Object o2) {
            // Throws ClassCastException for a value that is not Comparable or is of another type.
            // getComparator picks this comparator only when the column class is Comparable.
            return ((Comparable)o1).compareTo(o2);
        }
    };

    /** Compares values by their text. */
    public static final Comparator<Object> LEXICAL_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            // Nulls never get here, because Row.compareTo orders them first.
            return o1.toString().compareTo(o2.toString());
        }
    };

    protected TableModel _tableModel;
    private JTableHeader _tableHeader;
    private final MouseAdapter _headerClickListener = new HeaderClickListener();
    private final TableModelListener _modelChangeListener = new ModelChangeListener();
    private final List<Directive> _sortingColumns = new ArrayList<Directive>();

    /** When set, every column is compared by its text. */
    protected boolean _enforceSimpleComparator = false;

    /**
     * Cached mappings; null means stale. They are rebuilt lazily on the next access.
     */
    private Row[] _viewToModel;
    private int[] _modelToView;

    public TableSorter() {
    }

    public TableSorter(TableModel tableModel) {
        this();
        setTableModel(tableModel);
    }

    public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
        this();
        setTableHeader(tableHeader);
        setTableModel(tableModel);
    }

    private void invalidateRowMapping() {
        _viewToModel = null;
        _modelToView = null;
    }

    public TableModel getTableModel() {
        return _tableModel;
    }

    /**
     * Shows the given model; the sort columns are kept.
     */
    public void setTableModel(TableModel tableModel) {
        if (_tableModel != null) {
            // Detach from the old model so its events no longer re-sort this view.
            _tableModel.removeTableModelListener(_modelChangeListener);
        }
        _tableModel = tableModel;
        if (_tableModel != null) {
            _tableModel.addTableModelListener(_modelChangeListener);
        }
        // Kept sort columns may name columns the new model lacks. Row.compareTo skips those.
        invalidateRowMapping();
        fireTableStructureChanged();
    }

    public JTableHeader getTableHeader() {
        return _tableHeader;
    }

    /**
     * Makes clicks on the header sort, and shows the sort state in the header.
     */
    public void setTableHeader(JTableHeader tableHeader) {
        if (_tableHeader != null) {
            _tableHeader.removeMouseListener(_headerClickListener);
            TableCellRenderer renderer = _tableHeader.getDefaultRenderer();
            if (renderer instanceof SortStateHeaderRenderer) {
                // Puts back the renderer that was wrapped, so the old header no longer shows this
                // sorter's arrows.
                _tableHeader.setDefaultRenderer(((SortStateHeaderRenderer)renderer)._baseRenderer);
            }
        }
        _tableHeader = tableHeader;
        if (_tableHeader != null) {
            _tableHeader.addMouseListener(_headerClickListener);
            _tableHeader.setDefaultRenderer(new SortStateHeaderRenderer(_tableHeader.getDefaultRenderer()));
        }
    }

    public boolean isSorting() {
        return !_sortingColumns.isEmpty();
    }

    /**
     * The sort columns in priority order; the list is a copy.
     */
    public List<Directive> getSortingColumns() {
        return new ArrayList<Directive>(_sortingColumns);
    }

    /**
     * Replaces the sort columns (in priority order).
     */
    public void setSortingColumns(List<Directive> sortingColumns) {
        _sortingColumns.clear();
        if (sortingColumns != null) {
            for (Directive directive : sortingColumns) {
                // Null and unsorted directives are dropped. Two directives for one column are both
                // kept, and getDirective returns the first.
                if (directive != null && directive.getDirection() != NOT_SORTED) {
                    _sortingColumns.add(directive);
                }
            }
        }
        sortingStatusChanged();
    }

    public void clearSortingColumns() {
        _sortingColumns.clear();
        sortingStatusChanged();
    }

    /**
     * The sort directive of the column, or an unsorted directive.
     */
    public Directive getDirective(int column) {
        for (Directive directive : _sortingColumns) {
            if (directive.getColumn() == column) {
                return directive;
            }
        }
        return UNSORTED;
    }

    /**
     * ASCENDING, DESCENDING or NOT_SORTED.
     */
    public int getSortingStatus(int column) {
        return getDirective(column).getDirection();
    }

    /**
     * Sets the direction of one column; a newly sorted column gets the lowest priority.
     */
    public void setSortingStatus(int column, int status) {
        Directive directive = getDirective(column);
        // Removed and then re-added at the end, so changing the direction of a sorted column also
        // gives it the lowest priority.
        if (directive != UNSORTED) {
            _sortingColumns.remove(directive);
        }
        if (status != NOT_SORTED) {
            _sortingColumns.add(new Directive(column, status));
        }
        sortingStatusChanged();
    }

    /**
     * Called whenever the sort columns changed; re-sorts the rows.
     */
    protected void sortingStatusChanged() {
        invalidateRowMapping();
        // A data change, not a structure change: the columns stay and only the row order is new.
        fireTableDataChanged();
        if (_tableHeader != null) {
            _tableHeader.repaint();
        }
    }

    /**
     * The comparator of the column: the natural order for Comparable columns, else the text.
     */
    public Comparator<?> getComparator(int column) {
        if (_enforceSimpleComparator) {
            return LEXICAL_COMPARATOR;
        }
        Class<?> columnType = _tableModel.getColumnClass(column);
        // A column whose class is Object, or is not Comparable, falls back to comparing text.
        if (Comparable.class.isAssignableFrom(columnType)) {
            return NATURAL_ORDER_COMPARATOR;
        }
        return LEXICAL_COMPARATOR;
    }

    public void setEnforceSimpleComparator(boolean enforceSimpleComparator) {
        _enforceSimpleComparator = enforceSimpleComparator;
        sortingStatusChanged();
    }

    /**
     * The value of the model row that is compared when sorting.
     */
    public Object getValueToCompareAt(int row, int column) {
        return _tableModel.getValueAt(row, column);
    }

    /**
     * Whether the rows form a hierarchy of groups; false by default.
     */
    protected boolean isHierarchy() {
        return false;
    }

    /**
     * Whether the row heads a group of the hierarchy; false by default.
     */
    protected boolean isNodeRow(Row row) {
        return false;
    }

    /**
     * The path of groups the row belongs to (for a node row, the group it heads); rows with equal
     * keys are sorted against each other. Null by default.
     */
    protected <T> List<T> getHierarchyKey(Row row) {
        return null;
    }

    /**
     * The model rows in view order.
     */
    public Row[] getViewToModel() {
        if (_viewToModel == null) {
            // Without a model the mapping is empty.
            int tableModelRowCount = _tableModel == null ? 0 : _tableModel.getRowCount();
            Row[] viewToModel = new Row[tableModelRowCount];
            for (int row = 0; row < tableModelRowCount; row++) {
                viewToModel[row] = new Row(row);
            }
            if (isSorting()) {
                if (isHierarchy()) {
                    sortHierarchy(viewToModel);
                } else {
                    // Row.compareTo ends on the model index, so no two rows tie and the order is
                    // always the same.
                    Arrays.sort(viewToModel);
                }
            }
            _viewToModel = viewToModel;
        }
        return _viewToModel;
    }

    private void sortHierarchy(Row[] rows) {
        final Map<Row, List<Object>> keys = new HashMap<Row, List<Object>>();
        final Map<List<Object>, Row> nodeRows = new HashMap<List<Object>, Row>();
        for (Row row : rows) {
            List<Object> key = getHierarchyKey(row);
            // A null key puts the row in the top-level group, the empty key.
            key = key == null ? Collections.emptyList() : key;
            keys.put(row, key);
            // Only the first node row seen for a key heads the group. Any later one sorts like an
            // ordinary row of that group.
            if (isNodeRow(row) && !nodeRows.containsKey(key)) {
                nodeRows.put(key, row);
            }
        }
        Arrays.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row r1, Row r2) {
                List<Object> k1 = keys.get(r1);
                List<Object> k2 = keys.get(r2);
                int common = 0;
                // common is the length of the shared key prefix. For example, [a, b] and [a, c]
                // give 1.
                while (common < k1.size() && common < k2.size() && k1.get(common).equals(k2.get(common))) {
                    common++;
                }
                if (common == k1.size() && common == k2.size()) {
                    // same group: its node row first, then the rows by the sort columns
                    boolean node1 = nodeRows.get(k1) == r1;
                    boolean node2 = nodeRows.get(k2) == r2;
                    if (node1 != node2) {
                        return node1 ? -1 : 1;
                    }
                    return r1.compareTo(r2);
                }
                // k1 is a proper prefix of k2, so r1's group contains r2's subgroup.
                if (common == k1.size()) {
                    // r2 is in a subgroup of r1's group: the node and the direct rows come first
                    return -1;
                }
                if (common == k2.size()) {
                    return 1;
                }
                // different subgroups: ordered by their node rows
                Row g1 = nodeRows.get(k1.subList(0, common + 1));
                Row g2 = nodeRows.get(k2.subList(0, common + 1));
                int result = (g1 != null && g2 != null) ? g1.compareTo(g2) : 0;
                // If a node row is missing or the node rows tie, the text of the differing key
                // elements decides.
                return result != 0 ? result : String.valueOf(k1.get(common)).compareTo(String.valueOf(k2.get(common)));
            }
        });
    }

    /**
     * For each model row, its view row.
     */
    public int[] getModelToView() {
        if (_modelToView == null) {
            Row[] viewToModel = getViewToModel();
            int[] modelToView = new int[viewToModel.length];
            for (int i = 0; i < viewToModel.length; i++) {
                // This inverts the view order. For example, view rows showing model rows 2, 0, 1
                // give modelToView [1, 2, 0].
                modelToView[viewToModel[i].getModelIndex()] = i;
            }
            _modelToView = modelToView;
        }
        return _modelToView;
    }

    @Override
    public int modelIndex(int viewIndex) {
        // viewIndex must be in range of the current row count. A stale mapping is rebuilt first.
        return getViewToModel()[viewIndex].getModelIndex();
    }

    @Override
    public int viewIndex(int modelIndex) {
        return getModelToView()[modelIndex];
    }

    // TableModel interface methods

    @Override
    public int getRowCount() {
        return (_tableModel == null) ? 0 : _tableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return (_tableModel == null) ? 0 : _tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Rows are view rows and are translated to model rows here. Columns are passed on
        // unchanged.
        return _tableModel.isCellEditable(modelIndex(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return _tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        _tableModel.setValueAt(aValue, modelIndex(row), column);
    }

    /**
     * The sort of one column: its index and direction (ASCENDING or DESCENDING).
     */
    public static class Directive implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int _column;
        private final int _direction;

        public Directive(int column, int direction) {
            _column = column;
            _direction = direction;
        }

        public int getColumn() {
            return _column;
        }

        public int getDirection() {
            return _direction;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Directive && ((Directive)o)._column == _column && ((Directive)o)._direction == _direction;
        }

        @Override
        public int hashCode() {
            return 31 * _column + _direction;
        }

        @Override
        public String toString() {
            return "Directive[" + _column + ", " + _direction + "]";
        }
    }

    /**
     * A model row, ordered by the sort columns (then by model index, so the order is stable).
     * Nulls sort first.
     */
    public class Row implements Comparable<Row> {
        private final int _modelIndex;

        public Row(int index) {
            _modelIndex = index;
        }

        public int getModelIndex() {
            return _modelIndex;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int compareTo(Row other) {
            int row1 = _modelIndex;
            int row2 = other._modelIndex;
            for (Directive directive : _sortingColumns) {
                int column = directive.getColumn();
                // Directives for columns the current model does not have are ignored.
                if (column < 0 || column >= getColumnCount()) {
                    continue;
                }
                Object o1 = getValueToCompareAt(row1, column);
                Object o2 = getValueToCompareAt(row2, column);
                int comparison;
                if (o1 == null && o2 == null) {
                    comparison = 0;
                } else if (o1 == null) {
                    // Null sorts before any value when ascending. DESCENDING flips this, so nulls
                    // come last.
                    comparison = -1;
                } else if (o2 == null) {
                    comparison = 1;
                } else {
                    comparison = ((Comparator)getComparator(column)).compare(o1, o2);
                }
                if (comparison != 0) {
                    // Only the column comparison is flipped. The model-index tie-break below stays
                    // ascending in both directions.
                    return directive.getDirection() == DESCENDING ? -comparison : comparison;
                }
            }
            return Integer.compare(row1, row2);
        }
    }

    /**
     * Re-sorts when the model changes.
     */
    private class ModelChangeListener implements TableModelListener {
        @Override
        public void tableChanged(TableModelEvent e) {
            invalidateRowMapping();
            // HEADER_ROW marks a structure change, so the table must rebuild its columns as well.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
        }
    }

    /**
     * Cycles the clicked column through ascending, descending and unsorted. Without Ctrl, the
     * other sort columns are dropped.
     */
    private class HeaderClickListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // The listener is only added to headers in setTableHeader, so the source is always a
            // JTableHeader.
            JTableHeader h = (JTableHeader)e.getSource();
            TableColumnModel columnModel = h.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn == -1) {
                return;
            }
            // The view column is converted to the model column, so sorting follows columns the
            // user has moved.
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            if (column == -1) {
                return;
            }
            // The status is read before clearing. Without Ctrl, clicking a sorted column still
            // advances its direction rather than restarting at ascending.
            int status = getSortingStatus(column);
            if (!e.isControlDown()) {
                // No event fires here; setSortingStatus below fires it once for both changes.
                _sortingColumns.clear();
            }
            int next;
            if (status == NOT_SORTED) {
                next = ASCENDING;
            } else if (status == ASCENDING) {
                next = DESCENDING;
            } else {
                next = NOT_SORTED;
            }
            setSortingStatus(column, next);
        }
    }

    /**
     * Adds an arrow for the sort direction of the column to the header renderer.
     */
    private class SortStateHeaderRenderer implements TableCellRenderer {
        private final TableCellRenderer _baseRenderer;

        SortStateHeaderRenderer(TableCellRenderer tableCellRenderer) {
            _baseRenderer = tableCellRenderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component c = _baseRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);
            if (c instanceof JLabel) {
                JLabel l = (JLabel)c;
                // The text goes left of the icon, so the arrow follows the title.
                l.setHorizontalTextPosition(JLabel.LEFT);
                int modelColumn = table.convertColumnIndexToModel(column);
                int status = getSortingStatus(modelColumn);
                l.setIcon(status == NOT_SORTED ? null
                    : new SortArrowIcon(status == DESCENDING, l.getFont().getSize(), _sortingColumns.indexOf(getDirective(modelColumn))));
            }
            return c;
        }
    }

    /**
     * A filled triangle pointing up (ascending) or down (descending); the first sort column gets
     * the largest one.
     */
    private static class SortArrowIcon implements Icon {
        private final boolean _descending;
        private final int _size;
        private final int _priority;

        SortArrowIcon(boolean descending, int size, int priority) {
            _descending = descending;
            _size = size;
            _priority = priority;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Example: font size 12 gives width 10 and height 5 at priority 0, and width 8 and
            // height 4 at priority 1. The width never drops below 4.
            int width = Math.max(4, _size - 2 - 2 * _priority);
            int height = width / 2;
            // The arrow is centred in a square as wide as the font size.
            int left = x + (_size - width) / 2;
            int top = y + (_size - height) / 2;
            int[] xs = { left, left + width, left + width / 2 };
            int[] ys = _descending ? new int[] { top, top, top + height } : new int[] { top + height, top + height, top };
            g.setColor(c == null ? Color.GRAY : c.getForeground());
            g.fillPolygon(xs, ys, 3);
        }

        @Override
        public int getIconWidth() {
            return _size;
        }

        @Override
        public int getIconHeight() {
            return _size;
        }
    }
}
