/*
 * Gantt display logic subclass that adds no behavior of its own. The constructor passes the data
 * model, plot type and event handler straight up, and the single override forwards the property
 * sheet configuration and schedule definition to the parent unchanged, so the default activity
 * property sheet is built exactly as the parent builds it.
 */
package com.drarator.boeing.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;

/**
 * Gantt plot display logic; currently delegates to the default behavior.
 */
public class BoeingGanttPlotDisplayLogic extends GanttPlotDisplayLogic {

    public BoeingGanttPlotDisplayLogic(SchedulingGuiDataModel guiModel, PlotType plotType, PlotEventHandler eventMgr) {
        super(guiModel, plotType, eventMgr);
    }

    @Override
    protected void buildPscForDefaultActivityDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig, ScheduleDefinition actDef) {
        super.buildPscForDefaultActivityDefinition(psConfig, actDef);
    }
}
