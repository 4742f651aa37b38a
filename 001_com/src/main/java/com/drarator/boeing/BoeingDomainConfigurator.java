/*
 * Sets static ConfigObject flags for this domain. It turns the drag-and-drop switches on and turns
 * additional slots and flow-level resource requirements and constraints off.
 */
package com.drarator.boeing;

import com.drarator.aurora.util.ConfigObject;

public class BoeingDomainConfigurator {

	/**
	 * Only assigns static fields, so repeated calls set the same values again.
	 */
	public static void configure() {
		ConfigObject.DOMAIN = "Boeing";
		ConfigObject.PERMIT_SCHED_DND = true;
		ConfigObject.SUPPORT_DND = true;
		ConfigObject.PERMIT_SPATIAL_DND_RESOURCE = true;
		ConfigObject.PERMIT_SPATIAL_DND_TEMPORAL = true;
		ConfigObject.SUPPORT_ADDL_SLOTS = false;
		ConfigObject.ALLOW_FLOW_RSRC_REQS = false;
		ConfigObject.ALLOW_FLOW_CONSTRAINTS = false;
	}

}
