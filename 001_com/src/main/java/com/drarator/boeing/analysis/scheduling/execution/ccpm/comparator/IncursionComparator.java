package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Comparator;

/**
 * Compares two {@link CriticalChainActivity}s with respect to the feeder chain
 * in which they reside. Ordering according to the
 * {@link CriticalChainActivity#getChainIncursion(CriticalChainActivity)}
 * value; ties are broken in favor of longer feeder chains.
 */
public class IncursionComparator implements Comparator<CriticalChainActivity> {

	private final CriticalChainActivity _feederHead;

	public IncursionComparator(CriticalChainActivity head) {
		_feederHead = head;
	}

	/**
	 * Higher incursion sorts first, then longer feeder chain, then hash code.
	 */
	public int compare(CriticalChainActivity act1, CriticalChainActivity act2) {
		int result = 0;
		long diff;

		diff = act2.getChainIncursion(_feederHead) - act1.getChainIncursion(_feederHead);
		if (diff < 0) {
			result = -1;
		} else if (diff > 0) {
			result = 1;
		} else {
			diff = act2.getFeederChainLength(_feederHead) - act1.getFeederChainLength(_feederHead);
			if (diff < 0) {
				result = -1;
			} else if (diff > 0) {
				result = 1;
			} else {
				// Ties are broken by hash code; Integer.compare already returns -1, 0 or 1.
				result = Integer.compare(act2.hashCode(), act1.hashCode());
			}
		}

		return result;
	}
}
