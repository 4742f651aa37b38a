package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

/**
 * A property (attribute) of the element shown by a plot element was edited, with its value
 * before and after; either value may be null when the editor does not know it.
 */
public class EditPlotElementEvent implements PlotElementEvent {

	/**
	 * The values are held as given, not copied; the event never changes them.
	 */
	private final PlotElement element;
	private final String attribute;
	private final Object oldValue;
	private final Object newValue;

	public EditPlotElementEvent(PlotElement element, String attribute, Object oldValue, Object newValue) {
		super();
		this.element = element;
		this.attribute = attribute;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public PlotElement getElement() {
		return element;
	}

	/**
	 * The name of the edited property; it is not checked against the element.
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
