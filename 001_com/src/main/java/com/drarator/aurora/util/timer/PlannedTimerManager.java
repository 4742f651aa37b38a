package com.drarator.aurora.util.timer;

import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Cycles the client task through an ordered queue of plans; each plan is consumed by runNext,
 * which then schedules its own rerun 40 seconds before that plan's expected end.
 */
public class PlannedTimerManager
{
	public static boolean PRINT_STATUS = true;
	public static final boolean DEBUG = true;
	
	// Inner helper classes
	protected static abstract class TimerPlan
	{
		/**
		 * Assigned nowhere in this class; toString and runNext read only _frequency.
		 */
		long _initRunOffset = -1;
		/**
		 * runNext treats 0 and -1 as blackout, positive values as a fixed-rate period in
		 * milliseconds, and any other negative value as unsupported.
		 */
		long _frequency = -1; // if -1, then no timing
		boolean _isInactive = false;
		public TimerPlan(boolean isInactive, long frequencyMilli) {_isInactive = isInactive; _frequency = frequencyMilli;}
		public void scheduleStart(Timer timer) {};
		public void scheduleEnd(Timer timer) {};
		public void triggerNext(Timer timer) {};
		public abstract Date getExpectedStart();
		public abstract Date getExpectedEnd();
		public abstract void setExpectedEnd(Date time);
		public String toString()
		{
			if(_frequency == -1)
			{
				return "Inactive from " + getExpectedStart() + " to " + getExpectedEnd();
			}
			else
			{
				// Example: a frequency of 900000 ms prints as 15.0 minutes.
				return "Will run every " + (_frequency / 1000.0 / 60) + " minutes from " + getExpectedStart() + " to " + getExpectedEnd();
			}
		}
	}

	/** Started at a date, ended at a date. Does not have daily restrictions (other than bounds of those dates) */
	protected static class DateBasedTimerPlan extends TimerPlan
	{
		protected Date _start;
		protected Date _end;
		public DateBasedTimerPlan(Date start, Date end, boolean isInactive)
		{
			this(start, end, -1, isInactive);
		}
		public DateBasedTimerPlan(Date start, Date end, long frequencyMilli)
		{
			this(start, end, frequencyMilli, false);
		}
		public DateBasedTimerPlan(Date start, Date end, long frequencyMilli, boolean isInactive)
		{
			super(isInactive, frequencyMilli);
			_start = start;
			_end = end;
		}
		public Date getPlanStart() {return _start;}
		public Date getPlanEnd() {return _end;}
		public Date getExpectedStart() {return getPlanStart();}
		public Date getExpectedEnd() {return getPlanEnd();}
		public void setExpectedEnd(Date time) {_end = time;}
	}
	
	/** Meaning timer is inactive at designated time. */
	protected static class InactiveTimerPlan extends DateBasedTimerPlan
	{
		public InactiveTimerPlan(Date start, Date end)
		{
			super(start, end, true);
		}
	}
	
	public static abstract class TimerPlanDataSource
	{
		/** Called when the scheduler needs more plans; should generate plans covering the given range. */
		public abstract void generateTimerPlans(PlannedTimerManager client, Date newPlanRangeStart, Date newPlanRangeEnd);
		public String getRichString() {return "";}
	}
	
	/**
	 * Plans run in insertion order; addTimerPlan appends without sorting, so a data source must
	 * add plans in chronological order.
	 */
	LinkedList<TimerPlan> _orderedTimerPlans = new LinkedList<TimerPlan>();
	TimerPlanDataSource _planSource;
	Duration _lookahead;
	ResetableTimerManager _clientTask;
	
	protected List<TimerListener> _listeners = new ArrayList<TimerListener>(2);

	Timer _resetTimer; // used to run reset helpers
	TimedResetHelper _activeResetHelper;

