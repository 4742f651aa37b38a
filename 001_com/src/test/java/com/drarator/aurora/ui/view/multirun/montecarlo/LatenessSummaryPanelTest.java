/*
 * Checks that a run with a flow time but no lateness is not counted as early. One run late by 2.0
 * and one with no lateness are expected to give 0% early and a minimum lateness of 0.0.
 */
package com.drarator.aurora.ui.view.multirun.montecarlo;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.util.Pair;

/**
 * The lateness summary of the selected runs of a multirun: its rows by name.
 */
public class LatenessSummaryPanelTest {

	@Test
	public void aRunWithAFlowTimeButNoLatenessIsNotCountedAsEarly() {
		DefaultRunResult late = new DefaultRunResult(1);
		late.setFlowTime(10.0);
		late.setLateness(2.0);
		DefaultRunResult noLateness = new DefaultRunResult(2);
		noLateness.setFlowTime(9.0);
		LatenessSummaryPanel panel = new LatenessSummaryPanel();
		panel.setSelectedResults(Arrays.asList(late, noLateness));
		Map<String, Double> rows = new HashMap<String, Double>();
		// The panel's rows are its name-value pairs, copied into a map keyed by name.
		for (Pair<String, Double> row : panel._propertyNameValuePairs) {
			rows.put(row.first, row.second);
		}
		assertEquals(0.0, rows.get("% Early"), 0.0);
		assertEquals(0.0, rows.get("Min Lateness"), 0.0);
	}
}
