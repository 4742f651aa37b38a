package com.drarator.aurora.networking.metaserver.clientside;

import com.drarator.aurora.util.ShaiCalendar;

/**
 * Called when contact with the server is deteriorating 
 * 
 */
public interface ServerLostListener {

	/**
	 * Called when the server contact has been troublesome for a while. May
	 * be called many times as the heartbeat failures accumulate.
	 * 
	 * @param failureCount
	 * @param lastReceived
	 */
	public void heartbeatLostWarning(int failureCount, ShaiCalendar lastReceived);

	/**
	 * Called when we have lost complete contact with the server.
	 * 
	 * @param failureCount
	 * @param lastReceived
	 */
	public void heartbeatLost(int failureCount, ShaiCalendar lastReceived);

}
