/*
 * Callback given the failure count so far and the time of the last heartbeat.
 */
package com.drarator.aurora.networking.metaserver.heartbeat;

import com.drarator.aurora.util.ShaiCalendar;

public interface HeartbeatLostListener {
	public void heartbeatLost(int failureCount, ShaiCalendar lastReceived); 
}
