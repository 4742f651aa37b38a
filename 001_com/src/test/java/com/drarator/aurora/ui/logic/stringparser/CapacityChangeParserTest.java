/*
 * Passes a relation that starts with a capitalised "Absolute" to
 * CapacityChangeParser.getDeltaAndRelation and checks the pair it returns.
 */
package com.drarator.aurora.ui.logic.stringparser;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.util.Pair;

import org.junit.Test;

/**
 * The "absolute" marker of a capacity change relation is read whatever its case.
 */
public class CapacityChangeParserTest {

	@Test
	public void capitalisedAbsoluteMarkerIsStrippedFromTheRelation() {
		Pair<Boolean, String> deltaAndRelation = CapacityChangeParser.getDeltaAndRelation("Absolute scheduled end");
		// An absolute marker means the change is not a delta, so first is FALSE, and second is the
		// relation without the marker and its space.
		assertEquals(Boolean.FALSE, deltaAndRelation.first);
		assertEquals("scheduled end", deltaAndRelation.second);
	}
}
