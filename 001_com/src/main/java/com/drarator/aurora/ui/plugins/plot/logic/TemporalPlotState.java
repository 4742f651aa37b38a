/*
 * Saves a time-axis plot's zoom scale on top of the scheduling plot state, extending the parent's
 * copy and externalization steps with that one field.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Saved state of a plot with a time axis: adds the zoom of the time axis.
 */
public class TemporalPlotState extends SchedulingPlotState {
	private static final long serialVersionUID = 5410140249579880258L;

	public TemporalScale _scale;

	/** Required by Externalizable. */
	public TemporalPlotState() {
	}

	@Override
	public UIPluginState createInstance() {
		return new TemporalPlotState();
	}

	@Override
	public void copyInto(UIPluginState stateCopy) {
		// The copy shares the same scale object, and stateCopy must be a TemporalPlotState or the
		// cast fails.
		super.copyInto(stateCopy);
		((TemporalPlotState)stateCopy)._scale = _scale;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// Reads in the order writeExternal writes: the parent's fields first, then the scale.
		_scale = (TemporalScale)in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_scale);
	}
}
