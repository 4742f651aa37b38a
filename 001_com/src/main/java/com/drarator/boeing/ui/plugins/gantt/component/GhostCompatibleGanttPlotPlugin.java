/*
 * Swaps ghost-compatible variants into the standard Gantt plot plugin:
 * GhostCompatibleGanttPlotLogic, GhostCompatibleGanttPlotPanel and the GhostCompatibleGanttType
 * plot type. After initialization it forces a recalculation of every activity entity.
 * createPlotLogic builds the logic from the axis and display logic it is handed. createPlotPanel
 * wraps whatever createPlotLogic left in _plotLogic. Saved GanttPlotState is never used to store
 * or restore activity data; the plugin relies on the recalculation in init instead.
 */
package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.gantt.logic.GhostCompatibleGanttPlotLogic;
import com.drarator.boeing.ui.plugins.plot.config.BoeingPlotType;

public class GhostCompatibleGanttPlotPlugin extends GanttPlotPlugin
    {
    private static final long serialVersionUID = 1L;

    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Master Schedule", "defaults subfolder",
        "master_schedule");

    @Override
    public void init(final SchedulingGuiDataModel dataModel, ConfigObject config)
        {
        // The base initialization runs first, and the forced recalculation follows it.
        super.init(dataModel, config);
        
        initGhostData();
        }

    /**
     * Protected, so a subclass can replace or extend what happens once init has finished.
     */
    protected void initGhostData()
        {
        // Force updated calcs for all activity entities
        getPlotLogic().updateAllActivityEntities(true); 
        }

    @Override
    protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
        {
        // The logic starts with not all jobs shown; the constant goes straight into the
        // constructor.
        boolean showAllJobsByDefault = false; // TODO make this configurable? choosable?

        // The casts assume the caller passes a temporal x-axis logic, a Gantt y-axis logic and a
        // scheduling display logic; any other type throws ClassCastException.
        return new GhostCompatibleGanttPlotLogic(getDataModel(), (TemporalAxisLogic) xAxisLogic, (GanttAxisLogic) yAxisLogic,
            (SchedulingPlotDisplayLogic) _displayLogic, showAllJobsByDefault, _eventHandler);
        }

    @Override
    protected PlotType getPlotType()
        {
        return new BoeingPlotType.GhostCompatibleGanttType();
        }

    @Override
    protected PlotPanel createPlotPanel()
        {
        // Relies on _plotLogic already holding the GanttPlotLogic built by createPlotLogic.
        return new GhostCompatibleGanttPlotPanel((GanttPlotLogic) _plotLogic, getEventHandler());
        }

    @Override
    public GhostCompatibleGanttPlotPanel getPlotPanel()
        {
        // Covariant override; the cast holds because createPlotPanel always builds a
        // GhostCompatibleGanttPlotPanel.
        return (GhostCompatibleGanttPlotPanel) super.getPlotPanel();
        }

    /**
     * Intentionally empty, as is restoreActivityData, so saved state never overrides the freshly
     * recalculated activities.
     */
    @Override
    protected void storeActivityData(GanttPlotState gState)
        {
        // do nothing; always updated
        }

    @Override
    protected void restoreActivityData(GanttPlotState gState)
        {
        // do nothing; always updated
        }

    }
