/*
 * Sends a parameterless "GuiClearDeltaCapacityPlans" message; the receiver decides which plans are
 * cleared.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Requests deletion of all Delta Capacity Plans
 */
public class ClearUseProfilesAction implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		AuroraMessage msg = new AuroraMessage("GuiClearDeltaCapacityPlans");
		GuiFacade.getDispatcher().sendMessage(msg);
	}
}
