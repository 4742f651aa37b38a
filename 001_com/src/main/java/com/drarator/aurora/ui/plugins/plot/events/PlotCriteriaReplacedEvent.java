/*
 * Criteria event carrying the new CriteriaModel; it is not a rebuild event, so rebuild and rescale
 * batching does not hold it back.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;

/**
 * Critera model instance is replaced.
 */
public class PlotCriteriaReplacedEvent implements PlotCriteriaEvent {

    private final CriteriaModel criteria;


    public PlotCriteriaReplacedEvent(CriteriaModel criteria) {
        this.criteria = criteria;
    }

    @Override
    public CriteriaModel getCriteria() {
        return criteria;
    }
}
