package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;

import java.text.ParseException;
import java.util.List;

/**
 * A semicolon-delimited list of capacity routines.
 * 
 *
 */
public class CapacityPlanParser extends SemicolonDelimitedListParser<CapacityRoutineWrapper> {

	@Override
	public List<CapacityRoutineWrapper> parse(String str, StringParserContext context)
			throws ParseException {
		// First, parse out the capacity routines.
		List<CapacityRoutineWrapper> capacityRoutines = doParse(str, context);
		// A null, empty or single-routine list has no neighbors to check.
		if (capacityRoutines == null || capacityRoutines.size() <= 1) {
			return capacityRoutines;
		}
		// Now verify that the end date of each capacity routine matches the
		// start date of the next capacity routine.
		CapacityRoutineWrapper prev = capacityRoutines.get(0);
		for (int i = 1; i < capacityRoutines.size(); i++) {
			CapacityRoutineWrapper next = capacityRoutines.get(i);
			// Routines must chain: each stored end date equals the next start date. The stored end
			// is shifted by CapacityRoutineEndAdjuster, which is why the message speaks of "one
			// day before".
			if (!prev.getEndDate().equals(next.getStartDate())) {
				String msg = "In a capacity plan, a capacity routine's "
						+ "end date must be exactly one day "
						+ "before the start date of the subsequent capacity routine.";
				// The error offset is always 0 and does not point into the input.
				throw new ParseException(msg, 0);
			}
			prev = next;
		}
		return capacityRoutines;
	}

	/**
	 * Parses out a list of capacity routines. The result is verified further
	 * by {@link #parse(String, StringParserContext)}.
	 * 
	 * @param str
	 *            The capacity plan.
	 * @param context
	 *            The string parser context.
	 * @return The list of capacity routines.
	 * @throws ParseException
	 *             If a portion of the capacity plan is not properly formatted.
	 */
	protected List<CapacityRoutineWrapper> doParse(String str, StringParserContext context)
			throws ParseException {
		// The unchecked cast assumes the semicolon list parser returns CapacityRoutineWrapper
		// elements.
		return (List<CapacityRoutineWrapper>) super.parse(str, context);
	}
}
