/*
 * Signals calendar errors by passing a message string to the AuroraException constructor.
 */
package com.drarator.aurora.model.elements.calendar;

import com.drarator.aurora.AuroraException;

public class CalendarException extends AuroraException {
	private static final long serialVersionUID = 1L;

	public CalendarException(String error) {
		super(error);
	}
}
