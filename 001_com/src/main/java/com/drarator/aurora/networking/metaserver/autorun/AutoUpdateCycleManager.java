/*
 * Starts a named timer that runs UpdateTimerTask at a fixed rate, given a period in minutes (60
 * when null). Each run skips everything while _blockUpdate is set. Otherwise it calls
 * initiateUpdateSequence, which declines while _stage is anything other than WAIT.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.google.common.base.Objects;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Triggers update cycles periodically on a timer.
 */
public class AutoUpdateCycleManager
{
	private final Timer _timer;

	protected TimerTask _updateTask;

	protected enum UpdateStage
	{
		WAIT,
		IMPORT,
		ANALYZE_CHANGES,
		TWEAK_SCHEDULE,
		FULL_SCHEDULE,
		SAVE_RESULTS,
	}

	protected boolean _blockUpdate=false;

	protected UpdateStage _stage=UpdateStage.WAIT;

	public AutoUpdateCycleManager(Long updatePeriod)
	{
		// Example: updatePeriod 30 gives 30·60·1000 = 1,800,000 ms; null keeps 3,600,000 ms.
		long updatePeriodMilli = 60l * 60l * 1000l; //1 hr
		if (updatePeriod!=null) updatePeriodMilli=updatePeriod*60l*1000l;

		long mins = updatePeriodMilli / 60l / 1000l;
		System.out.println("Update Period: " + mins + " minutes");
		_timer=new Timer("VelocityUpdateTimer");
		_updateTask=new UpdateTimerTask();

		ShaiCalendar now=new ShaiCalendar();
		ShaiCalendar refTime = now.getRelativeDayFromMilli(updatePeriodMilli,true);
		System.out.println("Using reference date " + now + " + " + mins + " = " + refTime);
		// The first run is one full period after the reference time returned by
		// getRelativeDayFromMilli.
		Date d = new Date(refTime.getTimeInMillis()+updatePeriodMilli);

		System.out.println("\tFirst update will occur at " + d);

		_timer.scheduleAtFixedRate(_updateTask,
				d,
				updatePeriodMilli);
	}

	public void terminate() {
		_timer.cancel();
	}

	public void triggerImmediately() {
		// Runs on the caller's thread, apart from the timer schedule, but still honours
		// _blockUpdate.
		_updateTask.run();
	}

	public boolean isUpdating() {
		return !Objects.equal(_stage, UpdateStage.WAIT);
	}

	public void initiateUpdateSequence()
	{
		if (isUpdating())
		{
			System.out.println("Already updating; skipping update"); return;
		}
	}

	class UpdateTimerTask extends TimerTask
	{
		boolean firstRun=true;

		public UpdateTimerTask() {}

		@Override
		public void run()
		{
			if (!_blockUpdate) {
				initiateUpdateSequence();
				if (firstRun) {
					firstRun= false;
				}
			}
		}
	}
}
