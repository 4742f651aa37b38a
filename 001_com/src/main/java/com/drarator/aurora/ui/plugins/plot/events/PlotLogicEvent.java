package com.drarator.aurora.ui.plugins.plot.events;

import javax.annotation.concurrent.Immutable;

/**
 * Uses a catch-all event type string instead of dedicated event classes.
 */
@Immutable
public class PlotLogicEvent {

	private final String eventType;

	public PlotLogicEvent(String eventType) {
		super();
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}
}
