/*
 * Handles the milestone buffer dialog's OK button: the dialog closes as accepted only when the
 * duration parses as a number, and otherwise shows an error and stays open.
 */
package com.drarator.boeing.ui.view.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class OkButtonListener implements ActionListener
{
	final MilestoneBufferSettings.MilestoneBufferDialog dialog;
	
    OkButtonListener(MilestoneBufferSettings.MilestoneBufferDialog dialog) {this.dialog = dialog;}

	public void actionPerformed(ActionEvent e)
	{
		try {
			// Called only to validate: empty or non-numeric text throws here, before isOK is set.
			dialog.getDuration();
			dialog.isOK = true;
			dialog.dispose();
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(dialog.durationEditor,
				"Input number in Duration box.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
} // OkButtonListener
