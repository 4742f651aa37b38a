/*
 * Checks that CmadJob and CmadJobAttribute compareTo give total orders. Jobs with ids sort by id
 * before the job without one, whatever their job numbers, giving a (1, "C"), c (5, "A"), b (null,
 * "B"). Attributes sort by category first. Within a category, one with a setting comes before one
 * with a null setting.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Imported jobs and their attributes are sorted; the orders must be total, so that a sort neither
 * depends on the input order nor fails.
 */
public class CmadJobOrderingTest {

	private static CmadJob job(Integer id, String number) {
		CmadJob job = new CmadJob();
		job.setJobId(id);
		job.setJobNumber(number);
		return job;
	}

	@Test
	public void jobsWithAndWithoutIdsSortTheSameWhateverTheInputOrder() {
		CmadJob a = job(1, "C");
		CmadJob b = job(null, "B");
		CmadJob c = job(5, "A");
		List<CmadJob> sorted = new ArrayList<CmadJob>(Arrays.asList(a, b, c));
		Collections.sort(sorted);
		// Two more orderings of the same three jobs; equal results show the sort does not depend
		// on input order.
		for (List<CmadJob> input : Arrays.asList(Arrays.asList(b, c, a), Arrays.asList(c, a, b))) {
			List<CmadJob> copy = new ArrayList<CmadJob>(input);
			Collections.sort(copy);
			assertEquals(sorted, copy);
		}
		// Checks the pairs directly: a < c and c < b, and a < b must agree with them.
		assertTrue(a.compareTo(c) < 0 && c.compareTo(b) < 0 && a.compareTo(b) < 0);
	}

	@Test
	public void attributesWithNullSettingsSortByCategoryFirst() {
		CmadJobAttribute noSettingB = new CmadJobAttribute("B", null);
		CmadJobAttribute settingA = new CmadJobAttribute("A", "x");
		CmadJobAttribute noSettingA = new CmadJobAttribute("A", null);
		List<CmadJobAttribute> atts = new ArrayList<CmadJobAttribute>(Arrays.asList(noSettingB, settingA, noSettingA));
		Collections.sort(atts);
		// Category A comes before B, and within A the attribute with setting "x" precedes the one
		// with null.
		assertEquals(Arrays.asList(settingA, noSettingA, noSettingB), atts);
	}
}
