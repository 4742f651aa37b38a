package com.syvoto.yfiles.utils;

import java.util.Locale;

/**
 * Number parsing and hashing.
 */
@Internal
public final class V
{
  private V() {
  }

  /**
   * Parses a floating point number written for the given locale.
   */
  public static double ā(String number, Locale locale) {
    // Each method here only forwards to NumberExtensions, so rules for malformed input and the
    // exceptions thrown come from there.
    return NumberExtensions.parseDouble(number, locale);
  }

  /**
   * Parses an integer written in the given style.
   */
  public static int ā(String number, NumberStyles style) {
    return NumberExtensions.parse(number, style);
  }

  /**
   * Gets the hash code of a <code>double</code> value.
   */
  public static int ă(double value) {
    return NumberExtensions.hashCode(value);
  }
}
