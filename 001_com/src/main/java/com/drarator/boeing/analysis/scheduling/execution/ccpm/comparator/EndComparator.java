package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Comparator;

/**
 * Orders by end date, latest first. On ties, zero-duration activities come
 * first, then activities are ordered by ID.
 */
public class EndComparator implements Comparator<CriticalChainActivity> {

	public int compare(CriticalChainActivity act1, CriticalChainActivity act2) {
		int ret = 0;

		// If either end date is null, the order falls through to the duration and ID tie-breaks.
		if (act2.getEndDate() != null && act1.getEndDate() != null) {
			ret = act2.getEndDate().compareTo(act1.getEndDate());
		}
		if (ret == 0) {
			// Durations are compared exactly against 0.
			if (act1.getDuration() == 0d && act2.getDuration() != 0d) {
				ret = -1;
			} else if (act1.getDuration() != 0d && act2.getDuration() == 0d) {
				ret = 1;
			} else {
				ret = act1.getID().compareTo(act2.getID());
			}
		}

		return ret;
	}
}
