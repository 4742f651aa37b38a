/*
 * Delivers each selection event to a listener at most once, because the event records which
 * listeners it has reached.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

public abstract class AbstractElementSelectionListener implements ElementSelectionListener {

	@Override
	public void selectionUpdated(ElementSelectionEvent event) {
		if (event.containsReachedListeners(this)) {
			return;
		}
		// Marking before dispatch makes a cycle that leads back here return early.
		event.addReachedListener(this);
		doSelectionUpdated(event);
	}
	
	protected abstract void doSelectionUpdated(ElementSelectionEvent event);
}
