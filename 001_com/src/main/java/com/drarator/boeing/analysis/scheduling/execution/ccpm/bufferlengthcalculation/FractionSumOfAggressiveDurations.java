/*
 * Computes a buffer length as a fixed fraction of the summed aggressive durations of the chain
 * activities that are still open, and builds a menu label from that fraction.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.io.Serializable;
import java.text.DecimalFormat;

public class FractionSumOfAggressiveDurations implements BufferLengthCalculator, Serializable {
	private static final long serialVersionUID = 7223677796975267682L;
	
	private double fraction;

	public FractionSumOfAggressiveDurations(double fraction) {
		this.fraction = fraction;
	}

	/**
	 * Skips completed or canceled activities, so an empty or fully finished chain gives 0; e.g.
	 * open durations 4 and 6 with fraction 0.5 give 5.
	 */
	public double computeBufferLengthHours(Iterable<CriticalChainActivity> chain) {
		double result = 0;
		for (CriticalChainActivity act : chain) {
			if (act.isCompleteOrCanceled()) {
				continue;
			}
			result += act.getAggressiveDuration();
		}
		return result * fraction;
	}

	public double getFraction() {
		return fraction;
	}

	public void setFraction(double newFraction) {
		fraction = newFraction;
	}

	/**
	 * Formats the fraction as a percentage with at most two decimals and puts it in front of the
	 * text, e.g. 0.5 gives "50% sum of aggressive durations".
	 */
	public String getMenuName() {
		return new StringBuilder("% sum of aggressive durations").insert(0, new DecimalFormat("#.##").format(fraction * 100)).toString();
	}
}
