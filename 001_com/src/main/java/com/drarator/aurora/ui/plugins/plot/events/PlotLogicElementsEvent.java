/*
 * Logic event carrying an event type string and one PlotElement; PlotLogicEvent is not a
 * PlotEvent, so it cannot go through PlotEventHandler.postEvent.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

public class PlotLogicElementsEvent extends PlotLogicEvent {

	private final PlotElement element;

	public PlotLogicElementsEvent(String eventType, PlotElement element) {
		super(eventType);
		this.element = element;
	}

	/**
	 * Returns the element containing the changes.
	 */
	public PlotElement getElement() {
		return element;
	}
}
