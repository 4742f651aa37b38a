/*
 * Callback giving a client's name and its count of missed heartbeat checks.
 */
package com.drarator.aurora.networking.metaserver.heartbeat;

public interface MetaServerHeartbeatLostListener {
	public void heartbeatLost(String clientName, int failCount);
}
