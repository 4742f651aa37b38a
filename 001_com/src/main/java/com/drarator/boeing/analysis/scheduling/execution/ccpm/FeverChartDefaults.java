/*
 * Holds default yellow and red start and end Y values for fever charts.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

public class FeverChartDefaults
{
	public static final double YELLOW_START_Y = 15.0, YELLOW_END_Y = 75.0,
		RED_START_Y = 30.0, RED_END_Y = 90.0; 
}
