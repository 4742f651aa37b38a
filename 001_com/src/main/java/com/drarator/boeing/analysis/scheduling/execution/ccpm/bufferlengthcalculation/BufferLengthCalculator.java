package com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

public interface BufferLengthCalculator {
	/**
	 * Returns the buffer length in hours for the given chain of activities.
	 */
	double computeBufferLengthHours(Iterable<CriticalChainActivity> chain);

	/**
	 * Returns the name that displays in the menu.
	 */
	String getMenuName();
}
