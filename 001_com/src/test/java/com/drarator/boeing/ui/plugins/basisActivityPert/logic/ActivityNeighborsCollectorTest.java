/*
 * Overrides the per-activity collectNeighbors so that successors come from a fixed map instead of
 * a model, and collects from activity 0 with 3 passed to the constructor. Activities 7 and 8 are
 * each three hops from 0 by the short route, 0→1→4→7 and 0→2→5→8. Along the other branch, 4 and 5
 * sit at depth 3, where their successors lie beyond the limit. Whichever branch is walked first,
 * an activity already visited at a greater depth must be expanded again when reached by the
 * shorter path.
 */
package com.drarator.boeing.ui.plugins.basisActivityPert.logic;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.drarator.aurora.ui.view.query.ConstrainedRelation;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Successors within the depth limit are collected even where an activity is first reached by a
 * longer path.
 */
public class ActivityNeighborsCollectorTest {

	@Test(timeout = 60000)
	public void collectsNeighborsOfAnActivityReachedByAShorterPathLater() {
		// 0 -> 1, 2; 1 -> 3, 4; 3 -> 5; 2 -> 6, 5; 6 -> 4; 4 -> 7; 5 -> 8
		// 4 and 5 are each one hop from 1 or 2, and three hops along the other branch
		Map<Identifier, List<Identifier>> successors = new HashMap<>();
		successors.put(id(0), Arrays.asList(id(1), id(2)));
		successors.put(id(1), Arrays.asList(id(3), id(4)));
		successors.put(id(3), Arrays.asList(id(5)));
		successors.put(id(2), Arrays.asList(id(6), id(5)));
		successors.put(id(6), Arrays.asList(id(4)));
		successors.put(id(4), Arrays.asList(id(7)));
		successors.put(id(5), Arrays.asList(id(8)));
		// Only the identifier overload is replaced; the overload taking the successor list keeps
		// its own depth handling.
		ActivityNeighborsCollector collector = new ActivityNeighborsCollector(null, 3, null, null) {
			@Override
			protected void collectNeighbors(Identifier id, ConstrainedRelation.SetOfInterest setOfInterest,
					int depth, int depthLimit) {
				collectNeighbors(setOfInterest, depth, depthLimit,
						successors.getOrDefault(id, Collections.emptyList()));
			}
		};
		Set<Identifier> neighbors = collector.collectNeighbors(id(0));
		// The set's text is the failure message, so a miss shows what was collected.
		assertTrue(neighbors.toString(), neighbors.containsAll(Arrays.asList(id(7), id(8))));
	}

	private static Identifier id(int value) {
		return new Identifier(value);
	}
}
