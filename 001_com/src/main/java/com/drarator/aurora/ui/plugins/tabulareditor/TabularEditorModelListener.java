package com.drarator.aurora.ui.plugins.tabulareditor;

import java.util.EventListener;

public interface TabularEditorModelListener extends EventListener
{
    /**
     * A column was added, removed, or its display or internal name, description, formatting pattern,
     * or summarization method has been altered. OR the list of visible columns has changed.
     */
    public void columnDefinitionsChanged();

    /**
     * A column's data has changed.
     *
     * @param columnIndex Specifies which column has changed, or -1 to indicate all columns have changed.
     */
    public void columnDataChanged( int columnIndex );

    /**
     * All row-columns cells have changed.
     *
     * @see {@link #columnDataChanged(int)}
     */
    public static final int ALL_ROWS = -2;
}
