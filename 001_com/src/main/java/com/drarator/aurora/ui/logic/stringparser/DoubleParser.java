/*
 * Turns text into Double values through the floating-point base; its nested subclass shows stored
 * values multiplied by 60.
 */
package com.drarator.aurora.ui.logic.stringparser;

public class DoubleParser extends FloatingPointParser<Double> {

	@Override
	protected Double createNumber(double doubleVal) {
		return Double.valueOf(doubleVal);
	}

	@Override
	public boolean shouldSortUsingFormattedValues() {
		
		return false;
	}

	public static class DoubleParserFactor60 extends DoubleParser {
		@Override
		protected double getModelToViewFactor() {

			return 60;
		}
	}
}
