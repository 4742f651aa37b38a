package com.drarator.aurora.ui.view.table;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

//
// class that handles all set up of cell selection model and
// selection listeners.
// Maintains independent list of CellSelectionListeners, and
// generates Cell selection events to that list directly from
// the internal list selection listeners that are set up.
// (so "normal" table selection listener won't get duplicate
// events...)
//
public class CellSelectionTable extends JTable {
    private static final long serialVersionUID = 5179622969825991958L;
    /**
     * One listener per selection model; a cell change can fire both, and the previous event
     * filters out the duplicate.
     */
    private final ListSelectionListener _rowListener = new RowSelectionListener();
    private final ListSelectionListener _columnListener = new ColumnSelectionListener();
    private CellSelectionEvent _previousEvent = null;
    private boolean _selectionListenersAdded = false;

    public CellSelectionTable() {
        super();
        setCellSelectionEnabled(true);
    }

    public CellSelectionTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        setCellSelectionEnabled(true);
    }

    public CellSelectionTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        setCellSelectionEnabled(true);
    }

    public CellSelectionTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        setCellSelectionEnabled(true);
    }

    public CellSelectionTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        setCellSelectionEnabled(true);
    }

    public CellSelectionTable(TableModel dm) {
        super(dm);
        setCellSelectionEnabled(true);
    }

    public CellSelectionTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        setCellSelectionEnabled(true);
    }

    /**
     * Adds the CellSelectionListener to this table. When the cell selection changes, this is the replacement for
     * ListSelectionListener.
     * 
     * @param listener
     *            the CellSelectionListener
     */
    public void addCellSelectionListener(CellSelectionListener listener) {
        listenerList.add(CellSelectionListener.class, listener);
        // The internal listeners are attached once, however many cell listeners are added.
        if (!_selectionListenersAdded) {
            getSelectionModel().addListSelectionListener(_rowListener);
            getColumnModel().getSelectionModel().addListSelectionListener(_columnListener);
            _selectionListenersAdded = true;
        }
    }

    /**
     * Removes the CellSelectionListener.
     * 
     * @param listener
     *            the CellSelectionListener
     */
    public void removeCellSelectionListener(CellSelectionListener listener) {
        listenerList.remove(CellSelectionListener.class, listener);
        // The internal listeners are detached once the last cell listener is removed. If the
        // selection models are replaced while attached, the listeners stay on the old ones.
        if (listenerList.getListenerCount(CellSelectionListener.class) == 0) {
            getSelectionModel().removeListSelectionListener(_rowListener);
            getColumnModel().getSelectionModel().removeListSelectionListener(_columnListener);
            _selectionListenersAdded = false;
        }
    }

    private class RowSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            dispatchCellSelectionEvent();
        }
    } // end RowSelectionListener

    private class ColumnSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            dispatchCellSelectionEvent();
        }
    } // end ColumnSelectionListener

    private void dispatchCellSelectionEvent() {
        CellSelectionEvent event = new CellSelectionEvent(this, getSelectedRow(), getSelectedColumn());
        // Only a changed (row, column) pair is dispatched, so a row change and a column change for
        // the same cell produce one event.
        if (!event.equals(_previousEvent)) {
            for (CellSelectionListener listener : listenerList.getListeners(CellSelectionListener.class)) {
                listener.valueChanged(event);
            }
        }
        // Updated even when nothing was dispatched, so the next comparison is always against the
        // latest state.
        _previousEvent = event;
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component c = super.prepareEditor(editor, row, column);
        // Selecting all means typing replaces the old value instead of adding to it.
        if (c instanceof JTextComponent) {
            // User wants to edit value. We'll select all to save him the trouble.
            ((JTextComponent) c).selectAll();
        }
        return c;
    }
}
