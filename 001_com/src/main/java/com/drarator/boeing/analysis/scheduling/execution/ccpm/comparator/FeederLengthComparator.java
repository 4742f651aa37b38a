/*
 * Sorts activities by the length of their feeder chain under a fixed head activity, longest first,
 * with hash codes as the last tie-breaker.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Comparator;

public class FeederLengthComparator implements Comparator<CriticalChainActivity> {

	private final CriticalChainActivity _feederHead;
	
	public FeederLengthComparator(CriticalChainActivity head) {
		_feederHead = head;
	}
	
	public int compare(CriticalChainActivity act1, CriticalChainActivity act2) {
		long diff, result = 0;
		
		// Subtracting act1's length from act2's makes a longer act1 chain give a negative diff, so
		// act1 sorts earlier.
		diff =  act2.getFeederChainLength(_feederHead) - act1.getFeederChainLength(_feederHead);
		if (diff < 0) {
			result = -1;
		} else if (diff > 0) {
			result = 1;
		} else {
			// Ties are broken by hash code; Integer.compare already returns -1, 0 or 1.
			result = Integer.compare(act2.hashCode(), act1.hashCode());
		}
		
		// result holds only -1, 0 or 1 here, so the cast to int cannot change its sign.
		return(int) result;
	}

}
