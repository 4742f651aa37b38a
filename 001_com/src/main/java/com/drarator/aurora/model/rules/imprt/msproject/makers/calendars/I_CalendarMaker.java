package com.drarator.aurora.model.rules.imprt.msproject.makers.calendars;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectCalendar;

public interface I_CalendarMaker
{
	/**
	 * Called before starting to make the calendars, but after calendars data is set up.
	 */
	public void prepare();

	/**
	 * Builds a calendar and returns its id. baseInfoMap caches CalendarInfo by ProjectCalendar
	 * unique id, so inherited data can be shared across calls.
	 */
	public Identifier makeCalendar(ProjectCalendar cal, Map<Integer, CalendarInfo> baseInfoMap) throws DomainException;

	/**
	 * Container of info that may be needed while creating a calendar from
	 * a child <code>ProjectCalendar</code>.
	 */
	public static class CalendarInfo
	{
		/**
		 * Shift lists keyed by day index 1 to 7; a day with no key is not a working day.
		 */
		protected Map<Integer, List<Pair<Double, Double>>> workdayShifts;
		protected List<RoutineException> exceptions;
	}
}
