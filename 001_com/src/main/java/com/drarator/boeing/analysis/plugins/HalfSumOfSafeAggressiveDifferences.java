/*
 * Computes a critical-chain buffer length as half the total gap between each activity's safe and
 * aggressive durations, skipping activities that are complete or canceled; the menu name is the
 * label offered when choosing this rule.
 */
package com.drarator.boeing.analysis.plugins;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.io.Serializable;

public class HalfSumOfSafeAggressiveDifferences implements BufferLengthCalculator, Serializable
{	
	private static final long serialVersionUID = 8498389362858706376L;

	@Override
	public double computeBufferLengthHours(Iterable<CriticalChainActivity> chain)
	{
		double result = 0;
		
		for (CriticalChainActivity act : chain)
		{
			if (act.isCompleteOrCanceled()) continue;
			result += act.getSafeDuration() - act.getAggressiveDuration();
		}
		
		// Example: open gaps of 4 and 6 sum to 10, giving 5; an empty or fully finished chain
		// gives 0.
		return result / 2;
	}
	
	@Override
	public String getMenuName() { return "Half Sum of Safe - Aggressive durations"; }
}
