/*
 * Action listener that links a selection control to the step's input observer. Every fired action
 * reports the step and its stored status, even when nothing changed.
 */
package com.drarator.aurora.networking.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Re-announces the step's current input status to its observer whenever a selection action fires.
 */
class SessionTypeSelectionListener implements ActionListener
{
	final SessionConfigurationHelper.NewSessionTypeSelectionStep step;
	
	SessionTypeSelectionListener(SessionConfigurationHelper.NewSessionTypeSelectionStep step)
	{
		this.step = step;
	}
	
	/**
	 * Runs once per fired action.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Passes the stored status as is; this listener does not recompute it.
		step._inputObserver.notifyInputStatusChanged(step, step._inputStatus);
	}
}
