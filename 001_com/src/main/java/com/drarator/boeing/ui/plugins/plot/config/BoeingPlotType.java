/*
 * Declares marker plot types: a bar chart built on the spatial type, and two gantt variants. Each
 * also implements this interface, so instanceof checks succeed against both it and the base type.
 * Classes nested in an interface are implicitly public and static.
 */
package com.drarator.boeing.ui.plugins.plot.config;

import com.drarator.aurora.ui.plugins.plot.config.PlotType;

public interface BoeingPlotType extends PlotType {

	public static class BarchartType extends SpatialType implements
			BoeingPlotType {
		private static final long serialVersionUID = 4940524274629602098L;
	}

	public class SensitivityOverviewType extends GanttType implements BoeingPlotType {
		private static final long serialVersionUID = 1L;
	}
	
	public class GhostCompatibleGanttType extends GanttType implements BoeingPlotType {
		private static final long serialVersionUID = 1L;
	}
	
}
