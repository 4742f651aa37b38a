package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;

/**
 * Matches based on inclusion in a range. The target value is a Number
 * (or a numeric String). The candidate value must be a Pair of numbers
 * (an inclusive range; if only one bound is set, the target must equal it),
 * or a Collection of such values (true if any element matches).
 */
public class RangeRelation extends QueryRelation {

	@Override
    @SuppressWarnings("unchecked")
	public boolean meetsRelation(Identifier subject, String propertyName,
			Object targetVal, Object candidate) {
		
		// A target that is not a number or numeric string never matches.
		Number targetNum = getNumber(targetVal);
		if (targetNum == null) return false;
		
		if (candidate instanceof Pair<?, ?>) {
			return isInRange(targetNum, (Pair<?, ?>)candidate);
			
		} else if (candidate instanceof Collection<?>) {
			// Recurses with the same target, so nested collections are searched too; an empty
			// collection gives false.
			for (Object obj : (Collection<?>)candidate) {
				if (meetsRelation(subject, propertyName, targetVal, obj))
					return true;
			}
			return false;
			
		} else {
			// Any other candidate type, including null, is logged to stdout and does not match.
			System.out.println("Could not process " + candidate + " as range for RangeRelation check");
			return false;
		}
	}

	/**
	 * Both bounds are inclusive, e.g. target 5 is in (5, 10) but 10.5 is not; comparison is done
	 * in double.
	 */
	protected boolean isInRange(Number targetNum, Pair<?, ?> pair) {
		
		Number firstNum = getNumber(pair.getFirst());
		Number secondNum = getNumber(pair.getSecond());
		
		// A pair with neither bound set never matches.
		if (firstNum == null && secondNum == null)
			return false;
		
		if (firstNum == null && secondNum != null) {
			// only the second bound is set: the target must equal it
			if (secondNum.doubleValue() == targetNum.doubleValue())
				return true;
			return false;
		} else if (secondNum == null && firstNum != null) {
			// only the first bound is set: the target must equal it
			if (firstNum.doubleValue() == targetNum.doubleValue())
				return true;
			return false;
		}
		
		// else, both non-null.
		if (targetNum.doubleValue() >= firstNum.doubleValue() &&
			targetNum.doubleValue() <= secondNum.doubleValue())
			
			return true;
		return false;
	}

	/**
	 * For a pair, the first bound wins when it is numeric, e.g. (3, 7) gives 3; otherwise the
	 * second is used.
	 */
	protected Number getNumber(Object obj) {
		if (obj instanceof Pair<?,?>) {
			Number firstNumber = getNumber(((Pair<?,?>)obj).getFirst());
			if (firstNumber != null) return firstNumber;
			Number secondNumber = getNumber(((Pair<?,?>)obj).getSecond());
			return secondNumber;
			
		} else if (obj instanceof Number) {
			return (Number)obj;
		} else if (obj instanceof String) {
			if (!AuroraUtil.isDouble((String)obj)) return null;
			// Only strings accepted by AuroraUtil.isDouble are parsed, so invalid text gives null
			// instead of an exception.
			return Double.valueOf((String)obj);
			
		} else {
			return null;
		}
	}

}
