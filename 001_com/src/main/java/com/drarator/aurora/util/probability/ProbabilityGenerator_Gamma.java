/*
 * Draws gamma values by adding a part for the fractional shape to a sum of unit exponentials for
 * the whole shape. It then multiplies by scale and shifts by threshold. primeParameters validates
 * and stores shape, scale and threshold, which rollDiceWithAhrensDieter and rollDice read.
 */
package com.drarator.aurora.util.probability;

import java.util.Map;

public class ProbabilityGenerator_Gamma extends ProbabilityGenerator_Abstract {
	public static final String SCALE_PARAM = "scale";
	public static final String THRESHOLD_PARAM = "threshold";
	public static final String SHAPE_PARAM = "shape";
	
	protected transient double _scale;
	protected transient double _shape;
	protected transient double _threshold;

	@Override
	protected String[] getRequiredParameters() {
		return REQUIRED_PARAMS;
	}
	String[] REQUIRED_PARAMS = new String[] {SHAPE_PARAM, SCALE_PARAM, THRESHOLD_PARAM};
	
	@Override
	public boolean primeParameters(Map<String, Double> params) {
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
		// We roll the dice using the Ahrens-Dieter algorithm, which
		// handles all shape values, not just discrete values
		double out = this.rollDiceWithAhrensDieter();
		out += _threshold;
		return out;
	}
	protected double rollDiceWithAhrensDieter() {
		// Splits shape into a whole part and a fraction. a is bumped by one so that the loop
		// below, which starts at 1, runs floor(shape) times; e.g. shape 2.5 gives delta 0.5, a
		// becomes 3, and two exponential terms are added.
		int a = (int) Math.floor(_shape);
		double delta = _shape - a;
		a++;
		
		double u = 0.0;
		double v = 0.0;
		double w = 0.0;  // temporary values
		// Rejection sampling for the fractional part: each pass proposes xi from one of two
		// branches chosen by u, and accepts it once eta is not above the target density.
		// Acceptance is the only way out, because delta never changes inside the loop.
		while (delta > 0.0) {
			u = Math.random();
			v = Math.random();
			w = Math.random();
			double xi = 0.0;
			double eta = 0.0;
			if (u <= Math.E / (Math.E + delta)) {
				xi = Math.pow(v, 1.0/delta);
				eta = w * Math.pow(xi, delta - 1.0);
			} else {
				xi = 1.0 - Math.log(v);
				eta = w * Math.pow(Math.E, -xi);
			}
			if (!(eta > Math.pow(xi, delta - 1.0) * Math.pow(Math.E, -xi))) {
				u = xi;
				break;
			}
		}
		// A whole-number shape such as 3 skips the rejection loop, so the fractional part is zero
		// and the result is scale times the sum of three unit exponentials.
		if (delta <= 0.0) {
			u = 0.0;
		}
		
		double xi = u;
		for (int ii = 1; ii < a; ii++) {
			w = Math.random();
			// Each -ln(w) is one unit exponential draw.
			xi -= Math.log(w);
		}
		
		double out = xi * _scale;
		return out;
	}
}
