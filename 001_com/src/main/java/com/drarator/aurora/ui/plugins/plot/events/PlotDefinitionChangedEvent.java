/*
 * Config event carrying an AttributeValue slot and an untyped context object; listeners must cast
 * the context themselves.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.util.AttributeValue;

public class PlotDefinitionChangedEvent implements PlotConfigEvent {

	private final AttributeValue _slot;
	private final Object _context;

	public PlotDefinitionChangedEvent(AttributeValue slot, Object context) {
		_slot = slot;
		_context = context;
	}

	public AttributeValue getSlot() {
		return _slot;
	}

	public Object getContext() {
		return _context;
	}

}
