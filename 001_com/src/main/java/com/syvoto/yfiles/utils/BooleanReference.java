package com.syvoto.yfiles.utils;

/**
 * A mutable holder of one <code>boolean</code>, used to pass a result out of a method.
 */
public final class BooleanReference
{
  /**
   * The referenced value.
   */
  public boolean value;

  /**
   * Creates a reference that holds <code>false</code>.
   */
  public BooleanReference() {
  }

  /**
   * Creates a reference that holds the given value.
   */
  public BooleanReference(boolean value) {
    // The field is public so the caller can read the value the callee wrote.
    this.value = value;
  }
}
