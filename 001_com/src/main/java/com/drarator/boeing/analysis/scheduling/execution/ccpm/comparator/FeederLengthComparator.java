package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Comparator;

public class FeederLengthComparator implements Comparator<CriticalChainActivity> {

	private final CriticalChainActivity _feederHead;
	
	public FeederLengthComparator(CriticalChainActivity head) {
		_feederHead = head;
	}
	
	/**
	 * Longer feeder chains, measured against the given head, sort first.
	 */
	public int compare(CriticalChainActivity act1, CriticalChainActivity act2) {
		long diff, result = 0;
		
		diff =  act2.getFeederChainLength(_feederHead) - act1.getFeederChainLength(_feederHead);
		if (diff < 0) {
			result = -1;
		} else if (diff > 0) {
			result = 1;
		} else {
			// The hash difference is reduced to its sign before the narrowing cast to int.
			result = act2.hashCode() - act1.hashCode();
			if (result < 0) {
				result = -1;
			}
			if (result > 0) {
				result = 1;
			}
		}
		
		return(int) result;
	}

}
