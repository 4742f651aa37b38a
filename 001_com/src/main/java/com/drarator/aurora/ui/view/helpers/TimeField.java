/*
 * A number field whose formatter always uses US number format without grouping, so '.' is the
 * decimal separator and no thousands separators are used, whatever the default locale;
 * integersOnly also sets _isInteger.
 */
package com.drarator.aurora.ui.view.helpers;

import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;

public class TimeField extends NumberField {

	public TimeField(int columns, boolean columnLimit, boolean integersOnly) {
		super(columns, columnLimit, integersOnly);
	}
	
	
	protected Format initFormatter(boolean integersOnly) {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(Locale.US);
		numberFormatter.setParseIntegerOnly(integersOnly);
		numberFormatter.setGroupingUsed(false);
		_isInteger = integersOnly;
		return numberFormatter;
	}
}
