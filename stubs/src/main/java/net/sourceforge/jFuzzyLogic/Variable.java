/*
 * Stands for the fuzzy variable of jFuzzyLogic (not on Maven Central): a small replacement with
 * piecewise-linear terms, written for renbefen's -testjfuzzy mode.
 */
package net.sourceforge.jFuzzyLogic;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A variable of a fuzzy inference system: its crisp value and its linguistic terms, each a
 * membership function given by points (x, y) joined by straight lines and flat outside them.
 */
public class Variable {
	private final String name;
	private final boolean output;
	private final Map<String, double[][]> terms = new LinkedHashMap<>();
	private double value;
	private double latestDefuzzifiedValue = Double.NaN;
	private double defaultValue = Double.NaN;

	Variable(String name, boolean output) {
		this.name = name;
		this.output = output;
	}

	public String getName() {
		return name;
	}

	public boolean isOutput() {
		return output;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/** The value the last evaluation gave this output variable (NaN before any). */
	public double getLatestDefuzzifiedValue() {
		return latestDefuzzifiedValue;
	}

	void setLatestDefuzzifiedValue(double v) {
		latestDefuzzifiedValue = v;
		value = v;
	}

	double getDefaultValue() {
		return defaultValue;
	}

	void setDefaultValue(double v) {
		defaultValue = v;
	}

	void addTerm(String term, double[][] points) {
		terms.put(term, points);
	}

	/** Each term with its points, in declaration order. */
	public Map<String, double[][]> getTerms() {
		return Collections.unmodifiableMap(terms);
	}

	/** The degree to which {@code x} belongs to {@code term}. */
	public double membership(String term, double x) {
		double[][] p = terms.get(term);
		if (x <= p[0][0]) {
			return p[0][1];
		}
		for (int i = 1; i < p.length; i++) {
			if (x <= p[i][0]) {
				double dx = p[i][0] - p[i - 1][0];
				return dx == 0 ? p[i][1] : p[i - 1][1] + (p[i][1] - p[i - 1][1]) * (x - p[i - 1][0]) / dx;
			}
		}
		return p[p.length - 1][1];
	}

	/** The smallest and largest x of all the terms' points. */
	public double[] getUniverse() {
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (double[][] p : terms.values()) {
			min = Math.min(min, p[0][0]);
			max = Math.max(max, p[p.length - 1][0]);
		}
		return new double[] {min, max};
	}

	@Override
	public String toString() {
		return name + " = " + value;
	}
}
