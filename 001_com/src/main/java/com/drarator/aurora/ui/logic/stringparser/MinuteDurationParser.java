package com.drarator.aurora.ui.logic.stringparser;

/**
 * Extension of DurationParser that uses minutes (internal) to stored minutes
 * (view)
 */
public class MinuteDurationParser extends DurationParser {

  public MinuteDurationParser() {
    _units = DurationParser.DurationUnit.MINUTES;
  }

  protected double getModelToViewFactor() {
    // Model and view both use minutes, so values pass through unchanged.
    return 1.0;
  }

}
