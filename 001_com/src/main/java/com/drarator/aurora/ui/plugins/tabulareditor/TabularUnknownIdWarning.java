/*
 * A parse warning for a value that names an unknown id; it fixes the expectation to "no
 * expectation" and also stores the id property name and the allowed type.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.util.identifiers.Identifier;

public class TabularUnknownIdWarning extends TabularParseWarning {
	private final String _allowedType;
	private final String _idPropertyName;

	public TabularUnknownIdWarning(Identifier id, String dispPropertyName, String realPropertyName, String attemptedValue,
			String warningStr, String idPropertyName, String allowedType) {
		super(id, dispPropertyName, realPropertyName, "no expectation", attemptedValue, warningStr);
		_idPropertyName = idPropertyName;
		_allowedType = allowedType;
	}

	public String getAllowedType() {
		return _allowedType;
	}

	public String getIdPropertyName() {
		return _idPropertyName;
	}

}
