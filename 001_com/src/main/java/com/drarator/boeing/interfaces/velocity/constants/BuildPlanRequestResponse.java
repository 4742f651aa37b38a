/*
 * String constants naming the outcomes of a build plan request: initiation success, a missing
 * CS/LN or CS/LN/IP combination, server contact failure, or an unknown error.
 */
package com.drarator.boeing.interfaces.velocity.constants;

public interface BuildPlanRequestResponse {
	public static final String INITIATION_SUCCESSFUL = "INITIATION_SUCCESSFUL";
	public static final String CS_LN_COMBO_NOT_FOUND = "CS_LN_COMBO_NOT_FOUND";
	public static final String CS_LN_IP_COMBO_NOT_FOUND = "CS_LN_IP_COMBO_NOT_FOUND";
	public static final String SERVER_CONTACT_ERROR = "SERVER_CONTACT_ERROR";	
	public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR"; 
	
}
