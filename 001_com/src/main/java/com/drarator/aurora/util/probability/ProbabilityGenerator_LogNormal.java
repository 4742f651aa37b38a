/*
 * Draws log-normal values as threshold plus e raised to location + scale·z, where z is a standard
 * normal value from a GaussianGenerator that the instance owns. The constructor fixes the helper
 * at mean 0 and deviation 1. Only location, scale and threshold from primeParameters change the
 * result.
 */
package com.drarator.aurora.util.probability;

import java.util.Map;

public class ProbabilityGenerator_LogNormal extends ProbabilityGenerator_Abstract {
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
		if (! this.checkParameterValidity(params)) {
			return false;
		}
		_location = params.get(LOCATION_PARAM);
		_scale = params.get(SCALE_PARAM);
		_threshold = params.get(THRESHOLD_PARAM);
		
		Double val = params.get(IS_FOR_UI_PREVIEW_PARAM);  // UI preview marker, currently unused
		
		return true;
	}
	
	/**
	 * Each instance has its own helper, so drawing here never alters another generator's normal
	 * source.
	 */
	GaussianGenerator _helper = new GaussianGenerator();
	public ProbabilityGenerator_LogNormal() {
		_helper.setMean(0.0);
		_helper.setStandardDeviation(1.0);
		_helper.setAllowSubZeroValues(true);
	}
	
	@Override
	protected boolean isValidValue(String param, Double value) {
		// Unlike the inherited rule, a negative location passes here. Non-negative locations and
		// the other parameters still go through the base check, so scale must be at least 0 and
		// threshold may be anything.
		if (LOCATION_PARAM.equals(param)) {
			if ((value != null) && (value < 0)) {
				return true;     // location param can be below zero
			}
		}
		return super.isValidValue(param, value);
	}
	
	@Override
	public double rollDice() {
		return rollDice(0);
	}
	public double rollDice(int depth) {
		double base = _helper.rollDice();	
		// E.g. location 0, scale 1 and z 0 give threshold + 1, while z 1 gives threshold + e ≈
		// threshold + 2.718.
		double out = _threshold + Math.exp(_location + (base * _scale));
		return out;
	}

}
