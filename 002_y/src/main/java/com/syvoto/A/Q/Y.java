package com.syvoto.A.Q;

/**
 * Holds the flags read by the loops of this package.
 */
public final class Y {
  /**
   * Only holds the nested class and is never created.
   */
  private Y() {
  }

  /**
   * Loop flags.
   */
  public static final class I {
    /**
     * When set, the loops that read it stop after their first pass.
     */
    public static boolean ă;

    private I() {
    }
  }
}
