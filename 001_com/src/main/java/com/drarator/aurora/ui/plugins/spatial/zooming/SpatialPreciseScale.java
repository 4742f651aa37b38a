/*
 * Extends the temporal precise scale with a height in pixels, which counts in equality and appears
 * in the text form.
 */
package com.drarator.aurora.ui.plugins.spatial.zooming;

import com.drarator.aurora.ui.plugins.plot.zooming.TemporalPreciseScale;

/**
 * Spatial components for precise scale.
 */
public class SpatialPreciseScale extends TemporalPreciseScale {

	/** The height component. **/
	public double height;
	
	/**
	 * {@inheritDoc}
	 */
	@Override 
	public boolean equals(Object o) {
		// Both the superclass fields and the same subtype are required. Double.compare treats NaN
		// as equal to NaN and treats 0.0 as different from -0.0.
		if (super.equals(o) && o instanceof SpatialPreciseScale) {
			SpatialPreciseScale s = (SpatialPreciseScale) o;
			if (Double.compare(height, s.height) != 0) return false;
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		// With one decimal place per number, this gives text such as "width: 12.5px/<per>, height:
		// 20.0px".
		return String.format("width: %.01fpx/%s, height: %.01fpx", new Object[] { xscale.getPixels(), xscale.getPer(), height });
	}

}
