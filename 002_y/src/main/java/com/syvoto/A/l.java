package com.syvoto.A;

import java.util.Locale;

/**
 * Tells on which platform the application runs.
 */
public final class l {
  private l() {
  }

  /**
   * Returns whether the application runs on Mac OS, whose look and feel draws no visible table
   * grid by default.
   */
  public static boolean ā() {
    // A missing os.name counts as not Mac. The fixed locale keeps the lowercasing independent of
    // the default locale.
    return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
  }
}
