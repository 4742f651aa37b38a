/*
 * Switches all durations to one target duration type. It first updates the menu bar's displayed
 * active type, then sends a "SetManipulateDuration" message whose "target duration" field names
 * that type. AggressiveModeScheduleAndWait reuses it to set "aggressive duration" before
 * scheduling.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.ui.view.menu.BoeingMenuBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DurationTypeUpdateListener implements ActionListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(DurationTypeUpdateListener.class);
	
	private final String _targetDuration;
	private final BoeingMenuBar _menuBar;
	
	public DurationTypeUpdateListener(String targetDuration, BoeingMenuBar menuBar) {
		this._targetDuration = targetDuration;
		this._menuBar = menuBar;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		setActiveDuration(_targetDuration);
	}

	
	protected void setActiveDuration(String targetDur) {
		System.out.println("Setting all durations to " + targetDur);
		
		// A null menu bar is allowed; in that case only the message is sent and no menu state
		// changes.
		if (_menuBar != null) {
			_menuBar.setActiveDurationType(targetDur);
		}
		
		// The menu update happens outside the try, so an exception there propagates, while
		// failures in building or sending the message are only logged.
		try {
			AuroraMessage msg = constructDurationSetMessage(targetDur);
			GuiFacade.getDispatcher().sendMessage(msg);
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex);
		}
	}

	
	/**
	 * Public so callers can build the message without sending it. Unlike the other listeners, it
	 * carries no flow identifiers, only the target duration name.
	 */
	public AuroraMessage constructDurationSetMessage(String targetDur) {
		AuroraMessage m = new AuroraMessage("SetManipulateDuration");
		m.setField("target duration", targetDur);
		return m;		
	}
}
