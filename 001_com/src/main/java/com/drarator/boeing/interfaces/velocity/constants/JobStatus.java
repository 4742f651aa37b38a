/*
 * String constants for job states; several values hold spaces, such as "ON HOLD", so they differ
 * from their constant names.
 */
package com.drarator.boeing.interfaces.velocity.constants;

public interface JobStatus {
	
	public static final String ON_HOLD = "ON HOLD";
	public static final String IN_WORK = "IN WORK";
	public static final String IDLE = "IDLE";
	public static final String AVAILABLE = "AVAILABLE";
	public static final String COMPLETE = "COMPLETE";
	public static final String CANCELED = "CANCELLED";
}
