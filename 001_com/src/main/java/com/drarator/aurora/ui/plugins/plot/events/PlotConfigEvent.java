package com.drarator.aurora.ui.plugins.plot.events;

/**
 * Base for configuration events; also scopes the WhichAxis enum shared by axis events.
 */
public interface PlotConfigEvent extends PlotEvent {

	/**
	 * Specifies which axis is involved in the event.
	 */
	public static enum WhichAxis {
		X, Y, BOTH
	}
}
