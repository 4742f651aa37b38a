/*
 * Keeps integer-keyed calendar identifiers and a default, copied from the map when set, so put its
 * key first.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data;

import com.drarator.aurora.util.identifiers.Identifier;

public class CalendarData extends DefaultData<Integer, Identifier> {
	protected Identifier defaultCal;
	
	public void setDefaultCalendar(int defaultCalUID) {
		defaultCal = get(defaultCalUID);
	}
	
	public Identifier getDefaultCalendar() {
		return defaultCal;
	}
}
