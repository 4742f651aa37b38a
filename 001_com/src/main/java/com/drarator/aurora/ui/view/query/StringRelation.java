package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.Iterator;

/**
 * Represents a string relation in the {@link CustomizableQueryPanel}.  You can use this
 * as a convenience class when you are OK with simply doing a string comparison (using
 * standardized <i>toString</i> representations).
 *
 */
public abstract class StringRelation extends QueryRelation {
	/**
	 * Nested collections are searched depth-first, since each item goes back through this method.
	 */
	@Override
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
		// A collection candidate passes if any one of its items passes; an empty collection never
		// passes, so the null-to-empty-string rule below does not apply to it.
		if (candidate instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) candidate;
			for (Object candidateItem : collection) {
				if (meetsRelation(subject, propertyName, targetVal, candidateItem)) return true;
			}
			return false;
		}
		if (targetVal != null && candidate != null) {
			// Values of different runtime classes never match, even when their strings would, e.g.
			// Integer 5 against String "5".
			if (targetVal.getClass() != candidate.getClass()) return false; // incompatible types!
			// Both sides are lower-cased, so subclasses compare case-insensitively.
			String lowerTarg = targetVal.toString().toLowerCase();
			String lowerCand = candidate.toString().toLowerCase();
			return meetsRelation(lowerTarg, lowerCand);
		}
		// if one is null, then use the empty string
		if (targetVal == null) targetVal = "";
		// A null on either side is compared as "", so a null target against a null candidate
		// compares "" with "".
		if (candidate == null) candidate = "";
		String lowerTarg = targetVal.toString().toLowerCase();
		String lowerCand = candidate.toString().toLowerCase();
		return meetsRelation(lowerTarg, lowerCand);
	}
	
	/**
	 * Method to be implemented by all <code>StringRelation</code> extensions.<br>
	 * <br>
	 * Given two strings--one the supplied target, and the other the "candidate",
	 * or the one we're comparing to see if it passes--we determine whether the 
	 * candidate meets the given relation.
	 * 
	 * @param target  The supplied target value from our filter.
	 * @param candidate  The value we're comparing to target to see whether it passes.
	 * @return <b>true</b> if the candidate meets the relationship to the target value; <b>false</b> otherwise.
	 */
	protected abstract boolean meetsRelation(String target, String candidate);
}
