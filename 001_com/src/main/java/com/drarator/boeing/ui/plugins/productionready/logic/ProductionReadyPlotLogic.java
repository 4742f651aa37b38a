/*
 * Plot logic that can switch off activity-entity creation and copies the page's non-snapshot
 * assignment groups into its panel. Changing the switch also refreshes the display logic's
 * defaults, so the display logic must be a ProductionReadyPlotDisplayLogic.
 */
package com.drarator.boeing.ui.plugins.productionready.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.productionready.component.ProductionReadyPlotPanel;

import java.util.ArrayList;
import java.util.List;

public class ProductionReadyPlotLogic extends SpatialPlotLogic {

	protected boolean _createEntities;

	public ProductionReadyPlotLogic(
			SchedulingGuiDataModel dataModel,
			TemporalAxisLogic xAxisLogic,
			SpatialAxisLogic yAxisLogic,
			SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
		super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
		// Starts with entities on, which also pushes the matching histogram fill and
		// escalation-table defaults to the display logic.
		setCreateEntities(true);
	}

	@Override
	public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation) {
		// With creation off, no activity entity is built and callers get null.
		if (!_createEntities) { return null; }
		return super.createActivityEntity(el, completeCreation);
	}

	public boolean isCreateEntities() { return _createEntities; }
	/**
	 * Every change, including the one made in the constructor, refreshes the display defaults
	 * immediately.
	 */
	public void setCreateEntities(boolean createEntities) {
		_createEntities = createEntities;
		((ProductionReadyPlotDisplayLogic) _displayLogic).updateDefaultPlotDefinitions();
	}

	@Override
	public void insertSnapshotAssignmentGroups(AssignmentPage assignmentPage) {
		super.insertSnapshotAssignmentGroups(assignmentPage);
		// Expects the plugin's panel to be a ProductionReadyPlotPanel. Its groups are cleared and
		// rebuilt after the base inserts the snapshot groups.
		ProductionReadyPlotPanel panel = (ProductionReadyPlotPanel) _plugin.getPlotPanel();
		panel.resetAssignmentGroups();
		// Iterates over a copy so the loop does not depend on the page's own list. Snapshot groups
		// are skipped, so the panel gets only the other groups, in page order.
		List<AssignmentGroup> groups = new ArrayList<AssignmentGroup>(assignmentPage.getGroups());
		for (AssignmentGroup group : groups) {
			if (group.isSnapshot()) { continue; }
			panel.addAssignmentGroup(group);
		}
	}
}
