/*
 * Shared string constants naming the outcomes of a batch process request, from success through
 * lookup and server contact failures to an unknown error.
 */
package com.drarator.boeing.interfaces.velocity.constants;

public interface BatchProcessResponse {

	public static final String PROCESSING_SUCCESSFUL = "success";
	public static final String CS_LN_COMBO_NOT_FOUND = "CS_LN_COMBO_NOT_FOUND";
	public static final String INITIATION_SUCCESSFUL = "INITIATION_SUCCESSUL";
	public static final String SERVER_CONTACT_ERROR = "SERVER_CONTACT_ERROR";
	public static final String ALREADY_INVOKED = "ALREADY_INVOKED";// a vai is already running with the specified name/cs/ln
	public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR"; 
}
