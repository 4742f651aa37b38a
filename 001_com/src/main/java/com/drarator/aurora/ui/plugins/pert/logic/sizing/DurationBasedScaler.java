/*
 * Sizes a PERT plot entity in proportion to its activity's duration in days. The duration is
 * multiplied by a per-day factor, and the result is clamped between a minimum and a maximum. The
 * three doubles are the only state; writeExternal and readExternal stream them in the same fixed
 * order, and makeCopy builds a new scaler from them.
 */
package com.drarator.aurora.ui.plugins.pert.logic.sizing;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DurationBasedScaler implements EntityScaler {

	// NOTE: changes here means changes in serialization code!
	private double _scalePerDay;
	private double _maxScale;
	private double _minScale;
	
	public DurationBasedScaler() {
		// for externalizable
	}

	public DurationBasedScaler(double minScale, double maxScale, double scalePerDay) {
		_minScale = minScale;
		_maxScale = maxScale;
		_scalePerDay = scalePerDay;
	}

	@Override
	public double getScaleFactor(PertPlotEntity entity) {
		// The entity must wrap an activity, and the boxed duration is unboxed on the next line, so
		// it must not be null.
		Double daysDuration = ((ActivityWrapper)entity.getGuiModelElement()).getDaysDuration();
		double scaleFactor = daysDuration * getScalePerDay();
		
		// The minimum is applied before the maximum, so if min exceeds max the result is max.
		// Example: 4 days at 0.5 per day gives 2.0, which stays 2.0 with min 1 and max 3.
		if (scaleFactor < getMinScale()) {
			scaleFactor = getMinScale();
		}

		if (scaleFactor > getMaxScale()) {
			scaleFactor = getMaxScale();
		}
		
		return scaleFactor;
	}
	
	public double getMinScale() {
		return _minScale;
	}

	public double getMaxScale() {
		return _maxScale;
	}

	public double getScalePerDay() {
		return _scalePerDay;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeDouble(_minScale);
		out.writeDouble(_maxScale);
		out.writeDouble(_scalePerDay);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Must read in the order writeExternal writes: min, max, then per-day factor.
		_minScale = in.readDouble();
		_maxScale = in.readDouble();
		_scalePerDay = in.readDouble();
	}

	@Override
	public EntityScaler makeCopy() {
		return new DurationBasedScaler(_minScale, _maxScale, _scalePerDay);
	}

}
