/*
 * Rebuild event tied to one axis, optionally naming an attribute and a value as its reason. The
 * shorter constructor leaves both reason fields null, and immediate is passed up to
 * PlotNeedsRebuildEvent.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public class PlotAxisLogicChangedEvent extends PlotNeedsRebuildEvent {

	private final WhichAxis whichAxis;
    private final Object reasonValue;
    private final String reasonAttribute;

	public PlotAxisLogicChangedEvent(WhichAxis whichAxis, boolean immediate) {
		this(whichAxis, immediate, null, null);
	}

    public PlotAxisLogicChangedEvent(WhichAxis whichAxis, boolean immediate, String reasonAttribute, Object reasonValue) {
        super(immediate);
        this.whichAxis = whichAxis;
        this.reasonAttribute = reasonAttribute;
        this.reasonValue = reasonValue;
    }

    public WhichAxis getWhichAxis() {
		return whichAxis;
	}

    public Object getReasonValue() {
        return reasonValue;
    }

    public String getReasonAttribute() {
        return reasonAttribute;
    }
}
