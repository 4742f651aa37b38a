package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

/**
 * Records an attribute change on an element, with old and new values.
 */
public class PlotLogicElementEvent extends PlotLogicEvent {

	private final PlotElement element;
	private final String attribute;
	private final Object oldValue;
	private final Object newValue;

	public PlotLogicElementEvent(String eventType, PlotElement element,
			String propertyName, Object oldValue, Object newValue) {
		// The event type string is free-form; no check is made on its value.
		super(eventType);
		this.element = element;
		attribute = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * Returns the element containing the changes.
	 * <br>Note: when change applied to a collection, getElement
	 * returns the collection, but the changed object is in newValue.
	 */
	public PlotElement getElement() {
		return element;
	}

	/**
	 * Which attribute of bean changed.
	 */
	public String getAttribute() {
		return attribute;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

}
