/*
 * Wires the ergonomic histogram from factory overrides: createPlotLogic builds an
 * ErgonomicPlotLogic over a temporal x axis and a spatial y axis, createPlotDisplay builds an
 * ErgonomicPlotDisplay, and createState builds an ErgonomicPlotState. buildState copies the
 * logic's translation function into the state. restorePlotState puts that function back after the
 * base restore, then restores cross-references when the y axis shows an ergonomic page.
 */
package com.drarator.boeing.ui.plugins.ergonomic.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.boeing.ui.plugins.abstractergo.logic.CrossRefUtilities;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotLogic;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState;

/**
 * Histogram of ergonomic load: the bins sum the assigned quantities per shift, translated by the
 * plot's ergonomic translation function, which is saved with the tab's state.
 */
public class ErgonomicPlotPlugin extends HistogramPlotPlugin
{
    private static final long serialVersionUID = 1L;

    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Ergonomic Plot");

    @Override
    public ErgonomicPlotLogic getPlotLogic()
    {
        // This narrowing cast holds because createPlotLogic below returns an ErgonomicPlotLogic.
        return (ErgonomicPlotLogic) super.getPlotLogic();
    }

    @Override
    protected PlotDisplay createPlotDisplay()
    {
        return new ErgonomicPlotDisplay(_dataModel, (SpatialPlotPanel) _plotPanel, getEventHandler());
    }

    @Override
    protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
    {
        // The casts require the superclass to pass a TemporalAxisLogic for x and a
        // SpatialAxisLogic for y; any other axis logic fails with a ClassCastException.
        return new ErgonomicPlotLogic(getDataModel(), (TemporalAxisLogic) xAxisLogic, (SpatialAxisLogic) yAxisLogic,
                getDisplayLogic(), _eventHandler);
    }

    @Override
    protected UIPluginState createState()
    {
        return new ErgonomicPlotState();
    }

    @Override
    protected void buildState(UIPluginState state)
    {
        // The base state is filled first and the translation function is stored after it. The cast
        // relies on createState having made an ErgonomicPlotState.
        super.buildState(state);
        ((ErgonomicPlotState) state)._translationFunction = getPlotLogic().getTranslationFunction();
    }

    /**
     * A saved translation function replaces the current one (a state without one keeps it); the
     * cross-references of an ergonomic page are restored after the base restore, once the page is
     * in place.
     */
    @Override
    protected void restorePlotState(SchedulingPlotState sState)
    {
        super.restorePlotState(sState);
        if (sState instanceof ErgonomicPlotState && ((ErgonomicPlotState) sState)._translationFunction != null)
        {
            getPlotLogic().setTranslationFunction(((ErgonomicPlotState) sState)._translationFunction);
        }
        // A page that is null or of another type skips the cross-reference restore, since
        // instanceof is false for both.
        AssignmentPage page = getPlotLogic().getYAxisLogic().getAssignmentPage();
        if (page instanceof ErgonomicAssignmentPage)
        {
            CrossRefUtilities.restoreCrossRefs(page, getPlotLogic());
        }
    }
}
