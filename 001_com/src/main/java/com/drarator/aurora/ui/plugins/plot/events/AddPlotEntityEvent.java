/*
 * Wraps one PlotEntity as a PlotEntityEvent, so it reaches listeners of this class,
 * PlotEntityEvent, PlotModelEvent and PlotEvent.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class AddPlotEntityEvent implements PlotEntityEvent {

	private final PlotEntity entity;

	public AddPlotEntityEvent(PlotEntity entity) {
		super();
		this.entity = entity;
	}

	@Override
	public PlotEntity getEntity() {
		return entity;
	}

}
