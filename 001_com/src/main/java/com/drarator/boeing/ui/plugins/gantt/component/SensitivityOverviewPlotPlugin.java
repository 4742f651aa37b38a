/*
 * Slack-bucketed Gantt chart plugin that plugs SensitivityOverviewPlotLogic and
 * SensitivityOverviewPlotPanel into the inherited plugin lifecycle. createPlotPanel wraps the
 * logic that createPlotLogic stored in _plotLogic. completeInitialization then tells the panel
 * whether the plugin's state was restored, which decides whether the panel's one-time hint dialog
 * may appear.
 */
package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.boeing.ui.plugins.gantt.logic.SensitivityOverviewPlotLogic;
import com.drarator.boeing.ui.plugins.plot.config.BoeingPlotType;

public class SensitivityOverviewPlotPlugin extends BoeingGanttPlotPlugin
    {

    private static final long serialVersionUID = 1L;
    
    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Gantt Chart (Slack Bucketed)", "defaults subfolder",
        "gantt");

    @Override
    protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
        {
        // Not all jobs are shown by default, which is the setting the panel's hint dialog suggests
        // changing.
        boolean showAllJobsByDefault = false; // TODO make this configurable? choosable?

        // The casts assume temporal x-axis, Gantt y-axis and scheduling display logic; any other
        // type throws ClassCastException.
        return new SensitivityOverviewPlotLogic(getDataModel(), (TemporalAxisLogic) xAxisLogic, (GanttAxisLogic) yAxisLogic,
            (SchedulingPlotDisplayLogic) _displayLogic, showAllJobsByDefault, _eventHandler);
        }

    @Override
    protected PlotType getPlotType()
        {
        return new BoeingPlotType.SensitivityOverviewType();
        }

    @Override
    protected PlotPanel createPlotPanel()
        {
        // Depends on _plotLogic already holding the logic built by createPlotLogic.
        return new SensitivityOverviewPlotPanel((GanttPlotLogic) _plotLogic, getEventHandler());
        }

    @Override
    public SensitivityOverviewPlotPanel getPlotPanel()
        {
        // The cast holds because createPlotPanel always builds a SensitivityOverviewPlotPanel.
        return (SensitivityOverviewPlotPanel) super.getPlotPanel();
        }
    
    @Override
    protected void completeInitialization()
        {
        super.completeInitialization();
        // Runs after the base initialization finishes, so the panel gets the restore flag that
        // wasStateRestored reports at that point.
        getPlotPanel().setWasRestored( wasStateRestored() );
        }
    }
