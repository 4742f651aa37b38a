package com.syvoto.A.B.P;

/**
 * A service of the structure view that is off while its check holds.
 */
public interface __ {
  /**
   * Returns whether the service cannot apply now.
   */
  boolean ā();
}
