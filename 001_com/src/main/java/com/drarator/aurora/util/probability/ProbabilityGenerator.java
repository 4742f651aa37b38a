package com.drarator.aurora.util.probability;

import java.util.Map;

public interface ProbabilityGenerator {
	String IS_FOR_UI_PREVIEW_PARAM = "for UI preview";  // signals that this generator will be for UI only
	
	default boolean primeParameters(Map<String, Double> params) {
		return true;
	}
	
	/**
	 * Fills the array with rolled values, stopping early once the time limit is exceeded.
	 * 
	 * @return total number of values rolled
	 */
	default int rollDice(double[] outVals, long maxIncubationTime) {
		// The clock is checked only every 10th roll, so the run can overshoot the limit by up to
		// 10 rolls.
		long time0 = System.currentTimeMillis();
		 
		for (int ii = 0; ii < outVals.length; ii++) {
			outVals[ii] = this.rollDice();
			if ((ii > 0) && (ii % 10 == 0)) {
				long currTime = System.currentTimeMillis();
				if (currTime - time0 > maxIncubationTime) {
					System.out.println("Short circuiting after " + (ii + 1) + " of " + outVals.length + " rolls because of time limit");
					// Returns ii, which is one less than the number of slots already filled (ii +
					// 1).
					return ii;
				}
			}
		}
		return outVals.length;
	}
	
	double rollDice();
	
	/**
	 * If true, this class should implement its own version of {@link #getInvertedCdfDerivedValueInternal(double)},
	 * so that {@link #getInvertedCdfDerivedValue(double)} can be used.
	 */
	default boolean canInvertCDF() {
		return false;
	}
	/**
	 * Only called if {@link #canInvertCDF()} is true.  Otherwise calling this method will be a no-op
	 * 
	 * @param baseVal
	 *    should be a random double in the range 0.0 to 1.0
	 */
	default double getInvertedCdfDerivedValueInternal(double baseVal) {
		// The default returns 0, so callers cannot tell this result from a real value of 0.
		return 0;
	}
	
	/**
	 * Similar to {@link #rollDice()} but takes in the base value to compute offsets from<br/>
	 * This approach inverts the CDF of the distribution; returns 0 if the CDF cannot be inverted.
	 * 
	 * @param baseVal
	 *    should be a random double in the range 0.0 to 1.0
	 */
	default double getInvertedCdfDerivedValue(double baseVal) {
		if (! this.canInvertCDF()) {
			return 0;
		}
		return this.getInvertedCdfDerivedValueInternal(baseVal);
	}
}
