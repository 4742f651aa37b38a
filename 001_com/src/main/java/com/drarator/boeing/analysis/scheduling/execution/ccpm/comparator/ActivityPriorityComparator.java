/*
 * Gives a total order whose last key is the activity ID in every branch, so activities with
 * distinct IDs never compare as equal; missing priority values count as 0.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Comparator;

/**
 * Sorts first by maxDownStreamPriority, then by cachedPriority, then by ID.
 * Activities whose <i>needsPriority()</i> returns false are less than other
 * activities, and are ordered by ID among themselves.
 */
public class ActivityPriorityComparator implements Comparator<CriticalChainActivity> {

	public int compare(CriticalChainActivity act1, CriticalChainActivity act2) {
		boolean act1NeedsPrio = act1.needsPriority();
		boolean act2NeedsPrio = act2.needsPriority();

		// The two needsPriority flags decide first; the priority values are read only when both
		// flags are true.
		if (!act1NeedsPrio && !act2NeedsPrio) {
			return act1.getID().compareTo(act2.getID());
		} else if (!act1NeedsPrio && act2NeedsPrio) {
			return -1;
		} else if (act1NeedsPrio && !act2NeedsPrio) {
			return 1;
		} else {
			Double graphPr1 = act1.getMaxDownStreamPriority();
			Double graphPr2 = act2.getMaxDownStreamPriority();
			// A null downstream priority counts as 0, so e.g. null against 2.0 gives a diff of -2,
			// returns -1, and the activity with 2.0 sorts later.
			if (graphPr1 == null) {
				graphPr1 = 0d;
			}
			if (graphPr2 == null) {
				graphPr2 = 0d;
			}
			double diff = graphPr1 - graphPr2;
			if (diff < 0) {
				return -1;
			}
			if (diff > 0) {
				return 1;
			}

			// Reached only when the downstream priorities are equal; the cached priorities then
			// decide, with null again taken as 0.
			Double act1Pr = act1.getCachedPriority();
			Double act2Pr = act2.getCachedPriority();
			if (act1Pr == null) {
				act1Pr = 0d;
			}
			if (act2Pr == null) {
				act2Pr = 0d;
			}
			diff = act1Pr - act2Pr;
			if (diff < 0) {
				return -1;
			}
			if (diff > 0) {
				return 1;
			}
			return act1.getID().compareTo(act2.getID());
		}
	}

}
