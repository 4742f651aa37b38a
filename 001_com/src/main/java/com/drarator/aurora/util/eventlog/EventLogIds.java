/*
 * Integer constants used as the category and type arguments of event log entries. Categories
 * number the subsystems from 1 to 7, and types are hexadecimal codes from 0x1001 upward, a range
 * that never overlaps the categories.
 */
package com.drarator.aurora.util.eventlog;

/**
 * This class enumerates the various constants to be used throughout our application
 * as event category and event type.
 */
public class EventLogIds {
	//Event Categories
	public static final int CAT_METASERVER = 1;
	public static final int CAT_SERVER = 2;
	public static final int CAT_CLIENT = 3;
	public static final int CAT_LEVEL_LOADER = 4;
	public static final int CAT_ACTIVEMQ = 5;
	public static final int CAT_WEBSERVICES = 6;
	public static final int CAT_VELOCITY_INTERFACE = 7;
	
	
	//Event Types
	public static final int TYPE_NETWORK = 0x1001;
	/**
	 * Type codes print in decimal when logEvent falls back to standard output, so TYPE_LOADING
	 * shows as type=4098.
	 */
	public static final int TYPE_LOADING = 0x1002;
	public static final int TYPE_DATABASE = 0x1003;
	public static final int TYPE_LOGGING = 0x1004;
	public static final int TYPE_NETWORK_TIMEOUT = 0x1005;
	public static final int TYPE_INFORMATION_LOST = 0x1006;
	public static final int TYPE_FILING = 0x1007;
	public static final int TYPE_SAVING = 0x1008;
	public static final int TYPE_NETWORK_CONNECTION_PROBLEM = 0x1009;
	
	/**
	 * The hexadecimal sequence skips 0x100A through 0x100F, so this value is 4112, not next after
	 * 0x1009 (4105).
	 */
	public static final int TYPE_DB_SAVE_PROBLEM = 0x1010;
	public static final int TYPE_DB_LOAD_PROBLEM = 0x1011;
	public static final int TYPE_RESTART = 0x1012;
	public static final int TYPE_TERMINATED = 0x1013;
	public static final int TYPE_NOT_RESPONSIVE = 0x1014;
	public static final int TYPE_DB_CONNECTION_PROBLEM = 0x1015;
}
