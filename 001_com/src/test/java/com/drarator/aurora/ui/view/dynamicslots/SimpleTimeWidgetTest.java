/*
 * Sets decimal hours on a SimpleTimeWidget and reads them back. 1 + 9/60 must return as exactly
 * 1:09 within 1e-9, not 1:08. 45 seconds past 13:59 are cut off rather than rounded, so the value
 * read back is 13 + 59/60.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleTimeWidgetTest {

	@Test
	public void aTimeShowsItsOwnMinute() throws Exception {
		SimpleTimeWidget widget = new SimpleTimeWidget();
		widget.setValue(1 + 9 / 60.0);
		assertEquals(1 + 9 / 60.0, (Double) widget.getValue(), 1e-9);
		// Seconds are not shown and do not round the minute up: 13:59:45 shows 13:59.
		widget.setValue(13 + 59 / 60.0 + 45 / 3600.0);
		assertEquals(13 + 59 / 60.0, (Double) widget.getValue(), 1e-9);
	}
}
