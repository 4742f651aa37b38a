/*
 * Matches a candidate against a target in which '*' stands for any run of text, by turning the
 * target into a regex that the whole candidate must match.
 */
package com.drarator.aurora.ui.view.query;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Relation by pattern match, where '*' in the target matches any text. 
 */
public class MatchesRelation extends StringRelation {
	
	/**
	 * Maps each target string to its built regex; it is shared by all instances and never emptied.
	 */
	private static Map<String,String> _cachedRegexes = new HashMap<String,String>(); 
	
	protected boolean meetsRelation(String lowerTarg, String lowerCand) {
		return patternMatches(createRegex(lowerTarg), lowerCand); 
	}
	
	private String createRegex(String stringWithWildcards) {
		String cached = _cachedRegexes.get(stringWithWildcards); 
		if (cached != null)
			return cached; 
		
		StringBuilder sb = new StringBuilder(); 
		int start = 0; 
		int end = stringWithWildcards.indexOf('*', start); 
		while (end != -1) {
			// Literal text is quoted so regex characters in the target match themselves; "ab*c"
			// becomes quote("ab") + ".*" + quote("c"), which matches "abxc" but not "xabc".
			sb.append(Pattern.quote(stringWithWildcards.substring(start, end))); 
			sb.append(".*"); 
			start = end + 1; 
			end = stringWithWildcards.indexOf('*', start); 
		}

		sb.append(Pattern.quote(stringWithWildcards.substring(start))); 
		
		_cachedRegexes.put(stringWithWildcards, sb.toString());
		
		return sb.toString();
	}
	
	
	
	protected boolean patternMatches(String regex, String candidate) {
		return Pattern.matches(regex, candidate); 
	}
}
