/*
 * Round-trips a triangular distribution through its editor widget: set a value, read it back,
 * compare min and max.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.drarator.boeing.analysis.montecarlo.distributions.TriangularDistribution;

/**
 * The triangular distribution editor shows a distribution's min and max and reads them back.
 */
public class TriangularDistributionWidgetTest {

	@Test
	public void valueSetWithoutActivityReadsBackItsMinAndMax() throws Exception {
		TriangularDistribution dist = new TriangularDistribution();
		dist.setMin(2.0);
		dist.setMax(10.0);
		// The widget is created with no activity attached, which is the case the test name covers.
		TriangularDistributionWidget widget = new TriangularDistributionWidget();
		widget.setValue(dist);
		// getValue returns a distribution object, which is cast back to read its bounds.
		TriangularDistribution read = (TriangularDistribution) widget.getValue();
		assertEquals(2.0, read.getMin(), 0);
		assertEquals(10.0, read.getMax(), 0);
	}
}
