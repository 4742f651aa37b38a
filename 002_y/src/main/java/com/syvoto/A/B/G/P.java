package com.syvoto.A.B.G;

/**
 * Flags of the file handlers of this package.
 */
public final class P {
  /**
   * Selects the alternative flow of the loops and branches of the handlers while it is true; false
   * is the normal path.
   */
  public static boolean ā;

  /**
   * No instances; the flag is static, so one value holds for the whole program.
   */
  private P() {
  }
}
