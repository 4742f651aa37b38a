package com.syvoto.yfiles.utils;

import java.util.Locale;

/**
 * Locale helpers.
 */
public final class LocaleHelper
{
  private LocaleHelper() {
  }

  /**
   * Gets the locale for culture independent formatting and parsing, e.g. of numbers in files.
   */
  public static Locale getInvariantLocale() {
    // Locale.ROOT formats numbers the same way on every machine, whatever the user's settings are.
    return Locale.ROOT;
  }
}
