/*
 * Holds selection listeners in three priority buckets and dispatches an event to them HIGH first,
 * then MEDIUM, then LOW. A listener can end dispatch by setting the event's stop flag.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.Arrays;

public class PlotSelectionListenerList {

	public enum Priority {
		HIGH, MEDIUM, LOW
	}

	private final Multimap<Priority, ElementSelectionListener> _listeners = ArrayListMultimap.create();

	public void addListener(ElementSelectionListener listener) {
		addListener(listener, Priority.MEDIUM);
	}

	public void addListener(ElementSelectionListener listener, Priority priority) {
		synchronized (_listeners) {
			_listeners.put(priority, listener);
		}
	}

	public void removeListener(ElementSelectionListener listener) {
		removeListener(listener, Priority.MEDIUM);
	}

	/**
	 * A listener is removed only from the bucket named here. The same listener added twice in a
	 * bucket needs two removals.
	 */
	public void removeListener(ElementSelectionListener listener, Priority priority) {
		synchronized (_listeners) {
			_listeners.remove(priority, listener);
		}
	}

	public void dispatch(ElementSelectionEvent event) {
		for (Priority priority : Arrays.asList(Priority.HIGH, Priority.MEDIUM, Priority.LOW)) {
			ImmutableList<ElementSelectionListener> copy;
			synchronized (_listeners) {
				// Each bucket is copied under the lock just before it runs. A listener added or
				// removed during dispatch changes only buckets not yet copied.
				copy = ImmutableList.copyOf(_listeners.get(priority));
			}
			for (ElementSelectionListener listener : copy) {
				listener.selectionUpdated(event);
				if (event.isStopDispatching()) {
					return;
				}
			}
		}
	}
}
