package com.drarator.aurora.ui.view.tracking.filtration;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

/**
 * Decides which tracked events the event viewers show. Filters with equal criteria are equal,
 * so viewers can tell when a filter has not changed.
 */
public abstract class EventFilter {

	/**
	 * True keeps the event in the view. Subclasses also define equals and hashCode by their
	 * criteria.
	 */
	public abstract boolean passesFilter(TrackableEvent event);
}
