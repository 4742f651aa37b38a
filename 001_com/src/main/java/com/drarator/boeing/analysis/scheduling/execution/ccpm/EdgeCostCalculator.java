/*
 * Computes the weight of an edge between two critical-chain activities: getCost wraps each
 * subclass's calculateCost and replaces an exact zero with -0.1. The subclasses combine the
 * calendar gap between the two activities, in hours, with the destination's instability, which is
 * its safe minus its aggressive duration. The bias calculator wraps another calculator and adds a
 * penalty on top of it. For calculators that cache values from the analyzer's possible criticals,
 * initialize has to run before any cost is asked for.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

public abstract class EdgeCostCalculator
{
	public double getCost(CriticalChainActivity src, CriticalChainActivity dst)
	{
		double cost = calculateCost(src, dst);
		// Only an exact zero is replaced; every other value, negative ones included, passes
		// through unchanged.
		if (cost == 0) cost = -0.1;
		return cost;
	}
	
	protected abstract double calculateCost(CriticalChainActivity src, CriticalChainActivity dst);
	
	/** some cost calculators do something on initialization, like determine the max instability */
	public void initialize(CriticalChainAnalyzer analyzer) {};
	
	public static class IgnoreStabilityEdgeCostCalculator extends EdgeCostCalculator
	{
		public static final String NAME = "Ignore Stability";
		
		@Override
		public double calculateCost(CriticalChainActivity src, CriticalChainActivity dst)
		{
			return getGap(src, dst);
		}
	}
	
	public static class MostStableEdgeCostCalculator extends EdgeCostCalculator
	{
		public static final String NAME = "Most Stable";
		
		@Override
		public double calculateCost(CriticalChainActivity src, CriticalChainActivity dst)
		{
			return getGap(src, dst) + getInstability(dst);
		}
	}
	
	public static class LeastStableEdgeCostCalculator extends EdgeCostCalculator
	{
		public static final String NAME = "Least Stable";
		
		private double maxInstability = 0;
		
		@Override
		public void initialize(CriticalChainAnalyzer analyzer)
		{
			maxInstability = 0;
			for (CriticalChainActivity act : analyzer._possibleCriticals)
			{
				double instability = getInstability(act);
				if (instability > maxInstability)
				{
					maxInstability = instability;
				}
			}
		}
		
		@Override
		public double calculateCost(CriticalChainActivity src, CriticalChainActivity dst)
		{
			// Inverts instability against the largest value found in initialize, so less stable
			// destinations add less cost; with a max of 10, a destination with instability 8 adds
			// 2 and one with 0 adds 10. Without initialize, maxInstability stays 0 and this term
			// is minus the instability.
			return getGap(src, dst) + maxInstability - getInstability(dst);
		}
	}
	
	public static class BiasEdgeCostCalculator extends EdgeCostCalculator
	{	
		public static final String CCPM_BIAS_PROP = "critical chain bias";
		
		private EdgeCostCalculator baseCalc;
		
		/**
		 * Fraction of the destination's aggressive duration added for unbiased destinations; an
		 * aggressive duration of 10 adds 2.
		 */
		private final double nonBiasedPenalty = 0.2;
		private boolean useBiasPenalty = false;
		
		public BiasEdgeCostCalculator()
		{
			baseCalc = new IgnoreStabilityEdgeCostCalculator();
		}
		
		public void setBaseCostCalculator(EdgeCostCalculator calc)
		{
			baseCalc = calc;
		}
		
		@Override
		public double calculateCost(CriticalChainActivity src, CriticalChainActivity dst)
		{		
			double penalty = 0;
			// The penalty applies only when initialize found at least one biased possible
			// critical, so with no biased activities the base cost is returned unchanged.
			if (useBiasPenalty && ! dst.isBiased())
			{
				penalty = dst.getAggressiveDuration() * nonBiasedPenalty;
			}
			
			// Goes through the base calculator's getCost, so its zero-to-negative replacement
			// happens before the penalty is added.
			return baseCalc.getCost(src, dst) + penalty;
		}
		
		@Override
		public void initialize(CriticalChainAnalyzer analyzer)
		{
			// Forwarded so a wrapped calculator, such as the least-stable one, can compute its
			// maximum instability.
			baseCalc.initialize(analyzer);
			
			/// Check to see if we should use the bias penalty
			useBiasPenalty = false;
			for (CriticalChainActivity act : analyzer._possibleCriticals)
			{
				if (act.isBiased())
				{
					useBiasPenalty = true;
					break;
				}
			}
		}
	}
	
	private static double getGap(CriticalChainActivity source, CriticalChainActivity destination)
	{
		ShaiCalendar destStart = destination.getStartDate();
		ShaiCalendar destEnd = destination.getEndDate();
		
		ShaiCalendar srcStart = source.getStartDate();
		ShaiCalendar srcEnd = source.getEndDate();
		
		// A missing destination start or source end makes the gap 0.
		if (destStart == null || srcEnd == null) return 0;
		
		ShaiCalendar compStart = destStart;
		ShaiCalendar compEnd = srcEnd;
		
		// When the source starts after the destination, the source start is compared with the
		// destination end; otherwise the destination start is compared with the source end.
		if (srcStart.after(destStart))
		{
			compStart = srcStart;
			compEnd = destEnd;
		}
		
		// The signed day difference is converted to hours, and negative results are clamped to 0.
		return Math.max(0, compStart.getSignedDayDifference(compEnd) * 24.0);
	}
	
	private static double getInstability(CriticalChainActivity node)
	{
		return node.getSafeDuration() - node.getAggressiveDuration();
	}
}
