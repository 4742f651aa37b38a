package com.syvoto.A.B;

import org.jetbrains.annotations.NonNls;

/**
 * Keys of the environment properties kept by {@link U}.
 */
public final class a {
  /**
   * Key of the marker flag; the flag is set when its value is "true".
   */
  @NonNls
  public static final String Č = "flag";

  /**
   * Key of the identifier of the environment.
   */
  @NonNls
  public static final String Ď = "identifier";

  /**
   * The class is not instantiated; it only holds keys.
   */
  private a() {
  }
}
