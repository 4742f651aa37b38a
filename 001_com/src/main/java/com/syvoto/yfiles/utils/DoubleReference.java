package com.syvoto.yfiles.utils;

/**
 * A mutable holder of one <code>double</code>, used to pass a result out of a method.
 */
public final class DoubleReference
{
  /**
   * The referenced value.
   */
  public double value;

  /**
   * Creates a reference that holds <code>0</code>.
   */
  public DoubleReference() {
  }

  /**
   * Creates a reference that holds the given value.
   */
  public DoubleReference(double value) {
    // The caller reads value after the call to get the result.
    this.value = value;
  }
}
