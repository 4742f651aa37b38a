/*
 * Plugs the cumulative ergo variants into the cumulative-use plot plugin. It builds a
 * CumErgoPlotDisplay and a CumErgoPlotLogic in place of the inherited ones, and reuses the
 * inherited panel. The panel's calculator is told that assignments come pre-scaled. After a saved
 * plot state is restored, the page's cross-references are restored as well.
 */
package com.drarator.boeing.ui.plugins.cumergo.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.boeing.ui.plugins.abstractergo.logic.CrossRefUtilities;
import com.drarator.boeing.ui.plugins.cumergo.logic.CumErgoPlotLogic;
import com.drarator.boeing.ui.plugins.cumulativeuse.component.CumulativeUsePlotPanel;
import com.drarator.boeing.ui.plugins.cumulativeuse.component.CumulativeUsePlotPlugin;

public class CumErgoPlotPlugin extends CumulativeUsePlotPlugin
{
    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Cumulative Ergo Plot");

    @Override
    protected PlotDisplay createPlotDisplay()
    {
        return new CumErgoPlotDisplay(_dataModel, (SpatialPlotPanel) _plotPanel, getEventHandler());
    }

    @Override
    protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
    {
        // The axis logics must be temporal for x and spatial for y, or these casts throw.
        return new CumErgoPlotLogic(getDataModel(), (TemporalAxisLogic) xAxisLogic, (SpatialAxisLogic) yAxisLogic,
                getDisplayLogic(), _eventHandler);
    }

    protected PlotPanel createPlotPanel()
    {
        CumulativeUsePlotPanel plotPanel = (CumulativeUsePlotPanel) super.createPlotPanel();
        // getCalculator creates the calculator on its first call. CumulativeUseLayer later takes
        // this same instance from the panel, so the pre-scaled flag reaches the layer's
        // calculations.
        plotPanel.getCalculator().setAssignmentsArePreScaled(true);
        return plotPanel;
    }

    protected void restorePlotState(SchedulingPlotState sState)
    {
        super.restorePlotState(sState);

        AssignmentPage page = getPlotLogic().getYAxisLogic().getAssignmentPage();
        // Runs after the inherited restore, which has already reinitialised the calculators of the
        // page's cumulative-use groups.
        CrossRefUtilities.restoreCrossRefs(page, getPlotLogic());
    }
}
