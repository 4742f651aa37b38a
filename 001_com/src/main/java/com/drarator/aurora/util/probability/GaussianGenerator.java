package com.drarator.aurora.util.probability;

import java.util.Map;

/**
 * Draws normal values with the polar Box-Muller method, then scales them by the standard deviation
 * and shifts them by the mean.
 */
public class GaussianGenerator implements ProbabilityGenerator {
	public static final String MEAN_PARAM = "mean";
	public static final String STD_DEV_PARAM = "standard deviation";
	
	double _mean;
	double _standardDeviation;
	boolean _allowSubZeroValues = false;
	
	public void setMean(double mean) {
		_mean = mean;
	}
	
	public void setStandardDeviation(double stdDev) {
		_standardDeviation = stdDev;
	}
	
	public void setAllowSubZeroValues(boolean sub) {
		_allowSubZeroValues = sub;
	}
	
	@Override
	public boolean primeParameters(Map<String, Double> params) {
		// Both keys must be present, because unboxing a missing value throws NullPointerException.
		_mean = params.get(MEAN_PARAM);
		_standardDeviation = params.get(STD_DEV_PARAM);
		return true;
	}
	
	@Override
	public double rollDice() {  // Box-Muller Transform
		// This reuses one shared one-slot buffer, so concurrent calls on the same instance
		// interfere.
		this.rollDice(_singletonArray, 1000);
		return _singletonArray[0];
	}


	public double[] testIndividualDiceRolling(double mean, double stdDev, int num) {
		double[] out = new double[num];
		for (int ii = 0; ii < num; ii++) {
			out[ii] = this.rollDice(mean, stdDev);
		}
		return out;
	}


	
	public double rollDice(double mean, double stdDev) {
		this.rollDice(mean, stdDev, _singletonArray, 1000);
		return _singletonArray[0];
	}
	
	double[] _singletonArray = new double[1];
	/**
	 * This overwrites the stored mean and standard deviation, so later no-argument rolls use these
	 * values.
	 */
	public int rollDice(double mean, double stdDev, double[] outVals, long maxIncubationTime) {
		_mean = mean;
		_standardDeviation = stdDev;
		return this.rollDice(outVals, maxIncubationTime);  // Box-Muller Transform
	}

	@Override
	public int rollDice(double[] outVals, long maxIncubationTime) {  // Box-Muller Transform
		// A zero deviation fills only slot 0 and returns 1, whatever the array length.
		if (_standardDeviation == 0.0) {
			outVals[0] = _mean;
			return 1;
		}
		this.rollDiceNormal(outVals);
		for (int ii = 0; ii < outVals.length; ii++) {
			double val = outVals[ii];
			double out = val * _standardDeviation + _mean;  // just affine-shift the normal distribution
			outVals[ii] = out;
		}
		return outVals.length;
	}
	
	protected void rollDiceNormal(double[] outVals) {
		// Polar form of the Box-Muller transform
		
		int numResults = outVals.length;
		
		// Create standard normal variates
		//  -- we get 2 variates for each iteration, so we only run half as many iterations as we have results
		int numIter = (int) Math.ceil(numResults / 2.0);
		for (int ii = 0; ii < numIter; ii++) {
			//  Pick a point inside the unit circle, then turn it into two standard normal values y1 and y2
			double x1, x2, w, y1, y2;
			do {
				x1 = 2.0 * ranf() - 1.0;
				x2 = 2.0 * ranf() - 1.0;
				w = x1 * x1 + x2 * x2;
			} while (w >= 1.0);
			w = Math.sqrt ((-2.0 * Math.log (w)) / w);
			y1 = x1 * w;
			y2 = x2 * w;
			
			// place results
			int ind1 = ii * 2; 
			outVals[ind1] = y1;
			int ind2 = ii * 2 + 1;
			// For an odd result count the last y2 would fall past the end of the array, so it is
			// dropped.
			if (ind2 < numResults) {
				outVals[ind2] = y2;
			}			
		}
	}
	
	private double ranf() {
		return Math.random();
	}

}
