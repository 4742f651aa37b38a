/*
 * Mirrors the allow-position-increase check box into the panel's rate definition state, pushing
 * the box's current selection each time the box fires an action.
 */
package com.drarator.boeing.ui.view.multirun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AllowPositionIncreaseActionListener implements ActionListener {
	/**
	 * The panel supplies the check box that is read and the state that is written.
	 */
	final EditRateDefinitionDialog.RateDefinitionPanel _panel;

	AllowPositionIncreaseActionListener(EditRateDefinitionDialog.RateDefinitionPanel panel) {
		_panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Copies the check box state into the rate definition state on each click.
		_panel._rateDefinitionState.setAllowPositionIncrease(_panel._allowPositionIncreaseCheckBox.isSelected());
	}
}
