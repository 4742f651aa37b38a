package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * The display side of a plot's logic: its plot definition (the user's display settings), the
 * visual definitions of its elements and its labels.
 */
public interface PlotDisplayLogic {

	/**
	 * Tells the display logic which plot logic it belongs to.
	 */
	void setPlotLogic(PlotLogic plotLogic);

	/**
	 * Called when the plot is closing; releases listeners.
	 */
	void closing();

	PlotDefinition getPlotDefinition();

	void setPlotDefinition(PlotDefinition plotDef);

	/**
	 * The visual definition of the activity, or null if it has none.
	 */
	ScheduleDefinition getActivityVisualDefinition(Identifier activityId);

	/**
	 * These are looked up by the element's identifier, as in the activity variant.
	 */
	ScheduleDefinition getResourceVisualDefinition(Identifier resourceId);

	ScheduleDefinition getFlowVisualDefinition(Identifier flowId);

	ScheduleDefinition getMilestoneVisualDefinition(Identifier milestoneId);

	/**
	 * One label manager serves the whole plot; setLabelManager replaces it.
	 */
	LabelManager getLabelManager();

	void setLabelManager(LabelManager manager);
}
