/*
 * Floating-point parser that produces Float values by narrowing the parsed double.
 */
package com.drarator.aurora.ui.logic.stringparser;

public class FloatParser extends FloatingPointParser<Float> {

	@Override
	protected Float createNumber(double doubleVal) {
		return Float.valueOf((float)doubleVal);
	}

}
