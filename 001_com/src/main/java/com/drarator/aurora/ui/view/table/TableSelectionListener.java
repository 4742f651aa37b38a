package com.drarator.aurora.ui.view.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Listens for mouse events on a table
 * 
 * Users may interact with the table in order to {@link #respondToUserSelection(int) select an item},
 * or to bring up a {@link #showPopupMenu(MouseEvent, int) right-click popup menu}
 *
 */
public abstract class TableSelectionListener extends MouseAdapter {

    protected JTable _table;

    public TableSelectionListener(JTable table) {
        _table = table;
    }

    /**
     * Show the popup menu when the press is a popup trigger.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        if (me.isPopupTrigger()) {
            // On a press the selection is not moved to the pointer, so the popup refers to the
            // existing selection, which may be -1.
            int selIndex = _table.getSelectedRow();
            if (_table.getModel() instanceof TableSorter) {
                // Converts the view row to a model row when the model is a TableSorter, so
                // subclasses always receive model indices.
                selIndex = ((TableSorter)_table.getModel()).modelIndex(selIndex);
            }
            showPopupMenu(me, selIndex);
        }
    }

    /**
     * Handle popup menu triggered by right-click.
     */
    @Override
    public void mouseReleased(MouseEvent me) {
        if (me.isPopupTrigger()) {
            // A release outside any cell shows no popup.
            if (!updateSelection(me)) return;

            // Read after updateSelection so the row under the pointer is the one used.
            int selIndex = _table.getSelectedRow();
            if (selIndex != -1) {
                if (_table.getModel() instanceof TableSorter) {
                    selIndex = ((TableSorter)_table.getModel()).modelIndex(selIndex);
                }
                showPopupMenu(me, selIndex);
            }
        }
    }

    /**
     * Selects the cell under the mouse pointer.
     * 
     * @param me
     * @return true if a cell was under the pointer and got selected; false otherwise.
     */
    protected boolean updateSelection(MouseEvent me) {
        int row =_table.rowAtPoint(me.getPoint());
        int column = _table.columnAtPoint(me.getPoint());

        if (row != -1 && column != -1) {
            _table.changeSelection(row, column, false, false);
            return true;
        }
        
        return false;
    }

    /**
     * Handle popup menu and double-click selection.
     */
    @Override
    public void mouseClicked(MouseEvent me) {
        // Reads the selection as it stands at click time; a click over nothing still uses the
        // previously selected row.
        int selRow = _table.getSelectedRow();

        if (selRow != -1) {
            if (_table.getModel() instanceof TableSorter) {
                selRow = ((TableSorter)_table.getModel()).modelIndex(selRow);
            }
            
            if (me.isPopupTrigger()) {
                showPopupMenu(me, selRow);
            }
            
            else if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 2) {
                respondToUserSelection(selRow);
            }
        }
    }


    /**
     * Handles user selection of a row.
     * @param selRow 
     */
    abstract protected void respondToUserSelection(int selRow);
    
    /**
     * Show popup menu for the selected row
     * 
     * @param me mouse event
     * @param selRow selected row
     */
    abstract protected void showPopupMenu(MouseEvent me, int selRow);
}
