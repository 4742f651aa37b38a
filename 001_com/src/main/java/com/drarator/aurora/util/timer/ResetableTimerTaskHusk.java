package com.drarator.aurora.util.timer;

import java.util.TimerTask;

/** Used to set up a schedule base and hand it off to the scheduler which will make clones to insert. This particular
 * implementation wraps an ordinary TimerTask, delegating run() to _clientTask. Subclasses wanting
 * to directly encode certain behavior may extend ResetableTimerTask.
 */
public class ResetableTimerTaskHusk extends ResetableTimerTask
{
	TimerTask _clientTask;
	
	public ResetableTimerTaskHusk(TimerTask clientTask)
	{
		_clientTask = clientTask;
	}
	
	/**
	 * New wrapper around the same _clientTask; the wrapped TimerTask is shared, never scheduled
	 * itself, so it can be reused across clones.
	 */
	protected ResetableTimerTask clone()
	{
		ResetableTimerTaskHusk copy = new ResetableTimerTaskHusk(_clientTask);
		return copy;
	}
	
	public void run()
	{
		_clientTask.run();
	}
}
