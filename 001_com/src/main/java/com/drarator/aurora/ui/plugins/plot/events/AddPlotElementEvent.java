/*
 * Wraps one PlotElement as a PlotElementEvent, so listeners of this class, PlotElementEvent,
 * PlotModelEvent or PlotEvent receive it.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

public class AddPlotElementEvent implements PlotElementEvent {

	private final PlotElement element;

	public AddPlotElementEvent(PlotElement element) {
		super();
		this.element = element;
	}

	@Override
	public PlotElement getElement() {
		return element;
	}
}
