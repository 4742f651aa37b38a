/*
 * Adds property key strings to the inherited set. The default definitions use these same strings
 * as the names of the properties they register. Constants declared in an interface are implicitly
 * public, static and final.
 */
package com.drarator.boeing.ui.plugins.plot.config;

import com.drarator.aurora.ui.plugins.plot.config.ManufacturingPlotItemProperty;

public interface BoeingPlotItemProperty extends ManufacturingPlotItemProperty {

	/**
	 * These keys are registered only for the bar-chart plot type. Unlike its neighbours,
	 * FILLER_TEXT has no PROP_ prefix.
	 */
	public static final String PROP_SHOW_DETAILED_ROW_HEADER = "detailed row header";
	public static final String PROP_SHOW_MARKUP_PANEL = "markup panel";
	public static final String FILLER_TEXT = "unallocated time filler text";
	public static final String PROP_FILLER_COLOR = "filler color";
	public static final String PROP_CHART_TITLE = "chart title";

	/**
	 * These indicator and completion-bar keys are registered as activity properties only for gantt
	 * plot types.
	 */
	public static final String PROP_ENTRY_DATE_INDICATOR = "entry date indicator";
	public static final String PROP_PLANNED_DATES_OUTLINE = "planned start/end outline";
	public static final String PROP_PARTS_SHORTAGE_INDICATOR = "parts shortage highlight";
	public static final String PROP_PARTS_SHORTAGE_COLOR = "parts shortage color";
	public static final String PROP_SHOW_COMPLETION_BAR_IN_PROGRESS = "completion bar (in progress)";
	public static final String PROP_COMPLETION_BAR_IN_PROGRESS_COLOR = "in progress bar color";
	public static final String PROP_SHOW_COMPLETION_BAR_COMPLETE = "completion bar (complete)";
	public static final String PROP_COMPLETION_BAR_COMPLETE_COLOR = "completion bar color";
	/**
	 * Percent complete is registered for all plot types, the date source only for gantt. Both are
	 * appended to the augmenting property order.
	 */
	public static final String PROP_SHOW_PERCENT_COMPLETE = "show percent complete";
	public static final String PROP_DATE_SOURCE = "date property to display";

	public static final String PROP_REVERSE_TEXT_ROTATION = "reverse text rotation";
}
