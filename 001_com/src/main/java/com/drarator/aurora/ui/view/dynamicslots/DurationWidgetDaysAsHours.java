/*
 * Stores durations in days and edits them as hours, scaling by 24.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class DurationWidgetDaysAsHours extends DurationWidget_HourGranularity {

  public static final double CONV_FACTOR = 24;

  public DurationWidgetDaysAsHours() { super(CONV_FACTOR, true); }
}
