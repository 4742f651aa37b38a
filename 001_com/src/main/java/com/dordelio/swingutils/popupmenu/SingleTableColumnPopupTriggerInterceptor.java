/*
 * Accepts a popup trigger only inside one view column. The column is checked first, so the default
 * table interceptor, which rejects clicks off the rows and selects the clicked row, runs only for
 * that column.
 */
package com.dordelio.swingutils.popupmenu;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class SingleTableColumnPopupTriggerInterceptor implements PopupMenuManager.PopupTriggerInterceptor {

	private int column;
	private DefaultTablePopupTriggerInterceptor defaultInterceptor = new DefaultTablePopupTriggerInterceptor();

	public SingleTableColumnPopupTriggerInterceptor(int column) {
		this.column = column;
	}

	@Override
	public boolean isValidPopupTrigger(MouseEvent evt) {
		JTable table = (JTable) evt.getComponent();
		if (table.columnAtPoint(evt.getPoint()) == column && defaultInterceptor.isValidPopupTrigger(
				evt)) {
			return true;
		} else {
			return false;
		}
	}

}
