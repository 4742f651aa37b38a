/*
 * Holds an exact PERT element width and height in pixels. Equality compares both with
 * Double.compare, so NaN equals NaN and 0.0 differs from -0.0. toString prints each to one decimal
 * place.
 */
package com.drarator.aurora.ui.plugins.pert.zooming;

import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;

public class PertPreciseScale implements PlotPreciseScale {
	
	public double width;
	public double height;
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PertPreciseScale) {
			PertPreciseScale p = (PertPreciseScale)o;
			return (Double.compare(width, p.width) == 0 &&
					Double.compare(height, p.height) == 0);
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return String.format("width: %.01fpx, height: %.01fpx", width, height);
	}
}
