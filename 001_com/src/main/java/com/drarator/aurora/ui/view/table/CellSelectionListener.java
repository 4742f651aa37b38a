package com.drarator.aurora.ui.view.table;

import java.util.EventListener;

//
// Class to handle table cell selection events
//
public interface CellSelectionListener extends EventListener {

    /**
     * Receives the selected row and column as view indexes, -1 when none is selected.
     */
    public void valueChanged(CellSelectionEvent e);
} // end CellSelectionListener
