/*
 * Parses the panel's date text when focus leaves the field and stores the resulting calendar as
 * the build basis date in the rate definition state.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.util.ShaiCalendar;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

/**
 * Commits the build basis date when the date field loses focus.
 */
class BuildBasisDateFocusListener extends FocusAdapter {
	final EditRateDefinitionDialog.RateDefinitionPanel _panel;

	BuildBasisDateFocusListener(EditRateDefinitionDialog.RateDefinitionPanel panel) {
		_panel = panel;
	}

    @Override
    public void focusLost(FocusEvent evt) {
        String date = _panel._dateField.getText();
        ShaiCalendar cal;
        try {
            // Only ParseException is caught. The calendar parser is a static member of the dialog,
            // so every panel shares it.
            cal = EditRateDefinitionDialog._calendarParser.parse(date, null);
        } catch (ParseException e) {
            // Text that will not parse falls back to the start of the current month, so the state
            // always gets a date.
            cal = ShaiCalendar.getStartOfCurrentMonth();
        }
        // Runs on every focus loss, even when the text did not change. The field keeps the text as
        // typed, so after a fallback the field and the stored date can differ.
        _panel._rateDefinitionState.setBuildBasisDate(cal);
    }
}
