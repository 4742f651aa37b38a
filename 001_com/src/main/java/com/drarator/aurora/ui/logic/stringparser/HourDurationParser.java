package com.drarator.aurora.ui.logic.stringparser;

/**
 * Extension of DurationParser that uses hours (internal) to stored minutes
 * (view)
 */
public class HourDurationParser extends DurationParser {

  public HourDurationParser() {
    // Values are shown in minutes while the model holds hours.
    _units = DurationParser.DurationUnit.MINUTES;
  }

  /**
   * Model hours are multiplied by this to get view minutes, e.g. 1.5 hours shows as 90.
   */
  protected double getModelToViewFactor() {
    // minutes in an hour
    return 60.0;
  }

}
