package com.drarator.aurora.ui.plugins.plot.events;

/**
 * Something has changed in the Plot such that the whole plot must be
 * rebuilt from its model.
 */
public class PlotNeedsRebuildEvent implements PlotConfigEvent {

	/**
	 * True asks for a rebuild now; false allows it to be deferred.
	 */
	private final boolean immediate;

	public PlotNeedsRebuildEvent(boolean immediate) {
		this.immediate = immediate;
	}

	public boolean isImmediate() {
		return immediate;
	}
}
