package com.drarator.aurora.networking.metaserver.heartbeat;

/**
 * Helper class for printing out a compact report of heartbeat messaging
 * activity.
 * 
 */
public class HeartbeatMessagingReporter {
	public static boolean DEBUG_HEARTBEAT_TIMEOUTS = false;
	public static int HEARTBEAT_PRINTOUT_COUNT = 0;

	/**
	 * Prints the token and starts a new line when the count before incrementing is a multiple of
	 * 10, including the first call.
	 */
	public static void printMessagingReport(String reportToken) {
		if (!DEBUG_HEARTBEAT_TIMEOUTS)
			return;
		System.out.print(reportToken);
		if ((HEARTBEAT_PRINTOUT_COUNT++ % 10) == 0)
			System.out.println();
	}
}
