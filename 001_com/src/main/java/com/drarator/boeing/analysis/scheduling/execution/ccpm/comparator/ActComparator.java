package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Comparator;
import java.util.List;

public class ActComparator implements Comparator<CriticalChainActivity> {

	/**
	 * Sort by start date and, if start dates are the same, end dates. Of activities with identical start
	 * and finish dates, one that has forward constraints is "less than" one that has none; otherwise
	 * ties are broken by hash code.
	 */
	@SuppressWarnings("unchecked")
	public int compare(CriticalChainActivity act1, CriticalChainActivity act2) {
		int result;

		result = act1.getStartDate().compareTo(act2.getStartDate());
		if (result == 0) {
			result = act1.getEndDate().compareTo(act2.getEndDate());
			if (result == 0) {
				// Only forward constraints count for the tie-break; a null list is treated like an
				// empty one.
				List<AnalysisConstraint<CriticalChainActivity>> con1 = act1.getConstraintsForDirection(AnalysisConstraint.DirectionT.FORWARDS);
				List<AnalysisConstraint<CriticalChainActivity>> con2 = act2.getConstraintsForDirection(AnalysisConstraint.DirectionT.FORWARDS);
				boolean act1HasConstraints = con1 != null && !con1.isEmpty();
				boolean act2HasConstraints = con2 != null && !con2.isEmpty();

				if (act1HasConstraints && !act2HasConstraints) {
					result = -1;
				} else if (!act1HasConstraints && act2HasConstraints) {
					result = 1;
				} else {
					// Identical dates and equal constraint status fall back to hash codes, so
					// distinct activities seldom compare as equal. Activities with equal hash
					// codes do, and a TreeSet would drop one of them.
					result = Integer.compare(act1.hashCode(), act2.hashCode());
				}
			}
		}

		return result;
	}

}
