/*
 * Draws Poisson counts by multiplying uniform draws until the product drops to e^(−expected value)
 * or below. The result is the number of draws that took, minus one.
 */
package com.drarator.aurora.util.probability;

import java.util.Map;

public class ProbabilityGenerator_Poisson extends ProbabilityGenerator_Abstract {
	public static final String EXPECTED_VAL_PARAM = "expected value";
	protected transient double _expectedValue;

	@Override
	protected String[] getRequiredParameters() {
		return REQUIRED_PARAMS;
	}
	String[] REQUIRED_PARAMS = new String[] {EXPECTED_VAL_PARAM};
	
	@Override
	public boolean primeParameters(Map<String, Double> params) {
		if (! this.checkParameterValidity(params)) {
			return false;
		}
		
		_expectedValue = params.get(EXPECTED_VAL_PARAM);
		return true;
	}
	
	@Override
	public double rollDice() {
		double out = this.rollDiceWithDonaldKnuth();
		return out;
	}

	protected double rollDiceWithDonaldKnuth() {
		// An expected value of 0 makes L equal 1, so the first draw ends the loop and the count is
		// 0; larger expected values need more draws on average.
		double L = Math.exp(-_expectedValue);
		double k = 0;
		double p = 1;
		do {
			k++;
			double u = Math.random();
			p = p * u;
		} while (p > L);
		return k - 1;
	}
}
