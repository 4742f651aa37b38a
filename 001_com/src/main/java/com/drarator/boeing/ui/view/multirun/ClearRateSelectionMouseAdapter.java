/*
 * Clears the rate definition table's selection whenever a mouse button is pressed on the component
 * this adapter is added to.
 */
package com.drarator.boeing.ui.view.multirun;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClearRateSelectionMouseAdapter extends MouseAdapter {
	final EditRateDefinitionDialog.RateDefinitionPanel _panel;

	ClearRateSelectionMouseAdapter(EditRateDefinitionDialog.RateDefinitionPanel panel) {
		_panel = panel;
	}
	
	@Override
    public void mousePressed(MouseEvent e) {
        // Any mouse press on the table drops its current selection.
        _panel._rateDefinitionTable.clearSelection();
    }

}
