package com.syvoto.yfiles.utils;

/**
 * A mutable holder of one <code>int</code>, used to pass a result out of a method.
 */
public final class IntReference
{
  /**
   * The referenced value.
   */
  public int value;

  /**
   * Creates a reference that holds <code>0</code>.
   */
  public IntReference() {
  }

  /**
   * Creates a reference that holds the given value.
   */
  public IntReference(int value) {
    // The field is public so that callers read the result directly after the call.
    this.value = value;
  }
}
