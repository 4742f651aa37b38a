/*
 * Before the popup menu is shown, selects the table row under the mouse. With Ctrl held, the row
 * is added to the current selection; otherwise it replaces the selection.
 */
package com.dordelio.swingutils.table;

import com.dordelio.swingutils.popupmenu.PopupMenuHelper;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTable;

// A PopupMenuHelper for JTable that selects the row over which the right-'click' happened
public class TablePopupMenuHelper extends PopupMenuHelper {

    public TablePopupMenuHelper(JTable table, Function<MouseEvent, List<Component>> menuItemsProvider) {
        super(table, menuItemsProvider);
    }

    @Override
    protected boolean preShowPopupMenu(MouseEvent e) {
        JTable table = (JTable)e.getComponent();
        int row = table.rowAtPoint(e.getPoint());
        // A click below the last row or outside the rows gives -1.
        if (row < 0) {
            return false;
        }
        if (!e.isControlDown()) {
            table.clearSelection();
        }
        table.addRowSelectionInterval(row, row);
        return super.preShowPopupMenu(e);
    }
}
