package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.boeing.ui.plugins.gantt.logic.GhostCompatibleGanttPlotLogic;

/**
 * Gantt plot panel driven by a {@link GhostCompatibleGanttPlotLogic}.
 */
public class GhostCompatibleGanttPlotPanel extends GanttPlotPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * 
     * @param logic the plot logic
     * @param eventHandler the event handler
     */
    public GhostCompatibleGanttPlotPanel(GanttPlotLogic logic, PlotEventHandler eventHandler)
    {
        super(logic, eventHandler);
    }

    @Override
    public GhostCompatibleGanttPlotLogic getLogic()
    {
        // The cast requires the panel to be built with a GhostCompatibleGanttPlotLogic, or it
        // throws ClassCastException.
        return (GhostCompatibleGanttPlotLogic)super.getLogic();
    }
}
