package com.drarator.boeing.analysis.comparison.detailed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A clone of a comparison stands for the same element as its original.
 */
public class PropertyComparisonObjectTest {

	@Test
	public void aCloneKeepsTheTextIdAndInstanceFlagAndMayHaveNoMismatches() {
		PropertyComparisonObject copy = new PropertyComparisonObject("IP-7", Boolean.TRUE).clone();
		assertEquals("IP-7", copy.getTextualIdentifier());
		assertEquals(Boolean.TRUE, copy._isInstance);
		assertNull(copy.getMismatchedProperties());
	}
}
