/*
 * Records the source, row and column of a cell selection change and is never changed after
 * construction; its value equality lets the selection table skip notifying listeners again for the
 * same cell.
 */
package com.drarator.aurora.ui.view.table;

public class CellSelectionEvent {
    private Object _source;
    private int _row;
    private int _column;

    public CellSelectionEvent(Object source, int row, int column) {
        _source = source;
        _row = row;
        _column = column;
    }

    public Object getSource() {
        return _source;
    }

    public int getColumn() {
        return _column;
    }

    public int getRow() {
        return _row;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CellSelectionEvent)) {
            return false;
        }
        CellSelectionEvent ev = (CellSelectionEvent) o;
        if ((_source == null && ev._source == null)
                || (_source != null && _source.equals(ev._source) && _row == ev._row
                && _column == ev._column)) {
            return true;
        }
        return false;
    }
}
