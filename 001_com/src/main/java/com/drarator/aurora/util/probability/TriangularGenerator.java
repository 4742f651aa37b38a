package com.drarator.aurora.util.probability;

import java.util.Map;

public class TriangularGenerator implements ProbabilityGenerator {
	public static final String MIN_PARAM = "min";
	public static final String MODE_PARAM = "mode";
	public static final String MAX_PARAM = "max";
	
	double _min;
	double _mode;
	double _max;
	
	@Override
	public boolean primeParameters(Map<String, Double> params) {
		// All three keys must be present, because unboxing a missing value throws
		// NullPointerException.
		_min = params.get(MIN_PARAM);
		_mode = params.get(MODE_PARAM);
		_max = params.get(MAX_PARAM);
		
		// TODO check for errors
		return true;
		
		// note additional checks in rollDice() to account for degenerate bounds
	}
	
	@Override
	public double rollDice() {
		// Degenerate bounds (mode not strictly between min and max) are nudged apart
		// so that the split point below stays defined.
		if (_mode >= _max) {
			// These nudges write back to the fields, so the adjusted bounds persist for every
			// later roll.
			_max = _mode + 1.0E-9;
		}
		if (_min >= _mode) {
			_min = _mode - 1.0E-10;
		}
		
		double min = _min;
		double max = _max;
		double mode = _mode;
		double random = Math.random();
		
		// This is the CDF value at the mode. For min 0, mode 1 and max 4 it is 0.25, and draws
		// below it use the left branch.
		double methodDecisionPoint = (mode - min) / (max - min);
		if (random < methodDecisionPoint) {
			// this is the left-side part
			double out = min + Math.sqrt(random * (max - min) * (mode - min));
			return out;
		}
		// this is the right-side part
		double out = max - Math.sqrt((1 - random) * (max - min) * (max - mode));
		return out;
	}
	
	
}
