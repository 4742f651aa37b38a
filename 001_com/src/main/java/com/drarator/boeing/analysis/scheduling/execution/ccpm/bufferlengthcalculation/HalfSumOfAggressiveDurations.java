package com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation;

/**
 * Buffer that is half the sum of the aggressive durations of a chain.
 */
public class HalfSumOfAggressiveDurations extends FractionSumOfAggressiveDurations {
	private static final long serialVersionUID = 5223677796975247682L;
	
	/**
	 * Always starts with a fraction of 0.5; setFraction can still change it later.
	 */
	public HalfSumOfAggressiveDurations() {
		super(0.5);
	}

	/**
	 * Fixed label, so a later setFraction call does not change the menu text.
	 */
	public String getMenuName() {
		return "Half sum of aggressive durations";
	}

}
