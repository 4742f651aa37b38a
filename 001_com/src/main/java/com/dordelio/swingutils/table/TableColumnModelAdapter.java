package com.dordelio.swingutils.table;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * A {@link TableColumnModelListener} whose methods do nothing, so that a subclass overrides only
 * the events it is interested in.
 */
public abstract class TableColumnModelAdapter implements TableColumnModelListener {

    /**
     * Add, remove and move events carry the column indexes in fromIndex and toIndex of the event.
     */
    @Override
    public void columnAdded(TableColumnModelEvent e) {
        // Not of interest unless overridden.
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        // Not of interest unless overridden.
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        // Not of interest unless overridden.
    }

    /**
     * Margin changes arrive as a plain ChangeEvent, so an override gets no column indexes.
     */
    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // Not of interest unless overridden.
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        // Not of interest unless overridden.
    }
}
