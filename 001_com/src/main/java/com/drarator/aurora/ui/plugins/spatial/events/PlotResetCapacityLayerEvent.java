/*
 * Holds one assignment group as a plot configuration event. The group is fixed at construction and
 * can only be read back through the getter.
 */
package com.drarator.aurora.ui.plugins.spatial.events;

import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;

public class PlotResetCapacityLayerEvent implements PlotConfigEvent {

	private final AssignmentGroup assignmentGroup;
	
	public PlotResetCapacityLayerEvent(AssignmentGroup assignmentGroup) {
		this.assignmentGroup = assignmentGroup;
	}

	public AssignmentGroup getAssignmentGroup() {
		return assignmentGroup;
	}
	

}
