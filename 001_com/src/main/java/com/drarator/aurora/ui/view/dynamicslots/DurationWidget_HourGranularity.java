/*
 * Takes hours in the field and shows an H:MM reading only when the hours have a fractional part.
 */
package com.drarator.aurora.ui.view.dynamicslots;

/**
 * Duration widget that takes the duration in hours and shows fractional hours as hours and minutes.
 */
public class DurationWidget_HourGranularity extends DurationWidget_MinuteGranularity {

  public DurationWidget_HourGranularity(double convFactor, boolean permitUnknown) {
	super(convFactor, permitUnknown);
  }

@Override
protected String getDataEntryType() { return "hours"; }

@Override
  protected double getMinInterpretValue() { return 0; }

  protected Double convertToMinutes(Double duration) {
	duration = convertToDisplayValue(duration);
    if (duration == null) return null;
    // E.g. 2.5 hours gives 150 minutes.
    return 60.0*duration;
  }

  protected boolean showInterpretiveString() {
    Double duration = convertToDisplayValue((Double)super.getValue());
    // Fractions under half a minute (1/120 hour) count as whole hours, so 2.0 shows no reading
    // while 2.5 shows " = 2:30 hours".
    if (duration == null || duration-duration.intValue() < (1.0/120.0)) {
    	return false;
    }
    return super.showInterpretiveString();
  }
}
