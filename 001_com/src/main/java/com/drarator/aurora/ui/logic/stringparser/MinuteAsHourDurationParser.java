package com.drarator.aurora.ui.logic.stringparser;

/**
 * Extension of DurationParser that uses minutes (internal) to stored hours
 * (view)
 */
public class MinuteAsHourDurationParser extends MinuteDurationParser {

  public MinuteAsHourDurationParser() {
    _units = DurationParser.DurationUnit.HOURS;
  }

  /**
   * Model minutes times 1/60 give view hours, e.g. 90 minutes shows as 1.5.
   */
  protected double getModelToViewFactor() {
    // one over the minutes in an hour
    return 1.0 / 60.0;
  }

}
