/*
 * Marker type for a stored plot scale whose toString labels it in menus.
 */
package com.drarator.aurora.ui.plugins.plot.zooming;

public interface PlotPreciseScale
{
	@Override
	public String toString();
}
