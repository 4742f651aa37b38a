/*
 * Adds three link flags to the split tab state and carries them through copying and
 * externalization, after the superclass's own data.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.split.SplitAuroraTabState;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A UIPluginState for split plots, holding the link settings of both sides.
 */
public class SplitPlotState extends SplitAuroraTabState implements Externalizable {
	private static final long serialVersionUID = 32475984L;

	public boolean _linkAxes = false;
	public boolean _linkCriteria = false;
	public boolean _linkSelection = false;
	
	@Override
	public SplitPlotState createInstance() {
		return new SplitPlotState();
	}

	@Override
	public void copyInto(UIPluginState state) {
		super.copyInto(state);
		// The cast requires the target to be a SplitPlotState; any other type throws
		// ClassCastException after the superclass copy.
		SplitPlotState splitState = (SplitPlotState) state;
		splitState._linkAxes = _linkAxes;
		splitState._linkCriteria = _linkCriteria;
		splitState._linkSelection = _linkSelection;
	}

	@Override
	public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
		// Superclass data come first, then the flags in the order writeExternal writes them.
		// Changing the order on either side breaks reading of saved state.
		super.readExternal(in);

		_linkAxes = in.readBoolean();
		_linkCriteria = in.readBoolean();
		_linkSelection = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		
		out.writeBoolean(_linkAxes);
		out.writeBoolean(_linkCriteria);
		out.writeBoolean(_linkSelection);
	}
}
