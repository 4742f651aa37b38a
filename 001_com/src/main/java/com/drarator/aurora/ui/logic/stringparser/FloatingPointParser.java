/*
 * Converts between text and numbers through a NumberFormat. Parsed values are divided by a
 * model-to-view factor and stored values are multiplied by it when formatting, so subclasses
 * change display units by overriding that factor. Subclasses supply the boxed number type through
 * createNumber.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.text.NumberFormat;
import java.text.ParseException;

public abstract class FloatingPointParser<T extends Number> extends StringParser<T> {

	/**
	 * One instance is shared by all subclasses that do not override getNumberFormat, and it is
	 * created on the first call.
	 */
	static NumberFormat nf;

	protected NumberFormat getNumberFormat() {
		if (nf == null) {
			nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(5);
			nf.setGroupingUsed(false);
		}
		return nf;
	}

	@Override
	public T parse(String str, StringParserContext context) throws ParseException {
		if ("".equals(str))
			return null;
		double dur = getNumberFormat().parse(str).doubleValue();
		// With a factor of 60, the text "90" is stored as 1.5.
		return createNumber(getInternalValue(dur));
	}

	protected double getInternalValue(double doubleVal) {
		return doubleVal / getModelToViewFactor();
	}

	protected abstract T createNumber(double doubleVal);

	@Override
	public String format(T val, StringParserContext context) {
		if (val == null)
			return "";
		double dur = val.doubleValue();
		return getNumberFormat().format(getNumberToFormat(dur));
	}

	protected double getNumberToFormat(double val) {
		return val * getModelToViewFactor();
	}

	protected double getModelToViewFactor() {
		return 1;
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return new StringBuilder()
				.append("number in the format ").append(getNumberFormat().format(123.456))
				.toString();

	}
}
