/*
 * Combines child filters with a logical and. They are checked in the order they were added, and
 * later filters are skipped once one rejects the event.
 */
package com.drarator.aurora.ui.view.tracking.filtration;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the events that pass all of its filters; with no filters every event passes.
 */
public class AndEventFilter extends EventFilter {

	private final List<EventFilter> _filters = new ArrayList<EventFilter>();

	public void addFilter(EventFilter filter) {
		_filters.add(filter);
	}

	@Override
	public boolean passesFilter(TrackableEvent event) {
		for (EventFilter filter : _filters) {
			if (!filter.passesFilter(event)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		// List equality compares position by position, so the same filters added in a different
		// order make unequal filters.
		return o instanceof AndEventFilter && _filters.equals(((AndEventFilter)o)._filters);
	}

	@Override
	public int hashCode() {
		return _filters.hashCode();
	}
}
