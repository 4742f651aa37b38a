/*
 * Checks the text that the hour duration widget shows for a fractional number of hours.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A duration in hours shows as hours and two-digit minutes.
 */
public class HourDurationWidgetTest {

	@Test(timeout = 60000)
	public void showsFractionalHoursAsRoundedTwoDigitMinutes() {
		HourDurationWidget widget = new HourDurationWidget();
		widget.setValue(1.15);
		// 0.15 h × 60 = 9 minutes, padded to two digits, gives "1:09".
		assertEquals("1:09", widget.getDisplayString());
	}
}
