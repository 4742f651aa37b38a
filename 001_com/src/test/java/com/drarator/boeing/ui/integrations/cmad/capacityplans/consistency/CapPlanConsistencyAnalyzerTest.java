/*
 * Builds a routine with one day holding one shift and checks it against a null calendar, the case
 * where a resource's calendar cannot be resolved. checkConsistency must return
 * TOO_MANY_SHIFTS_IN_ROUTINE, since even one shift is more than no calendar allows, rather than
 * fail on the null.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency;

import static org.junit.Assert.assertEquals;

import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineShiftInfo;

import java.util.Arrays;

import org.junit.Test;

/** A capacity plan resource whose calendar cannot be resolved is checked with no calendar. */
public class CapPlanConsistencyAnalyzerTest {

	@Test
	public void routineWithAShiftAgainstNoCalendarHasTooManyShifts() {
		CmadRoutineDayInfo day = new CmadRoutineDayInfo(1);
		day.addShift(new CmadRoutineShiftInfo(1, 2.0, null));
		assertEquals(CapPlanConsistencyAnalyzer.ConsistencyStatus.TOO_MANY_SHIFTS_IN_ROUTINE,
				CapPlanConsistencyAnalyzer.checkConsistency(Arrays.asList(day), null));
	}
}
