/*
 * Deactivation action that ends any cell edit in progress on its table through stopCellEditing,
 * and always returns true to allow deactivation.
 */
package com.drarator.aurora.ui.view.navtree;

import javax.swing.JTable;

public class StopCellEditingAction implements NavTreeDeactivationAction {
	private JTable _table;
	public StopCellEditingAction(JTable targetTable) {
		_table = targetTable;
	}

	@Override
	public boolean deactivate() {
		if (_table.isEditing()) {
			_table.getCellEditor().stopCellEditing();
		}
		return true;
	}

}
