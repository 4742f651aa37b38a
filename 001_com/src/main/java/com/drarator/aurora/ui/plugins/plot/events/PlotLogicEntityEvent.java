/*
 * Logic event carrying an event type string and one PlotEntity; the getters return only these two,
 * and it is not a PlotEvent.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class PlotLogicEntityEvent extends PlotLogicEvent {

	private final PlotEntity entity;

	public PlotLogicEntityEvent(String eventType, PlotEntity entity,
			String attribute, Object oldValue, Object newValue) {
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
