package com.syvoto.yfiles.utils;

/**
 * A mutable holder of one <code>double</code>, used to pass a result out of a method.
 */
public final class L
{
  /**
   * The held value.
   */
  public double ā;

  /**
   * Creates a holder of <code>0</code>.
   */
  public L() {
  }

  /**
   * Creates a holder of the given value.
   */
  public L(double value) {
    // The field is public so that callers read the result directly.
    this.ā = value;
  }
}
