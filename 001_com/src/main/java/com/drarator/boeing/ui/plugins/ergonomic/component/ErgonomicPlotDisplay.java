/*
 * Extends the histogram display so that it and its grouping configuration panel share one
 * LaborGroupingTracker. createGroupingPanel hands the tracker to the panel. initGroupingSelection
 * lets the base class set up the page's selection first, then loads the tracker with the elements
 * of the page's cross-reference group.
 */
package com.drarator.boeing.ui.plugins.ergonomic.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.SpatialGroupingConfigurationPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.boeing.ui.plugins.abstractergo.component.ErgonomicGroupingConfigurationPanel;
import com.drarator.boeing.ui.plugins.abstractergo.component.LaborGroupingTracker;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

import java.util.LinkedHashSet;

/**
 * Histogram display whose grouping panel makes ergonomic pages, the labor resources of the page's
 * cross-reference group kept in a tracker shared with that panel.
 */
public class ErgonomicPlotDisplay extends HistogramPlotDisplay
{
    private static final long serialVersionUID = 1L;

    /**
     * This private field is assigned nowhere else in the class, so the panel from
     * createGroupingPanel and the updates in initGroupingSelection use the same tracker.
     */
    private LaborGroupingTracker _laborTracker = new LaborGroupingTracker();

    public ErgonomicPlotDisplay(SchedulingGuiDataModel dataModel, SpatialPlotPanel panel, PlotEventHandler eventHandler)
    {
        super(dataModel, panel, eventHandler);
    }

    @Override
    protected SpatialGroupingConfigurationPanel createGroupingPanel()
    {
        return new ErgonomicGroupingConfigurationPanel(this, _laborTracker);
    }

    @Override
    public void initGroupingSelection(AssignmentPage aPage)
    {
        super.initGroupingSelection(aPage);
        // The page is cast to ErgonomicAssignmentPage, so any other page type fails with a
        // ClassCastException. The elements are copied into a new LinkedHashSet, which keeps their
        // order and drops duplicates.
        _laborTracker.setCurrentLaborGroupingSelection(new LinkedHashSet(
                ((ErgonomicAssignmentPage) aPage).getCrossReferenceGroup().getElementGroup().getElements()));
    }
}
