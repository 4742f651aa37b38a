/*
 * Histogram plot logic for the ergonomic view. The constructor installs sum binning, shift
 * granularity and a daily translation function as defaults. The factory methods build ergonomic
 * plot entities and assignment groups bound to this logic. ErgonomicAssignmentGroup later reads
 * the translation function's capacity multiplier through an ErgonomicAssignmentPage whose plot
 * logic is this type.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.util.histogram.GranularityFunction;

public class ErgonomicPlotLogic extends HistogramPlotLogic {
    /**
     * Replaceable at any time through setTranslationFunction; if it is set to null, groups fall
     * back to a multiplier of 1.
     */
    private ErgonomicTranslationFunction _translationFunction;

    public ErgonomicPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic,
            SpatialAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
        super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
        // Each bin sums the quantities of its active assignments, counting each resource option
        // element once (see SumFunction).
        setBinningFunction(new SumFunction());
        setGranularityFunction(new GranularityFunction.ShiftGranularity());
        // Daily is the default, so capacities start unscaled, with a multiplier of 1.
        setTranslationFunction(new ErgonomicTranslationFunction.DailyTranslationFunction());
    }

    public ErgonomicTranslationFunction getTranslationFunction() {
        return _translationFunction;
    }

    public void setTranslationFunction(ErgonomicTranslationFunction fn) {
        _translationFunction = fn;
    }

    @Override
    public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation) {
        // completeCreation is ignored, and activities and flows get the same entity type.
        return new ErgonomicPlotEntity(el, this);
    }

    @Override
    public PlotEntity createFlowEntity(GuiModelElementWrapper el) {
        return new ErgonomicPlotEntity(el, this);
    }

    @Override
    public PlotEntity createResourceEntity(GuiModelElementWrapper el) {
        // Resource entities use a subclass that falls back to the page's cross-reference group
        // when no regular group contains them.
        return new ErgonomicResourcePlotEntity(el, this);
    }

    @Override
    public ErgonomicAssignmentGroup createAssignmentGroup(NamedElementGroup element, boolean snapshot) {
        return new ErgonomicAssignmentGroup(element, this, snapshot);
    }
}
