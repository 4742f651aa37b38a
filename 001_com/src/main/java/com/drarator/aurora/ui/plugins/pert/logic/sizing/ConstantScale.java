package com.drarator.aurora.ui.plugins.pert.logic.sizing;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Gives every PERT entity the same size multiplier, i.e. all entities keep their normal size.
 */
public class ConstantScale implements EntityScaler {

	// NOTE: changes here means changes in serialization code!
	private double _scale = 1.0;

	public ConstantScale() {
		// normal size; also used by externalizable
	}

	@Override
	public double getScaleFactor(PertPlotEntity entity) {
		// The entity is not looked at; every entity gets the same factor.
		return _scale;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The stream holds only this one double, and readExternal must read exactly that.
		out.writeDouble(_scale);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		_scale = in.readDouble();
	}

	@Override
	public EntityScaler makeCopy() {
		ConstantScale copy = new ConstantScale();
		// The current scale is copied, which may differ from 1.0 after reading from a stream.
		copy._scale = _scale;
		return copy;
	}
}
