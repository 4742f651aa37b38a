/*
 * JTable for the master schedule definition that moves any column selection interval starting at
 * column zero to start at column one, working with the column selection listener to keep the first
 * column unselected.
 */
package com.drarator.boeing.ui.view.multirun;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class MasterScheduleDefinitionTable extends JTable {
	final EditRateDefinitionDialog.MasterScheduleDefinitionPanel _panel;

	MasterScheduleDefinitionTable(EditRateDefinitionDialog.MasterScheduleDefinitionPanel panel,
			TableModel model) {
		super(model);
		_panel = panel;
	}
	
	/**
	 * Keeps the first column out of any column selection.
	 */
	@Override
    public void setColumnSelectionInterval(int index0, int index1) {
        // A start index of zero is moved to one so the first column is never included. Only index0
        // is checked, so a range given in reverse order with index1 at zero still includes it.
        if (index0 == 0) {
        	// For example, a request for columns 0 to 4 selects columns 1 to 4.
        	index0 = 1;
        }
        
        // Both indices must still lie within the column range, because JTable rejects an
        // out-of-range interval.
        super.setColumnSelectionInterval(index0, index1);
    }

}
