/*
 * Computes summary statistics of a sample held in a double array: its range, mean, median, and
 * population variance and standard deviation. The methods are static and independent of each
 * other. getVariance and getStdDev take the mean as an argument, so callers normally compute it
 * first with getMean and pass it in.
 */
package com.drarator.aurora.util.probability;

import com.google.common.collect.Ordering;
import com.google.common.primitives.Doubles;
import com.drarator.aurora.util.Pair;

import java.util.List;

public class DistributionAnalysisHelper {
	/**
	 * An empty array throws at the first index read, because both bounds start from element 0.
	 */
	public static Pair<Double, Double> getMinMax(double[] populationData) {
		double min = populationData[0];
		double max = populationData[0];
		for (int ii = 1; ii < populationData.length; ii++) {
			double val = populationData[ii];
			if (val < min) min = val;
			if (val > max) max = val;
		}
		return new Pair<>(min, max);
	}
	
	public static double getMean(double[] populationData) {
		double total = 0;
		for (double val : populationData) {
			total += val;
		}
		// An empty array gives 0/0, which is NaN.
		double out = total / populationData.length;
		return out;
	}
	
	public static double getMedian(double[] populationData) {
		// Sorts a copy, so the caller's array keeps its order; e.g. {3,1,2} has odd size, so
		// middle index 1 gives 2, while {4,1,3,2} sorts to 1,2,3,4 and the code averages indexes 1
		// and 2 to give 2.5.
		List<Double> sortedList = Ordering.natural().sortedCopy(Doubles.asList(populationData));
		if (sortedList.size() % 2 == 1) {
			int middleIndex = (sortedList.size() - 1) / 2;
			return sortedList.get(middleIndex);
		}
		int middleIndex2 = sortedList.size() / 2;
		int middleIndex1 = middleIndex2 - 1;
		return (sortedList.get(middleIndex2) + sortedList.get(middleIndex1)) / 2.0;
	}
	
	public static double getStdDev(double[] populationData, double mean) {
		double variance = getVariance(populationData, mean);
		double out = Math.sqrt(variance);
		return out;
	}
	
	public static double getVariance(double[] populationData, double mean) {
		double totalTemp = 0;
		for (double val : populationData) {
			double varFromAverage = val - mean;
			double varFromAverageSq = varFromAverage * varFromAverage;
			totalTemp += varFromAverageSq;
		}
		// Divides by n rather than n-1, so this is the population variance; e.g. {1,3} with mean 2
		// gives (1+1)/2 = 1, and getStdDev takes its square root, 1.
		double out = totalTemp / populationData.length;
		return out;
	}

}
