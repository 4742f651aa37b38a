/*
 * Handles the milestone buffer dialog's Cancel button: it marks the dialog as not accepted and
 * disposes it, so the blocked showDialog call returns null.
 */
package com.drarator.boeing.ui.view.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener
{
	final MilestoneBufferSettings.MilestoneBufferDialog dialog;
	
	CancelButtonListener(MilestoneBufferSettings.MilestoneBufferDialog dialog) {this.dialog = dialog;}

	public void actionPerformed(ActionEvent e)
	{
		dialog.isOK = false;
		dialog.dispose();
	}
} // CancelButtonListener
