/*
 * Draws uniform values between a primed min and max by scaling Math.random by the spread and
 * shifting the result by min.
 */
package com.drarator.aurora.util.probability;

import java.util.Map;

public class ProbabilityGenerator_UniformMinMax extends ProbabilityGenerator_Abstract {
	public static final String MIN_PARAM = "min";
	public static final String MAX_PARAM = "max";
	
	protected transient double _min;
	protected transient double _max;
	protected transient double _spread;

	@Override
	protected String[] getRequiredParameters() {
		return REQUIRED_PARAMS;
	}
	String[] REQUIRED_PARAMS = new String[] {MIN_PARAM, MAX_PARAM};
	
	@Override
	public boolean primeParameters(Map<String, Double> params) {
		if (! this.checkParameterValidity(params)) {
			return false;
		}
		_min = params.get(MIN_PARAM);
		_max = params.get(MAX_PARAM);
		_spread = _max - _min;
		
		// The inherited check already requires both bounds to be at least 0. A max equal to min is
		// allowed and gives a spread of 0, so every roll returns min.
		if (_max < _min) {
			_errorMsg = "max must be >= min";
			return false;
		}
		return true;
	}
	
	@Override
	public double rollDice() {
		double out = Math.random();
		out *= _spread;
		// Math.random is in [0, 1), so e.g. min 2 and max 5 give values in [2, 5), never exactly
		// max.
		out += _min;
		return out;
	}

}
