/*
 * Draws log-logistic values in location-scale form by inverting the CDF at a uniform draw and then
 * adding threshold. All three parameters are required: location and scale must be at least 0,
 * while threshold may be negative.
 */
package com.drarator.aurora.util.probability;

import java.util.Map;

public class ProbabilityGenerator_LogLogistic extends ProbabilityGenerator_Abstract {
	public static final String LOCATION_PARAM = "location";
	public static final String SCALE_PARAM = "scale";
	public static final String THRESHOLD_PARAM = "threshold";
	public static final String MAX_PARAM = "maximum";
	
	protected transient double _location;
	protected transient double _scale;
	protected transient double _threshold;

	@Override
	protected String[] getRequiredParameters() {
		return REQUIRED_PARAMS;
	}
	String[] REQUIRED_PARAMS = new String[] {LOCATION_PARAM, SCALE_PARAM, THRESHOLD_PARAM};
	
	@Override
	public boolean primeParameters(Map<String, Double> params) {
		// On failure the error message is set and the stored fields keep their old values.
		if (! this.checkParameterValidity(params)) {
			return false;
		}
		_location = params.get(LOCATION_PARAM);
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
		// baseVal 0.5 makes the log ratio 0, so the result is e^location plus threshold, the
		// median. baseVal 0 makes the ratio infinite, and with a positive scale the exponential
		// falls to 0, leaving just threshold.
		double out = Math.exp(_location - (_scale * Math.log((1 - baseVal) / baseVal)));
		out += _threshold;
		return out;
	}
}
