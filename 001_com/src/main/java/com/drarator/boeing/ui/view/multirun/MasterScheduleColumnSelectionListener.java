/*
 * Watches column selection changes of the master schedule table and keeps its first column out of
 * them, either by clearing the selection or by reselecting from column one.
 */
package com.drarator.boeing.ui.view.multirun;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MasterScheduleColumnSelectionListener implements ListSelectionListener {
	final EditRateDefinitionDialog.MasterScheduleDefinitionPanel _panel;

	MasterScheduleColumnSelectionListener(EditRateDefinitionDialog.MasterScheduleDefinitionPanel panel) {
		_panel = panel;
	}
	
	/**
	 * Keeps the first column out of any column selection.
	 */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Reacts only when the changed range begins at column zero. Selecting column zero alone
        // clears the whole selection; otherwise the range from column one is reselected.
        if (e.getFirstIndex() == 0) {
            // The first and last index bound the range whose selection may have changed, not the
            // new selection. For example, a changed range of 0 to 3 leads to
            // setColumnSelectionInterval(1, 3).
            if (e.getLastIndex() == 0) {
            	_panel._masterScheduleDefinitionTable.clearSelection();
            } else {
                // This goes through the table's own override, which also keeps column zero out of the
                // range.
                _panel._masterScheduleDefinitionTable.setColumnSelectionInterval(1, e.getLastIndex());
            }
        }
    }

}
