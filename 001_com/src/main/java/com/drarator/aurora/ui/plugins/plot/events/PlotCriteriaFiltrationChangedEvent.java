/*
 * Rebuild event for changed filtration that carries its CriteriaModel; it is always non-immediate
 * and reaches both rebuild and criteria listeners.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;

/**
 * Filtration logic has changed.
 */
public class PlotCriteriaFiltrationChangedEvent extends
		PlotNeedsRebuildEvent implements PlotCriteriaEvent {

	private final CriteriaModel criteria;

	public PlotCriteriaFiltrationChangedEvent(CriteriaModel criteria) {
		super(false);
		this.criteria = criteria;
	}

	@Override
	public CriteriaModel getCriteria() {
		return criteria;
	}
}
