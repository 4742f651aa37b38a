/*
 * Timer task that makes copies, so each scheduling gets its own instance.
 */
package com.drarator.aurora.util.timer;

import java.util.TimerTask;

public abstract class ResetableTimerTask extends TimerTask implements Cloneable
{
	protected abstract ResetableTimerTask clone();
}
