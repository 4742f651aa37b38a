/*
 * Extends the temporal plot display logic with Gantt-specific handling. A change to the "show down
 * time" attribute triggers a plot rescale and is not passed to the superclass handler. The default
 * activity property sheet gains snapshot and summary bar colour entries after the superclass has
 * built its own entries.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.util.AttributeValue;

public class GanttPlotDisplayLogic extends TemporalPlotDisplayLogic
{
	public GanttPlotDisplayLogic(SchedulingGuiDataModel guiModel, PlotType type,
			PlotEventHandler eventHandler) {
		super(guiModel, type, eventHandler);		
	}

	/**
	 * Any other attribute goes to the superclass, so new Gantt-only attributes that need special
	 * handling must be checked before the else branch.
	 */
	@PlotEventMethod(PlotDefinitionChangedEvent.class)
	@Override
	public void handlePlotDefinitionChangedEvent(PlotDefinitionChangedEvent evt)
	{
		AttributeValue slot = evt.getSlot();
		if("show down time".equals(slot.getAttribute()))
		{
			this.postEvent(new PlotNeedsRescaleEvent());
		}
		else
		{
			super.handlePlotDefinitionChangedEvent(evt);
		}
	}
	
	@Override
	protected void buildPscForPlotDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig,PlotDefinition plotDef)
	{
		super.buildPscForPlotDefinition(psConfig, plotDef);
	}
	
	@Override
	protected void buildPscForDefaultActivityDefinition(
			CustomPropertySheet.PropertySheetConfiguration psConfig, ScheduleDefinition actDef) 
	{
		super.buildPscForDefaultActivityDefinition(psConfig, actDef);
		// The four entries are inserted at positions one to four, after the superclass has filled
		// the sheet; this order sets where they appear relative to the inherited entries.
		psConfig.addProperty(1, actDef.getPropertyAsElementProperty("snapshot color"));
		psConfig.addProperty(2, actDef.getPropertyAsElementProperty("snapshot alpha"));
		psConfig.addProperty(3, actDef.getPropertyAsElementProperty("summary bar color"));
		psConfig.addProperty(4, actDef.getPropertyAsElementProperty("conditional summary bar color"));
	}
}
