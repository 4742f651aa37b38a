/*
 * Stores durations in days and edits them as minutes, scaling by 1440.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class DurationWidgetDaysAsMinutes extends DurationWidget_MinuteGranularity {

  public static final double CONV_FACTOR = 24*60; // == hours-to-minutes * days-to-hours

  public DurationWidgetDaysAsMinutes() { super(CONV_FACTOR, true); }
}
