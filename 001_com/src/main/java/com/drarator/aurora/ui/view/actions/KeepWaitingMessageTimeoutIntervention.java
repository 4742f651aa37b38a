/*
 * Timeout callback that asks the user, in a dialog over the given window, whether to keep waiting
 * for a MetaServer reply.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.MessageTimeoutIntervention;

import java.awt.Window;

import javax.swing.JOptionPane;

public class KeepWaitingMessageTimeoutIntervention implements MessageTimeoutIntervention {
	
	private final Window parent;
	
	public KeepWaitingMessageTimeoutIntervention(final Window parent) {
		this.parent = parent;
	}

	@Override
	public long howLongToContinueWaiting(final long timeout, final long waitedSoFar) {
		final Object[] options = { "Keep Waiting", "Give Up" };
		// Milliseconds are truncated to whole seconds, so 4999 becomes 4.
		final int waitedSoFarSecs = (int) (waitedSoFar / 1000);
		final int result = JOptionPane.showOptionDialog(parent, "No response from the MetaServer after " + waitedSoFarSecs + " seconds.", "MetaServer Timeout",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		
		// showOptionDialog returns the index of the chosen option
		if (result == 0) {
			// Keep Waiting grants another full timeout; Give Up, or closing the dialog, which
			// returns -1, gives 0.
			return timeout;
		} else {
			return 0L;
		}
	}
}
