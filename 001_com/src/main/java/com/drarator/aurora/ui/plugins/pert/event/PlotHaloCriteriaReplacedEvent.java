/*
 * Plot criteria event that carries the CriteriaModel passed to its constructor and returns it
 * unchanged from getCriteria.
 */
package com.drarator.aurora.ui.plugins.pert.event;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaEvent;

public class PlotHaloCriteriaReplacedEvent implements PlotCriteriaEvent {

	private final CriteriaModel criteriaModel;
	
	public PlotHaloCriteriaReplacedEvent(CriteriaModel newModel) {
		criteriaModel = newModel;
	}
	
	@Override
	public CriteriaModel getCriteria() {
		return criteriaModel;
	}

}
