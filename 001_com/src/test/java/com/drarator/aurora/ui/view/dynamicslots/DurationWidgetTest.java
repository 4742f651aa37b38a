/*
 * Checks that DurationWidget divides a typed value by its scale of 24 to store model units, 36 /
 * 24 = 1.5. Clearing the field must store -2.0 rather than null.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationWidgetTest {

	@Test
	public void aTypedDurationIsKeptInModelUnitsAndAClearedFieldAsEmpty() {
		// Shows days as hours: 36 typed is 1.5 days.
		DurationWidget widget = new DurationWidget(4, 24);
		widget.valueChanged(36.0);
		assertEquals(1.5, (Double) widget.getValue(), 1e-9);
		widget.valueChanged(null);
		assertEquals(-2.0, (Double) widget.getValue(), 0);
	}
}