	/** @param clientTask the manager whose task runs during the timer's active periods, as specified by the given plan source.
	 * @param planSource source from which the timing plans are generated and re-generated.
	 * @param lookahead how far ahead plans are generated; the source is asked for more plans once the end of the
	 * last generated plan is closer than this.
	 */
	public PlannedTimerManager(ResetableTimerManager clientTask, TimerPlanDataSource planSource, Duration lookahead)
	{
		_clientTask = clientTask;
		_planSource = planSource;
		_lookahead = lookahead;
		// Runs only TimedResetHelper instances, kept apart from the client task's own Timer.
		_resetTimer = new Timer(clientTask._name + " reset timer");
		
		// Printing listener is added on top of the System.out call already in reportOutput, so
		// each line appears twice while PRINT_STATUS is set.
		if(PRINT_STATUS)
		{
			addListener(new TimerListener()
			{
				public void reportOutput(String output)
				{
					System.out.println(output);
				}
			});
		}
	}
	
	public void stopCurrentTask()
	{
		_clientTask.cancelTask();
	}
	
	public void setTimerPlanDataSource(TimerPlanDataSource planSource)
	{
		_planSource = planSource;
		reportOutput("----------------- Resetting Timer Plan " + _clientTask._name + " ------------------- " 
				   + (new ShaiCalendar(true,true)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
		reportOutput(planSource.getRichString());
	}
	
	public void addListener(TimerListener listener)
	{
		_listeners.add(listener);
	}
	
	public void reportOutput(String output)
	{
		System.out.println(output);
		for(TimerListener listener : _listeners)
		{
			listener.reportOutput(output);
		}
	}
	
	/** This would be used while generating plans in a source. */
	public synchronized void addTimerPlan(TimerPlan timerPlan)
	{
		if(timerPlan == null)
		{
			System.out.println("Skipping null timer plan");
		}
		else
		{
			_orderedTimerPlans.add(timerPlan);
		}
	}
	
	public synchronized void clearTimerPlans()
	{
		_orderedTimerPlans.clear();
	}
	
	public synchronized LinkedList<TimerPlan> getOrderedTimerPlansCopy()
	{
		return new LinkedList<TimerPlan>(_orderedTimerPlans);
	}
	
	/**
	 * Replaces the list by reference; later changes made by the caller to that list affect the
	 * queue.
	 */
	public synchronized void setOrderedTimerPlans(LinkedList<TimerPlan> timerPlans)
	{
		_orderedTimerPlans = timerPlans;
	}
	
	public void run()
	{
		runNext();
	}
	
	/** Runs the client task now, in the current thread. DOES NOT schedule any future iterations. */
	public void runManually()
	{
		_clientTask._basisTask.run();
	}
	
	/** Tops up the plan pool if needed, then takes the first TimerPlan and schedules or cancels the client task
	 * accordingly, and schedules a reset shortly before that plan's expected end.
 	 */
	public synchronized void runNext()
	{
		// Drops any pending reset so that a manual call and a timed reset never both advance the
		// queue.
		if(_activeResetHelper != null) _activeResetHelper.cancel();
		
		// Perform timer source update if the lookahead is greater than the latest planned task time
		ShaiCalendar coverageEnd = _orderedTimerPlans.size() == 0 ? new ShaiCalendar(true,true) : new ShaiCalendar(_orderedTimerPlans.getLast().getExpectedEnd());
		// Top up plan pool
		if(_orderedTimerPlans.size() <= 1 || coverageEnd.getMilliDifference(new ShaiCalendar(true,true)) < _lookahead.getMilliComponent())
		{
			ShaiCalendar updateEnd = coverageEnd.getRelativeDayFromMilli(_lookahead.toMillis(), true);
			reportOutput("Repopulating timer plans for time range " + coverageEnd.format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS) 
					+ "-" + updateEnd.format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
			// The source adds plans through addTimerPlan while this thread holds the lock; that
			// call is synchronized too and reenters without blocking.
			_planSource.generateTimerPlans(this, coverageEnd.getTime(), updateEnd.getTime());
		}
		
		if(_orderedTimerPlans.size() == 0)
		{
			reportOutput("WARNING: no timer plans generating. Returning.");
			return;
		}

		TimerPlan timerPlan = _orderedTimerPlans.removeFirst();
		reportOutput("Executing " + timerPlan + "(" 
				+ (new ShaiCalendar(true,true)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));

		// periodic plan
		if(timerPlan._frequency > 0)
		{
			Date startDate = timerPlan.getExpectedStart();
			// Start is pushed at least 30 seconds ahead so the first run is never in the past or
			// immediate.
			long minOffsetFromNow = 30000L;
			ShaiCalendar now = new ShaiCalendar(true, true);
			
			// Plan would ordinarily begin now
			if(startDate == null)
			{
				startDate = now.getRelativeDayFromMilli(minOffsetFromNow, true).getTime();
			}
			// check if we have passed the startDate by computing what the next the startDate would be based
			// on the period
			else if(now.getTime().after(startDate))
			{
				// milliDiff is # of milliseconds between now & startDate, and diffDiv is that divided by frequency
				ShaiCalendar schedStart = new ShaiCalendar(startDate);
				long milliDiff = schedStart.getMilliDifference(now, true);
				double diffDiv = (double) milliDiff / timerPlan._frequency;
				
				// Keeps runs aligned to the original start. Example: start 10:00, period 15 min,
				// now 10:37; 2 periods passed, next trigger 10:45.
				int numPeriodsPassed = (int) (Math.floor(diffDiv)); // makes sure we run only on even frequency intervals
				long nextTriggerOffset = (numPeriodsPassed+1) * timerPlan._frequency;
				ShaiCalendar nextTrigger = schedStart.getRelativeDayFromMilli(nextTriggerOffset, true);
				
				// we have passed startDate, but are we still far enough from now?
				if(! nextTrigger.before(now) && nextTrigger.getMilliDifference(now, true) >= minOffsetFromNow)
				{
					startDate = nextTrigger.getTime();
				}
				else
				{
					startDate = now.getRelativeDayFromMilli(minOffsetFromNow, true).getTime();
				}
			}
			
			// next check to ensure we haven't passed the end of the current frequency plan
			Date endDate = timerPlan.getExpectedEnd();
			// A null end means no upper bound is checked here.
			if(endDate != null && startDate.after(endDate))
			{
				reportOutput("\tFirst update (" + (new ShaiCalendar(startDate)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS) + ")"
						   + " would be after end (" + (new ShaiCalendar(endDate)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS)
						   + "); initiating blackout period instead.");
				
				_clientTask.cancelTask();
			}
			else
			{
				reportOutput("\tScheduling at fixed rate, with first execution at " 
					     + (new ShaiCalendar(startDate)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS)
					     + " with period of " + (timerPlan._frequency / 1000 / 60) + " minutes");
				_clientTask.scheduleAtFixedRate(startDate, timerPlan._frequency);
			}
		}
		
		else if(timerPlan._frequency == 0 || timerPlan._frequency == -1)
		{
			reportOutput("Will be in blackout period from " + timerPlan.getExpectedStart() + " to " + timerPlan.getExpectedEnd());
			
			_clientTask.cancelTask();
		}
		
		// any other negative frequency
		else
		{
			reportOutput("WARNING: date range plan without period is not currently supported.");
		}
		
		// Regardless of which type of timer it was, schedule a reset just before expected end to
		// move on to the next plan
		ShaiCalendar resetTime = new ShaiCalendar(timerPlan.getExpectedEnd());
		// Fires 40 seconds before the end so the next plan is set up before this one expires.
		resetTime = resetTime.getRelativeDayFromMilli(-40000L, true); // -40 seconds
		_activeResetHelper = new TimedResetHelper(resetTime.getTime());
		
	}
	
	// Helper classes
	protected class TimedResetHelper extends TimerTask
	{
		public TimedResetHelper(Date resetTime)
		{
			reportOutput("Will execute reset at " + (new ShaiCalendar(resetTime)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
			_resetTimer.schedule(this,resetTime);
		}
		
		public void run()
		{
			reportOutput("Resetting timer info for " + _clientTask._name + " at " + (new ShaiCalendar(true,true)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
			// Cleared first so runNext does not cancel this already-running task.
			_activeResetHelper = null;
			runNext();
		}
	}
}
