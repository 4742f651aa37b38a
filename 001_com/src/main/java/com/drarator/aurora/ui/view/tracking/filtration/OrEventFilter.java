package com.drarator.aurora.ui.view.tracking.filtration;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the events that pass at least one of its filters; with no filters no event passes.
 */
public class OrEventFilter extends EventFilter {

	private final List<EventFilter> _filters = new ArrayList<EventFilter>();

	public void addFilter(EventFilter filter) {
		_filters.add(filter);
	}

	@Override
	public boolean passesFilter(TrackableEvent event) {
		// Stops at the first passing filter, so later filters are not evaluated for that event.
		for (EventFilter filter : _filters) {
			if (filter.passesFilter(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrEventFilter && _filters.equals(((OrEventFilter)o)._filters);
	}

	@Override
	public int hashCode() {
		// The +1 keeps an Or from hashing like an And with the same filters; equals already tells
		// them apart by class.
		return 31 * _filters.hashCode() + 1;
	}
}
