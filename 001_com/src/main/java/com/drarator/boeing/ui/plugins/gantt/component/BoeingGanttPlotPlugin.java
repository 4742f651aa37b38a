/*
 * Supplies Boeing variants of the Gantt plugin's panel, display, plot logic and display logic
 * through the superclass's factory methods, and applies the configured date source after
 * configuration. The factory methods read the plugin's _plotLogic, _plotPanel and _displayLogic
 * fields and cast them to their Gantt types. Each field must already be set when the superclass
 * calls the factory method that uses it. setConfiguration reads the "date property to display"
 * plot definition property and passes it to the panel, which picks the start and end date property
 * names from it.
 */
package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.boeing.ui.plugins.gantt.logic.BoeingGanttPlotDisplayLogic;
import com.drarator.boeing.ui.plugins.gantt.logic.BoeingGanttPlotLogic;

/**
 * Adds customizations to {@link GanttPlotPlugin}.
 */
public class BoeingGanttPlotPlugin extends GanttPlotPlugin
{
    private static final long serialVersionUID = 7318407933008037194L;

    @Override
    protected PlotPanel createPlotPanel()
    {
        return new BoeingGanttPlotPanel((GanttPlotLogic)_plotLogic, getEventHandler());
    }

    @Override
    protected PlotDisplay createPlotDisplay()
    {
        return new BoeingGanttPlotDisplay(_dataModel, (GanttPlotPanel)_plotPanel, getEventHandler());
    }

    @Override
    protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
    {
        // The axis casts require a temporal x axis and a Gantt y axis. The negation of
        // _promptForSections and the event handler are passed on to the logic.
        return new BoeingGanttPlotLogic(
                getDataModel(),
                (TemporalAxisLogic)xAxisLogic,
                (GanttAxisLogic)yAxisLogic,
                (SchedulingPlotDisplayLogic)_displayLogic,
                !_promptForSections,
                _eventHandler);
    }

    @Override
    protected PlotDisplayLogic createPlotDisplayLogic()
    {
        return new BoeingGanttPlotDisplayLogic(getDataModel(), getPlotType(), _eventHandler);
    }

    @Override
    public void setConfiguration(GanttConfiguration configuration)
    {
        super.setConfiguration(configuration);

        // If the value is null or is not one of the three names setDateSource recognizes, the
        // panel keeps its previous date properties, but a rescale event is still posted.
        String dateBasis = (String)getPlotLogic().getDisplayLogic().getPlotDefinition().getProperty("date property to display");
        ((BoeingGanttPlotPanel)getPlotPanel()).setDateSource(dateBasis);
    }

}
