package com.drarator.aurora.ui.logic.stringparser;

/**
 * Interface for formats that are backed by a String pattern that's
 * similar to SimpleDateFormat's pattern.
 * 
 */
public interface BackedByStringPattern
{

	/**
	 * @return the pattern String
	 */
	public String toPattern();

}
