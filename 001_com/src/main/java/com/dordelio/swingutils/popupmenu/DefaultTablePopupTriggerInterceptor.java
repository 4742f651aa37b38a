/*
 * Checks a popup trigger on a JTable and selects the clicked row, so menu actions can read that
 * row from the selection. It rejects clicks that land on no row and commits any edit in progress
 * first.
 */
package com.dordelio.swingutils.popupmenu;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class DefaultTablePopupTriggerInterceptor implements PopupMenuManager.PopupTriggerInterceptor {

	private boolean allowMultipleTargetRows = false;

	@Override
	public boolean isValidPopupTrigger(MouseEvent evt) {
		JTable table = (JTable) evt.getComponent();
		int row = table.rowAtPoint(evt.getPoint());
		if (row < 0) {
			return false;
		}

		if (table.isEditing()) {
			// Stop editing, keeping any value that was entered.
			table.getCellEditor().stopCellEditing();
		}
		// When false, the clicked row replaces the current selection; when true, it is added to
		// it.
		if (!allowMultipleTargetRows) {
			table.clearSelection();
		}
		table.getSelectionModel().addSelectionInterval(row, row);

		return true;
	}

	public void setAllowMultipleTargetRows(boolean allowMultipleTargetRows) {
		this.allowMultipleTargetRows = allowMultipleTargetRows;
	}

}
