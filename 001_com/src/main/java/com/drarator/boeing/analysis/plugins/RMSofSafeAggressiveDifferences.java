/*
 * Computes a critical-chain buffer length as the square root of the summed squared gaps between
 * safe and aggressive durations, counting only activities that are neither complete nor canceled.
 */
package com.drarator.boeing.analysis.plugins;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.io.Serializable;

public class RMSofSafeAggressiveDifferences implements BufferLengthCalculator, Serializable
{
	private static final long serialVersionUID = -6588868442751260324L;

	@Override
	public double computeBufferLengthHours(Iterable<CriticalChainActivity> chain)
	{
		double result = 0;
		for (CriticalChainActivity act : chain)
		{
			if (act.isCompleteOrCanceled()) continue;
			double diff = act.getSafeDuration() - act.getAggressiveDuration();
			result += (diff * diff);
		}
		
		// Example: gaps of 3 and 4 square to 9 and 16, which sum to 25 and give 5; with no open
		// activities the result is 0.
		result = Math.sqrt(result);
		
		return result;
	}
	
	@Override
	public String getMenuName() { return "Root Mean Square of Safe Aggressive duration differences"; }
}
