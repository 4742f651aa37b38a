package com.syvoto.A.Q.C;

/**
 * Is told when the user confirmed the values of an options dialog.
 */
public interface F {
  /**
   * Called after the values were written to the options.
   */
  void ā();
}
