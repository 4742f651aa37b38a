/*
 * Interactive test that steps through the utilities module's baseline, stable-schedule and
 * active-duration operations, waiting for a return before each. Constructing it with (true, true)
 * offers a model load, runs performTest, then exits through the base class, so the whole run
 * happens inside the constructor. Between setting and snapshotting the baseline it can move one
 * task's early start date a day later and read it back to check the edit.
 */
package com.drarator.boeing.api.test;

import com.google.common.base.Objects;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.api.BoeingAuroraApi;

import java.util.Date;

public class ApiUtilitiesTest extends ApiTestAbstract {

	public static void main(String[] args) {
		new ApiUtilitiesTest();
		System.out.println("Test complete");
	}

	public ApiUtilitiesTest() {
		super(true, true);
		
	}
	
	@Override
	protected void performTest() {
		System.out.println("Hit return to clear the schedule's baseline");
		_scanner.nextLine();
		_api.getUtilitiesModule().clearBaselineSchedule();

		System.out.println("Hit return to set the schedule's baseline");
		_scanner.nextLine();
		_api.getUtilitiesModule().setBaselineSchedule();

		System.out.println("Hit return to snapshot the schedule's baseline");
		_scanner.nextLine();
		System.out.println("What job (IP Number) would you like to bump over? The ESD will move one day later\n");
		String toBump = _scanner.nextLine();
		// 'none' or an empty line skips the edit, but the snapshot below still runs.
		if (!"none".equals(toBump) && !"".equals(toBump)) {
			long taskId = _api.getAuroraIdFromIpNumber(toBump);
			try {
				Date esd = (Date)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(taskId, "early start date"));
				// The 1.0 is the one-day shift announced in the prompt.
				Date newEsd = new ShaiCalendar(esd).getRelativeDay(1.0, true).getTime();
				System.out.println("Updating esd of " + taskId + " from " + esd + " to " + newEsd);
				// The edit is keyed by the IP Number as typed, while the reads around it use the
				// internal ID.
				BoeingAuroraApi.throwAnyException(_api.editTask(toBump, "early start date", newEsd));
				Date testEsd = (Date)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(taskId, "early start date"));
				// Guava's Objects.equal compares without throwing on null, so a null read-back
				// also counts as a mismatch.
				if (!Objects.equal(newEsd, testEsd)) {
					System.out.println("Update seems to have failed; " + newEsd + " != " + testEsd);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		_api.getUtilitiesModule().snapshotBaselineSchedule();

		System.out.println("Hit return to clear the schedule's baseline");
		_scanner.nextLine();
		_api.getUtilitiesModule().clearBaselineSchedule();

		System.out.println("Hit return to set the stable schedule");
		_scanner.nextLine();
		_api.getUtilitiesModule().setStableSchedule();

		System.out.println("Hit return to clear the stable schedule");
		_scanner.nextLine();
		_api.getUtilitiesModule().clearStableSchedule();

		System.out.println("Hit return to set all durations to safe");
		_scanner.nextLine();
		// The last two steps pass property names, 'safe duration' and then 'aggressive duration',
		// to setActiveDuration.
		_api.getUtilitiesModule().setActiveDuration("safe duration");

		System.out.println("Hit return to set all durations to aggressive");
		_scanner.nextLine();
		_api.getUtilitiesModule().setActiveDuration("aggressive duration");
	}

}
