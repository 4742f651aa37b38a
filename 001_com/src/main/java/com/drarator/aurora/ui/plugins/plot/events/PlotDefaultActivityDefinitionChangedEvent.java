/*
 * Config event pairing an AttributeValue slot with an untyped context; it is a separate type from
 * PlotDefinitionChangedEvent, so each has its own listeners.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.util.AttributeValue;

public class PlotDefaultActivityDefinitionChangedEvent implements PlotConfigEvent {

	private final AttributeValue _slot;
	private final Object _context;

	public PlotDefaultActivityDefinitionChangedEvent(AttributeValue slot,
			Object context) {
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
