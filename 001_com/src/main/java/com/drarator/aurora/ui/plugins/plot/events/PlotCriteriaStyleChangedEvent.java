/*
 * Criteria event carrying a CriteriaModel whose style changed; the rebuild and rescale batching
 * predicate does not hold it back.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;

public class PlotCriteriaStyleChangedEvent implements PlotCriteriaEvent {

    private final CriteriaModel criteria;

    @Override
    public CriteriaModel getCriteria() {
        return criteria;
    }

    public PlotCriteriaStyleChangedEvent(CriteriaModel criteria) {
        this.criteria = criteria;
    }

}
