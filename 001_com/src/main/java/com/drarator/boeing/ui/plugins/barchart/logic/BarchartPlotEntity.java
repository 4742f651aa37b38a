/*
 * Plot entity for barchart bars. It creates BarchartPlotElements, always asks the parent to
 * collect adjacent assignments, and narrows the plot logic to BarchartPlotLogic. When the logic is
 * not scheduling, element recreation is bracketed by clearing and then recreating the filler
 * assignments.
 */
package com.drarator.boeing.ui.plugins.barchart.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotEntity;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.barchart.component.BarchartPlotElement;

import java.util.List;

public class BarchartPlotEntity extends SpatialPlotEntity {

	public BarchartPlotEntity(GuiModelElementWrapper element, SpatialPlotLogic logic) {
		super(element, logic);
	}

	@Override
	public BarchartPlotLogic getPlotLogic() {
		// Throws ClassCastException if the entity was built with logic that is not a
		// BarchartPlotLogic.
		return (BarchartPlotLogic)super.getPlotLogic();
	}

	@Override
	protected SpatialPlotElement createPlotElement(List<ResourceAssignment> ras, String snapshotName){
		return new BarchartPlotElement(this, ras, snapshotName);
	}
	

	@Override
	protected boolean shouldCollectAdjacentAssignments() {
		return true;
	}

	@Override
	public void recreateElements() {
		// Fillers are cleared before the parent rebuild and created only after it. While
		// scheduling, the existing fillers are left untouched.
		boolean recreateFillerAssignments = !getPlotLogic().isScheduling();
		if (recreateFillerAssignments) {
			getPlotLogic().clearFillerAssignments(true);
		}
		super.recreateElements();
		if (recreateFillerAssignments) {
			getPlotLogic().createFillerAssignments();
		}
	}
}
