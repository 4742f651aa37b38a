package com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency;

import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityRoutine;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadResource;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineShiftInfo;

import java.util.List;

/* CapPlanConsistencyAnalyzer
 * 
 * Given update or import information on a capacity plan routine
 * determine the level of consistency with the selected calendar
 * e.g. if the routine shows a shift that will be off line for this calendar
 */
public class CapPlanConsistencyAnalyzer 
{
	public enum ConsistencyStatus
	{
		CONSISTENT,
		TOO_MANY_SHIFTS_IN_ROUTINE,
		TOO_FEW_SHIFTS_IN_ROUTINE,
		DIFFERING_SHIFT_COUNTS,
	}
	
	/* determine consistency of the routine against the chosen calendar
	 * 
	 * Consistency is defined as
	 *   ** all routine days in a routine have the same number of shifts
	 *   ** the number of routine shifts equals the number of calendar shifts
	 *   ** no routine shifts with a missing quantity
	 *   [no rule is placed on the size of a shift's capacity]
	 */
	public CapPlanConsistencyAnalyzer.ConsistencyStatus checkConsistency(CmadResource resource, SchedulingCalendarWrapper calendar)
	{
		// A resource with no routine has nothing to compare with the calendar and counts as
		// consistent.
		CmadCapacityRoutine routine = resource.getRoutine();
		if (routine == null)
			return CapPlanConsistencyAnalyzer.ConsistencyStatus.CONSISTENT;
		
		List<CmadRoutineDayInfo> dailyRoutines = routine.getDailyRoutines();
		return checkConsistency(dailyRoutines, calendar);
	}
		
	// public static methods
	
	public static int getMaxRoutineShifts(List<CmadRoutineDayInfo> dailyRoutines)
	{
		CmadRoutineDayInfo maxRoutine = getMaxRoutine(dailyRoutines);
		// Returns -1 for an empty list or a largest day with no shift list; a day with an empty
		// list gives 0.
		if (maxRoutine == null || maxRoutine.getShifts() == null)
			return -1;
		
		return maxRoutine.getShifts().size();
	}
	
	public static CmadRoutineDayInfo getMaxRoutine(List<CmadRoutineDayInfo> dailyRoutines)
	{
		int maxShifts = -1;
		CmadRoutineDayInfo maxDay = null;
		for (CmadRoutineDayInfo day : dailyRoutines)
		{			
			List<CmadRoutineShiftInfo> shifts = day.getShifts();
			int numShifts = (shifts == null) ? 0 : shifts.size();
			// The -1 sentinel makes the first day the starting maximum even with zero shifts; ties
			// keep the earliest day.
			if (maxShifts == -1 || numShifts > maxShifts)
			{
				maxShifts = numShifts;				
				maxDay = day;
			}			
		}
		
		return maxDay;
	}

	// check the routine shift information against the passed calendar
	public static CapPlanConsistencyAnalyzer.ConsistencyStatus checkConsistency(List<CmadRoutineDayInfo> dailyRoutines, SchedulingCalendarWrapper calendar)
	{
		int maxShifts = -1;
		int minShifts = -1;
		boolean nullQuantity = false;
		for (CmadRoutineDayInfo day : dailyRoutines)
		{			
			List<CmadRoutineShiftInfo> shifts = day.getShifts();
			
			// routine shifts
			int numShifts = (shifts == null) ? 0 : shifts.size();
			if (maxShifts == -1 || numShifts > maxShifts)
				maxShifts = numShifts;
			
			if (minShifts == -1 || numShifts < minShifts)
				minShifts = numShifts;
			
			if (shifts == null)
				continue;
			
			// shift Capacity
			for (CmadRoutineShiftInfo shift : shifts)
			{
				if (shift.getQuantity() == null)
					nullQuantity = true;
			}
		}
		
		// routine shifts and Capacity
		if (maxShifts != minShifts || nullQuantity)
			return ConsistencyStatus.DIFFERING_SHIFT_COUNTS;
		
		// do the routines and calendar align?
		if (maxShifts == -1 && minShifts == -1)
			return CapPlanConsistencyAnalyzer.ConsistencyStatus.CONSISTENT;
		
		int numRoutineShifts = maxShifts;
		// Example: days of 2 shifts each against a 3-shift calendar give
		// TOO_FEW_SHIFTS_IN_ROUTINE; against a 1-shift calendar, TOO_MANY.
		int numShifts = (calendar == null) ? 0 : calendar.getNumberShifts(null);
		
		if (numRoutineShifts == numShifts)
			return CapPlanConsistencyAnalyzer.ConsistencyStatus.CONSISTENT;
		
		if (numShifts <  numRoutineShifts)
			return CapPlanConsistencyAnalyzer.ConsistencyStatus.TOO_MANY_SHIFTS_IN_ROUTINE;
		
		return CapPlanConsistencyAnalyzer.ConsistencyStatus.TOO_FEW_SHIFTS_IN_ROUTINE;
	}
	
	public static String getExplanation(CapPlanConsistencyAnalyzer.ConsistencyStatus status)
	{
		switch(status)
		{
		case CONSISTENT:
			return "Calendar and routines are consistent";
			
		case TOO_MANY_SHIFTS_IN_ROUTINE:
			return "The routines have more shifts than the selected calendar; please remove the extra shifts or select a different calendar";
			
		case TOO_FEW_SHIFTS_IN_ROUTINE:
			return "The routines have fewer shifts than the selected calendar; please add the missing shifts or select a different calendar";
			
		case DIFFERING_SHIFT_COUNTS:
			return "The different days in the routines have different numbers of shifts; please standardize the number of shifts in each day";
		}
		
		// Every enum value returns inside the switch; this only satisfies the compiler.
		return "";
	}
}
