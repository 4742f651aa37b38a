package com.syvoto.yfiles.utils;

import java.util.Locale;

/**
 * Gives the locale for text that is read and written independently of the user's settings.
 */
@Internal
public final class JA
{
  private JA() {
  }

  /**
   * Gets the invariant locale.
   */
  public static Locale ā() {
    // Returns the same locale as LocaleHelper, so both stay in step.
    return LocaleHelper.getInvariantLocale();
  }
}
