package com.syvoto.A.B.P;

/**
 * Flags of the editor services of this package.
 */
public final class M {
  /**
   * Selects the alternative flow of the loops and branches of the services while it is true;
   * false is the normal path.
   */
  public static boolean Ă;

  /**
   * No instances; Ă is static and mutable and starts as false.
   */
  private M() {
  }
}
