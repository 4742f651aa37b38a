package com.drarator.aurora.ui.plugins.plot.logic;

import java.util.EventListener;

/**
 * Listens for changes of an element selection.
 */
public interface ElementSelectionListener extends EventListener {

	/**
	 * A listener can call stopDispatching on the event to keep it from later listeners.
	 */
	void selectionUpdated(ElementSelectionEvent event);
}
