/*
 * Cumulative-use plot logic whose factory methods produce the cumulative ergo types. Assignment
 * groups become CumErgoAssignmentGroup, and both activity and flow elements become
 * CumErgoPlotEntity bound to this logic.
 */
package com.drarator.boeing.ui.plugins.cumergo.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseAssignmentGroup;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotLogic;

public class CumErgoPlotLogic extends CumulativeUsePlotLogic
{
    public CumErgoPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, SpatialAxisLogic yAxisLogic,
            SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler)
    {
        super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
    }

    @Override
    public CumulativeUseAssignmentGroup createAssignmentGroup(
            NamedElementGroup element, boolean snapshot
    )
    {
        // _plotPanel is the panel that CumulativeUsePlotPlugin.init hands over through
        // setPlotPanel. Each new group receives it along with this logic.
        return new CumErgoAssignmentGroup(element, this, snapshot, _plotPanel);
    }

    @Override
    public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation)
    {
        // Activities and flows share one entity type, so page filtering and assignment translation
        // through the cross-reference helper apply to both.
        return new CumErgoPlotEntity(el, this);
    }

    @Override
    public PlotEntity createFlowEntity(GuiModelElementWrapper el)
    {
        return new CumErgoPlotEntity(el, this);
    }
}
