package com.drarator.aurora.ui.view.query;

/**
 * Holds when the candidate string ends with the target string, so an empty target matches every
 * candidate.
 */
public class EndsWithRelation extends StringRelation {
	
	@Override
	protected boolean meetsRelation(String lowerTarg, String lowerCand) {
		return lowerCand.endsWith(lowerTarg);
	}
	
}
