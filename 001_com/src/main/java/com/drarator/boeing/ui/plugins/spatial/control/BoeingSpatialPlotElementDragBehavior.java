/*
 * Drag behavior for spatial plot elements that overrides the check on whether resource assignments
 * should be updated for an element, its new assignment group and its old assignment.
 */
package com.drarator.boeing.ui.plugins.spatial.control;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.control.SpatialPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;

public class BoeingSpatialPlotElementDragBehavior extends SpatialPlotElementDragBehavior {

	public BoeingSpatialPlotElementDragBehavior(
			SpatialPlotLogic logic, PlotSelectionModel selectionModel) {
		super(logic, selectionModel);
	}

	@Override
	protected boolean shouldUpdateResourceAssignments(
			SpatialPlotElement plotElement,
			SchedulableWrapper el,
			AssignmentGroup newGroup,
			ResourceAssignment oldAssn) {
		// A false result from the base returns false at once and anything else returns true, so
		// for any input the answer equals the base decision.
		boolean shouldUpdate = super.shouldUpdateResourceAssignments(plotElement, el, newGroup, oldAssn);
		if (!shouldUpdate) { return false; }
		return true;
	}

}
