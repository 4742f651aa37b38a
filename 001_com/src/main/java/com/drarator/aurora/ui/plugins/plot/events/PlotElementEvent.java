/*
 * Model event type for events that carry one PlotElement.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

public interface PlotElementEvent extends PlotModelEvent {

	PlotElement getElement();
}
