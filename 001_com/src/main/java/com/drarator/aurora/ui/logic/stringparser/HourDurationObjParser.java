/*
 * Converts between Duration objects and plain hour counts for DurationObjParser, with "hours" as
 * the basis; null passes through unchanged in both directions, so blank values stay null.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.Duration;

/**
 * Sub-class of DurationObjParser that uses hours as a time basis.
 */
public class HourDurationObjParser extends DurationObjParser {

  protected String getTimeBasis() {
    return "hours";
  }

  protected Duration fromDouble(Double doubleVal) {
    if (doubleVal == null)
      return null;
    return Duration.hours(doubleVal);
  }

  protected Double toDouble(Duration durVal) {
    if (durVal == null)
      return null;
    return durVal.toHours();
  }

}
