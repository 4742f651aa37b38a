package com.drarator.boeing.ui.plugins.barchart.logic;

import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Saved state of a barchart plot: besides the spatial plot state, the markup of the header panel
 * and whether the markup panel and the detailed resource row headers are shown.
 */
public class BarchartPlotState extends SpatialPlotState {
	/**
	 * The saved form depends on this value; states saved under another value do not read back.
	 */
	private static final long serialVersionUID = -278297297292702827L;

	public MarkupState _headerMarkupState;
	public boolean _markupPanelShowing;
	public boolean _detailedResourceHeadersShowing;

	/** Required by Externalizable. */
	public BarchartPlotState() {
	}

	@Override
	public UIPluginState createInstance() {
		// Must return this class, because copyInto casts its target to BarchartPlotState.
		return new BarchartPlotState();
	}

	@Override
	public void copyInto(UIPluginState state) {
		super.copyInto(state);
		BarchartPlotState copy = (BarchartPlotState) state;
		// Makes a new MarkupState for the copy, so the two states do not share one markup object.
		copy._headerMarkupState = _headerMarkupState == null ? null : new MarkupState(_headerMarkupState);
		copy._markupPanelShowing = _markupPanelShowing;
		copy._detailedResourceHeadersShowing = _detailedResourceHeadersShowing;
	}

	/**
	 * The order must match writeExternal: the header markup, then the two flags.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// A null markup is written as null and read back as null.
		_headerMarkupState = (MarkupState) in.readObject();
		_markupPanelShowing = in.readBoolean();
		_detailedResourceHeadersShowing = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_headerMarkupState);
		out.writeBoolean(_markupPanelShowing);
		out.writeBoolean(_detailedResourceHeadersShowing);
	}
}
