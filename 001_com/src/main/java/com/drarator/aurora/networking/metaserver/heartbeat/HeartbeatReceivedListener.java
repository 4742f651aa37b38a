/*
 * Callback with no arguments, called each time a heartbeat arrives.
 */
package com.drarator.aurora.networking.metaserver.heartbeat;

public interface HeartbeatReceivedListener {
	public void heartbeatReceived();
}
