/*
 * Holds a template task and one Timer thread named after the manager. Every schedule call cancels
 * the current copy, if any, and schedules a new clone of the template. _currTaskInst keeps the
 * last scheduled copy until cancelTask clears it; isActive reports on this field.
 */
package com.drarator.aurora.util.timer;

import java.util.Date;
import java.util.Timer;

public class ResetableTimerManager
{
	// Core vars
	protected String _name;
	protected ResetableTimerTask _basisTask;
	protected Timer _timer;
	
	// Currently scheduled task instance
	protected ResetableTimerTask _currTaskInst;
	
	public ResetableTimerManager(String name, ResetableTimerTask basisTask)
	{
		_name = name;
		_basisTask = basisTask;
		_timer = new Timer(name);
	}
	
	public boolean isActive()
	{
		if(_currTaskInst != null) return true;
		else return false;
	}
	
	public void cancelTask()
	{
		if(_currTaskInst == null) return;
		_currTaskInst.cancel();
		_currTaskInst = null;
	}
	
	public void schedule(Date time)
	{
		prepTaskForScheduling();
		_timer.schedule(_currTaskInst, time);
	}
	
	public void scheduleAtFixedRate(long delayMilli, long periodMilli)
	{
		prepTaskForScheduling();
		_timer.scheduleAtFixedRate(_currTaskInst,delayMilli,periodMilli);
	}
	
	public void scheduleAtFixedRate(Date firstTime, long periodMilli)
	{
		prepTaskForScheduling();
		_timer.scheduleAtFixedRate(_currTaskInst, firstTime, periodMilli);
	}
	
	protected void prepTaskForScheduling()
	{
		if(_currTaskInst != null) cancelTask();
		// A new clone is needed because java.util.Timer refuses a TimerTask that was already
		// scheduled or cancelled.
		_currTaskInst = _basisTask.clone();
	}
}
