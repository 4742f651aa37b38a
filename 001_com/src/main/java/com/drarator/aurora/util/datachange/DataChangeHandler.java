package com.drarator.aurora.util.datachange;

/**
 * Notifier for DataChangeEvent, with this handler as the event source.
 */
public class DataChangeHandler extends SynchronizedNotifier<DataChangeEvent> {

	public DataChangeHandler() {
		super();
	}

	// Convenience for changes where only the new value is known.
	public void dataChanged(String propName, Object newValue) {
		dataChanged(propName, null, newValue, null);
	}
	
	public void dataChanged(String propName, Object oldValue, Object newValue, Object context) {
		// Delivered or cached depending on whether listeners are enabled.
		dataChanged(new DataChangeEvent(this, propName, oldValue, newValue, context));
	}
}
