package com.drarator.boeing.interfaces.velocity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The velocity authority dialog reads its rows from this data: the user's choice for this file is
 * kept only where this file has an entry.
 */
public class VelocityAuthoritySelectionDataTest {

	@Test
	public void rowsWithoutAnEntryOfThisFileKeepTheirAuthorityOff() {
		VelocityAuthoritySelectionData data = new VelocityAuthoritySelectionData();
		data.addEntry(new AuthorityEntry("IP1", null, "a.model", "CS1", 1, "1", false, false), null);
		data.addEntry(null, new AuthorityEntry("IP2", null, "b.model", "CS2", 1, "2", true, true));

		data.setThisFileVelAuthorityStatusAt(0, true);
		assertTrue(data.getIsThisFileVelAuthorityAt(0));
		assertFalse(data.getAuthorityEntry(0).getThisFileInfo().isSuggestedAuthority());

		// this file has no entry in row 1: its authority stays off
		data.setThisFileVelAuthorityStatusAt(1, true);
		assertFalse(data.getIsThisFileVelAuthorityAt(1));
	}
}
