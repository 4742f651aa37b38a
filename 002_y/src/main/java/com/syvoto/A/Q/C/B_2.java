/*
 * An immutable pair of flags, fixed at construction, that an options dialog reads through isApply
 * and isReset.
 */
package com.syvoto.A.Q.C;

/**
 * The buttons an options dialog offers besides OK and Cancel: Apply, which writes the values and
 * keeps the dialog open, and Reset, which sets the values back to their defaults.
 */
public final class B_2 {
  private final boolean apply;
  private final boolean reset;

  /**
   * The arguments come in the order apply, then reset; swapping them swaps the buttons offered.
   */
  public B_2(final boolean apply, final boolean reset) {
    this.apply = apply;
    this.reset = reset;
  }

  /**
   * Returns whether the dialog offers Apply.
   */
  public boolean isApply() {
    return apply;
  }

  /**
   * Returns whether the dialog offers Reset.
   */
  public boolean isReset() {
    return reset;
  }
}
