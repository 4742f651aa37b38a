/*
 * Parses "2.0-Mech<AND>1.0-Inspector", where <AND> joins two quantity-resource pairs with no
 * spaces around it. Both requirements must come back in order for combination 0, with upper-cased
 * resource names and their quantities.
 */
package com.drarator.boeing.filing.fileimport;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Requirement strings of job files become resource requirements with their quantities. */
public class RequirementParserTest {

	@Test
	public void readsResourceAfterAndWrittenWithoutSpace() {
		TemporallyVariedReq req = new RequirementParser(10.0).parseRequirement("2.0-Mech<AND>1.0-Inspector");
		List<ResourceRequirement> reqs = req.getAllReqsForCombo(0);
		assertEquals(2, reqs.size());
		assertEquals("MECH", reqs.get(0).getRsrcName());
		assertEquals(2.0, reqs.get(0).getQuantity(), 0.0);
		assertEquals("INSPECTOR", reqs.get(1).getRsrcName());
		assertEquals(1.0, reqs.get(1).getQuantity(), 0.0);
	}
}
