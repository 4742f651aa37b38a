/*
 * Matches when the candidate text contains the target, or any alternative when the target is
 * written in braces.
 */
package com.drarator.aurora.ui.view.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContainsRelation extends StringRelation {

	@Override
	protected boolean meetsRelation(String lowerTarg, String lowerCand) {
		
		lowerTarg = lowerTarg.trim();
		
		List<String> lowerTargs = new ArrayList<>();
		
		// E.g. "{red | blue}" gives "red" and "blue"; " | " wins over " or ", and with neither the
		// inner text is one target.
		if(lowerTarg.startsWith("{") && lowerTarg.endsWith("}")) {
		
			String alternatives = lowerTarg.substring(1, lowerTarg.length() - 1).trim();
			String[] splitAlternatives = null;
			if(alternatives.contains(" | ")) {
				splitAlternatives = alternatives.split(" \\| ");
			}
			else if(alternatives.contains(" or ")) {
				splitAlternatives = alternatives.split(" or ");
			}
			
			List<String> splitList = splitAlternatives != null ? Arrays.asList(splitAlternatives) : Arrays.asList(alternatives);
			
			lowerTargs.addAll(splitList);
		}
		else {
			lowerTargs.add(lowerTarg);
		}
		
		for(String target : lowerTargs) {
			
			// Skipping empty targets stops "{}" matching everything.
			if(!target.isEmpty() && lowerCand.contains(target)) {
				return true;
			}
		}
		
		return false;
	}
}
