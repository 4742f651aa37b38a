/*
 * Logic event carrying an event type string and one PlotEntity; like all PlotLogicEvent
 * subclasses, it is not a PlotEvent.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class PlotLogicEntitiesEvent extends PlotLogicEvent {

	private final PlotEntity entity;

	public PlotLogicEntitiesEvent(String eventType, PlotEntity entity) {
		super(eventType);
		this.entity = entity;
	}

	/**
	 * Returns the entity containing the changes.
	 */
	public PlotEntity getEntity() {
		return entity;
	}
}
