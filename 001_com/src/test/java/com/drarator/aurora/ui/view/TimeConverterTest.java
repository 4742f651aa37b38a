/*
 * Formats decimal hours as HH:MM and reads them back. 1.9999 h is 1 h 59.994 min, which rounds to
 * 60 minutes and must carry to 02:00, not 01:60. -0.5 h must keep its sign as -00:30 and parse
 * back to -0.5.
 */
package com.drarator.aurora.ui.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Hours formatted without seconds and read back.
 */
public class TimeConverterTest {

	@Test
	public void minutesRoundingUpToAWholeHourCarryIntoTheHour() {
		assertEquals("02:00", TimeConverter.convertDoubleToString(1.9999, false));
	}

	@Test
	public void aNegativeTimeUnderOneHourStaysNegative() {
		String text = TimeConverter.convertDoubleToString(-0.5, false);
		assertEquals("-00:30", text);
		assertEquals(-0.5, TimeConverter.convertStringToDouble(text), 1e-9);
	}
}
