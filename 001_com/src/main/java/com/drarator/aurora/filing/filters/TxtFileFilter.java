/*
 * Accepts directories and files ending in ".txt" in any case.
 */
package com.drarator.aurora.filing.filters;

public class TxtFileFilter extends ExtFileFilter {

	public TxtFileFilter() {
		super(".txt");
	}

}
