package com.drarator.aurora.util.datachange;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Delivers events to a set of listeners, holding them back while listeners are disabled.
 */
public class SynchronizedNotifier<E> {
    /**
     * Static, so it counts listeners across all notifiers.
     */
    public static int _count = 0;
    /**
     * A set, so a listener added twice is notified once per event.
     */
    protected Set<AbstractNotifierListener<E>> _changeListeners = new HashSet<AbstractNotifierListener<E>>(0);

    protected boolean _listenersEnabled = true;
    protected LinkedList<E> _cachedEvents = new LinkedList<E>();

    public SynchronizedNotifier() {
    }

    public void setListenersEnabled(boolean enabled) {
        _listenersEnabled = enabled;
        if (_listenersEnabled) {
            // Replayed in arrival order; a listener that disables listeners again makes the rest
            // cache once more.
            while (_listenersEnabled && !_cachedEvents.isEmpty()) {
                dataChanged(_cachedEvents.removeFirst());
            }
        }
    }

	// Listeners are notified outside the lock, from a copy, so they may add or remove
	// listeners or fire further events. While listeners are disabled, events are cached.
	public void dataChanged(E event) {	
		if (_listenersEnabled) {
			Object[] tempListeners;
			synchronized (_changeListeners) {
				tempListeners = _changeListeners.toArray();				
			}
			for (Object listener : tempListeners) {
				@SuppressWarnings("unchecked") // always a change listener extending generic abstract
				AbstractNotifierListener<E> castListener = (AbstractNotifierListener<E>) listener;
				castListener.changedState(event);
			}
		} 
		else {
			// Cached events are kept until listeners are enabled again.
			_cachedEvents.add(event);
		}
	}


	public void addDataChangeListener
	(AbstractNotifierListener<E> changeListener)
	{
		synchronized (_changeListeners) {
			// Counted only when the listener was not already present.
			if (_changeListeners.add(changeListener)) {
				_count += 1;
			}
		}
	}

	public void removeDataChangeListener
	(AbstractNotifierListener<E> changeListener)
	{
		synchronized (_changeListeners) {
			if (_changeListeners.remove(changeListener)) {
				_count -= 1;
			}
		}
	}
}
