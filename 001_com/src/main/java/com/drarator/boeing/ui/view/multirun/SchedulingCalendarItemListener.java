/*
 * Stores the calendar chosen in the panel into the rate definition state whenever the scheduling
 * calendar selection changes.
 */
package com.drarator.boeing.ui.view.multirun;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SchedulingCalendarItemListener implements ItemListener {
	final EditRateDefinitionDialog.RateDefinitionPanel _panel;

	SchedulingCalendarItemListener(EditRateDefinitionDialog.RateDefinitionPanel panel) {
		_panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Reacts only to SELECTED, because a selection change also sends a DESELECTED event for
		// the item it replaces.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// The calendar is taken from the panel, not from the event's item.
			_panel._rateDefinitionState.setSchedulingCalendar(_panel.getSelectedCalendar()); 
		}
	}
	
}
