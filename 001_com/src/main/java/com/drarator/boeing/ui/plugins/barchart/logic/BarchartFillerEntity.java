/*
 * Entity with no model element that turns its own list of resource assignments into barchart
 * filler elements. Elements are always built for the base snapshot, and also for the plot logic's
 * current snapshot when one is set.
 */
package com.drarator.boeing.ui.plugins.barchart.logic;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.boeing.ui.plugins.barchart.component.BarchartFillerElement;

import java.util.List;

public class BarchartFillerEntity extends BarchartPlotEntity {

	protected List<ResourceAssignment> _resourceAssignments;

	/**
	 * The entity is built on a null element; its assignment list starts empty.
	 */
	public BarchartFillerEntity(BarchartPlotLogic plotLogic) {
		super(null, plotLogic);
		_resourceAssignments = Lists.newArrayList();
	}	
    
	@Override
	public void createAndAddElements() {
		createAndAddElements(SnapshotName.NULL_ID);
		// The second pass runs only for a snapshot id other than SnapshotName.NULL_ID, so the base
		// snapshot is not built twice.
		if (getPlotLogic().getSnapshotId() != SnapshotName.NULL_ID) {
			createAndAddElements(getPlotLogic().getSnapshotId());
		}
	}

	@Override
	protected void createAndAddElements(String snapshotName) {
		createAndAddAssignments(_resourceAssignments, snapshotName);
	}

	@Override
	protected SpatialPlotElement createPlotElement(List<ResourceAssignment> ras, String snapshotName){
		// Overrides the parent's factory so that these assignments become filler elements rather
		// than ordinary bar elements.
		return new BarchartFillerElement(this, ras, snapshotName);
	}

}
