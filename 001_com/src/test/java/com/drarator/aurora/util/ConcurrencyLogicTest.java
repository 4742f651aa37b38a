/*
 * Adds items to a ConcurrencyLogic over millisecond date intervals. remove, given an item's
 * interval, must take the item out of getData. An item may also run to MAX_DATE. The interval from
 * 1000 to MAX_DATE counts as active inside, but not at MAX_DATE itself, and it produces two
 * markers and one concurrency block holding the item.
 */
package com.drarator.aurora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/** The spatial and histogram plots keep the overlapping assignments of a group in a ConcurrencyLogic. */
public class ConcurrencyLogicTest {

	@Test
	public void aRemovedItemIsNoLongerAmongTheData() {
		ConcurrencyLogic<String> logic = ConcurrencyLogic.create();
		logic.add("a", new Date(1000), new Date(2000));
		logic.add("b", new Date(1500), new Date(3000));

		// Passes the same dates as the add, and assertTrue expects remove to report that it
		// succeeded.
		assertTrue(logic.remove("a", new Date(1000), new Date(2000)));

		assertEquals(Collections.singletonList("b"), logic.getData());
	}

	@Test
	public void anItemMayRunToTheLastDate() {
		ConcurrencyLogic<String> logic = ConcurrencyLogic.create();
		logic.add("a", new Date(1000), ConcurrencyLogic.MAX_DATE);

		assertEquals(Collections.emptySet(), logic.getActive(ConcurrencyLogic.MAX_DATE));
		assertEquals(Collections.singleton("a"), logic.getActive(new Date(5000)));
		int markers = 0;
		for (ConcurrencyLogic.ConcurrencyMarker<String> marker : logic) {
			markers++;
		}
		// One marker for the start at 1000 and one for the end at MAX_DATE.
		assertEquals(2, markers);
		assertEquals(Collections.singletonList("a"), logic.getConcurrencyBlocks().get(0).getActive());
	}
}
