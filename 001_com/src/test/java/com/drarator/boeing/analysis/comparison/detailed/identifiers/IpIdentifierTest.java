package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The identifier of a job by its IP number and line number, as model comparison matches jobs.
 */
public class IpIdentifierTest {

	@Test
	public void aCopyOfAnIpIdentifierMatchesTheSameIpNumberAndLineNumber() {
		IpIdentifier weld = new IpIdentifier("IP-1", 3);
		assertEquals(weld, weld.clone());
	}
}
