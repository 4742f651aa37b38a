/*
 * Mutable chart data-source choice: the current schedule by default, otherwise one named baseline.
 */
package com.drarator.aurora.ui.plugins.charts;

/**
 * Chart data source selection logic.
 */
public class DataSourceSelection {
	//---------------------------------------------------------------------------
	public boolean _showCurrentSchedule = true;
	/**
	 * The histogram title uses this name only when _showCurrentSchedule is false.
	 */
	public String _selectedBaseline = null;
}
