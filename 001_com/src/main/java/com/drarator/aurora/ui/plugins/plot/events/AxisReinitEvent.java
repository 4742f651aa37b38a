/*
 * Config event naming the affected axis, X, Y or BOTH; it is not a PlotNeedsRebuildEvent.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public class AxisReinitEvent implements PlotConfigEvent {

	private final WhichAxis whichAxis;

	public AxisReinitEvent(WhichAxis whichAxis) {
		this.whichAxis = whichAxis;
	}

	public WhichAxis getWhichAxis() {
		return whichAxis;
	}
}
