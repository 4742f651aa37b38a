package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ElementProperties;

/**
 * Names of properties held by a holiday set.
 */
public interface HolidaySetProperties extends ElementProperties
{
	/**
	 * Tells what is meant by the "holidays" of this set
	 */
	public static final String DESCRIPTION = "description";
	
	/**
	 * The holidays of this set
	 */
	public static final String HOLIDAYS = "holidays";
	
	/**
	 * The calendars related to this holiday set
	 */
	public static final String CALENDARS = "calendars";
}
