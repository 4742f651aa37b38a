/*
 * Limits a PERT plot to one basis activity and its constraint neighbours, up to the depths a
 * subclass supplies. filterEntities must have run before any element check, since the checks read
 * the set it builds. Changing the basis activity removes constraint links, filters again and
 * rebuilds every activity entity. Arrange actions are not registered for undo, and zoom is
 * reported as off.
 */
package com.drarator.boeing.ui.plugins.basisActivityPert.logic;

import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotLogic;

import java.util.Set;

public abstract class BasisActivityPertPlotLogic extends BoeingPertPlotLogic {
    private Identifier _basisActivity;
    private Set<Identifier> _filteredEntities;

    public BasisActivityPertPlotLogic(SchedulingGuiDataModel dataModel, PertXAxisLogic xAxisLogic,
            PertYAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, boolean inEditTab,
            PlotEventHandler eventHandler, Identifier basisActivity) {
        super(dataModel, xAxisLogic, yAxisLogic, displayLogic, inEditTab, eventHandler);
        _basisActivity = basisActivity;
        setAllFlows(true);
    }

    public void setBasisActivity(Identifier basisActivity) {
        // Setting the same non-null activity again does nothing. A null activity always triggers a
        // refresh.
        if (_basisActivity != null && _basisActivity.equals(basisActivity)) {
            return;
        }
        _basisActivity = basisActivity;
        refreshPlotEntities();
    }

    protected void refreshPlotEntities() {
        // Links are removed before filtering and the entities are rebuilt last, so the rebuild
        // sees the new filter.
        getConstraintLogic().removeConstraintLinks();
        filterEntities();
        recreateAllActivityEntities();
    }

    public Identifier getBasisActivity() {
        return _basisActivity;
    }

    public void filterEntities() {
        _filteredEntities = Sets.newHashSet();
        // The basis activity is always in the set, even when it has no neighbours.
        _filteredEntities.add(_basisActivity);
        Pair<Integer, Integer> settings = getActivityNeighborDepths();
        // The first value of the pair is the predecessor depth and the second is the successor
        // depth. A null value skips that direction.
        ActivityNeighborsCollector neighborsCollector = createActivityNeighborsCollector(settings.first,
                settings.second);
        _filteredEntities.addAll(neighborsCollector.collectNeighbors(_basisActivity));
    }

    protected ActivityNeighborsCollector createActivityNeighborsCollector(Integer predecessorDepth,
            Integer successorDepth) {
        return new ActivityNeighborsCollector(predecessorDepth, successorDepth, getConstraintLogic(), _dataModel);
    }

    protected abstract Pair<Integer, Integer> getActivityNeighborDepths();

    /**
     * An empty hook, called by the panel after its plot elements are rebuilt.
     */
    public void notifyPlotElementsCreated() {
    }

    /**
     * An empty hook, called by the panel after each rescale.
     */
    public void notifyPlotElementsInPosition() {
    }

    @Override
    protected boolean passesPreliminaryChecks(InheritableWrapper el, boolean instanceOnly) {
        boolean b = super.passesPreliminaryChecks(el, instanceOnly);
        // An element is shown only when it passes the base checks and is also in the filtered set.
        if (b && _filteredEntities.contains(el.getId())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldRegisterArrangeActionsForUndo() {
        return false;
    }

    /**
     * This plot logic does not support zoom
     */
    @Override
    public boolean zoomIsOn() {
        return false;
    }
}
