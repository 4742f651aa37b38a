/*
 * Extends the cumulative-use plot display so that its grouping configuration panel and its
 * grouping selection share one labor grouping tracker, created once per display. When a page's
 * grouping selection is initialised, the elements of that page's cross-reference group are copied
 * into the tracker as the current labor selection. The ergonomic configuration panel built here
 * reads that same tracker.
 */
package com.drarator.boeing.ui.plugins.cumergo.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.SpatialGroupingConfigurationPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.boeing.ui.plugins.abstractergo.component.ErgonomicGroupingConfigurationPanel;
import com.drarator.boeing.ui.plugins.abstractergo.component.LaborGroupingTracker;
import com.drarator.boeing.ui.plugins.cumulativeuse.component.CumulativeUsePlotDisplay;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

import java.util.LinkedHashSet;

public class CumErgoPlotDisplay extends CumulativeUsePlotDisplay
{
    /**
     * One tracker per display: it is passed to the configuration panel and updated by
     * initGroupingSelection.
     */
    private LaborGroupingTracker _laborTracker;

    public CumErgoPlotDisplay(SchedulingGuiDataModel dataModel, SpatialPlotPanel panel, PlotEventHandler eventHandler)
    {
        super(dataModel, panel, eventHandler);
        _laborTracker = new LaborGroupingTracker();
    }

    protected SpatialGroupingConfigurationPanel createGroupingPanel()
    {
        return new ErgonomicGroupingConfigurationPanel(this, _laborTracker);
    }

    @Override
    public void initGroupingSelection(AssignmentPage aPage)
    {
        super.initGroupingSelection(aPage);
        // The page must be an ErgonomicAssignmentPage. Any other page type fails here with a
        // ClassCastException, after the inherited selection has already been set up.
        ErgonomicAssignmentPage eaPage = (ErgonomicAssignmentPage) aPage;
        AssignmentGroup eaGroup = eaPage.getCrossReferenceGroup();
        NamedElementGroup crossRef = eaGroup.getElementGroup();
        _laborTracker.setCurrentLaborGroupingSelection(new LinkedHashSet(crossRef.getElements()));

    }

    protected int getMinorDivisionBasisHeight()
    {
        return 20;
    }
}
