/*
 * Holds when the candidate string starts with the target string, as StringRelation passes them in.
 */
package com.drarator.aurora.ui.view.query;

public class StartsWithRelation extends StringRelation {

	@Override
	protected boolean meetsRelation(String lowerTarg, String lowerCand) {
		return lowerCand.startsWith(lowerTarg);
	}
	
}
