/*
 * Draws Weibull values by inverting the CDF: a uniform draw u becomes
 * (−scale^shape·ln(1−u))^(1/shape), which equals scale·(−ln(1−u))^(1/shape), plus threshold. Shape
 * and scale must be at least 0, while threshold may be negative.
 */
package com.drarator.aurora.util.probability;

import java.util.Map;

public class ProbabilityGenerator_Weibull extends ProbabilityGenerator_Abstract {
	public static final String SHAPE_PARAM = "shape";
	public static final String SCALE_PARAM = "scale";
	public static final String THRESHOLD_PARAM = "threshold";
	public static final String MAX_PARAM = "maximum";
	
	protected transient double _shape;
	protected transient double _scale;
	protected transient double _threshold;

	@Override
	protected String[] getRequiredParameters() {
		return REQUIRED_PARAMS;
	}
	String[] REQUIRED_PARAMS = new String[] {SHAPE_PARAM, SCALE_PARAM, THRESHOLD_PARAM};
	
	@Override
	public boolean primeParameters(Map<String, Double> params) {
		// On failure the error message is set and the stored fields keep their previous values.
		if (! this.checkParameterValidity(params)) {
			return false;
		}
		_shape = params.get(SHAPE_PARAM);
		_scale = params.get(SCALE_PARAM);
		_threshold = params.get(THRESHOLD_PARAM);
		
		Double val = params.get(IS_FOR_UI_PREVIEW_PARAM);  // UI preview marker, currently unused
		
		return true;
	}
	
	@Override
	public double rollDice() {
		return rollDice(0);
	}
	public double rollDice(int depth) {
		double randomBasis = Math.random();
		return this.getInvertedCdfDerivedValueInternal(randomBasis);
	}

	@Override
	public boolean canInvertCDF() {
		return true;
	}
	@Override
	public double getInvertedCdfDerivedValueInternal(double baseVal) {
		// Shape 1 reduces this to the exponential form scale·(−ln(1−u)). With scale 2 and shape 2,
		// u = 1 − e^(−1) ≈ 0.632 gives √(4·1) = 2, plus threshold.
		double out = Math.pow(- Math.pow(_scale, _shape) * Math.log(1 - baseVal), 1 / _shape);
		out += _threshold;
		return out;
	}
}
