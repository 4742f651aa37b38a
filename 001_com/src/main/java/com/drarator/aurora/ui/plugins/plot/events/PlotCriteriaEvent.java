/*
 * Config event that also exposes the CriteriaModel it concerns.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;

public interface PlotCriteriaEvent extends PlotConfigEvent {

	public CriteriaModel getCriteria();
}
