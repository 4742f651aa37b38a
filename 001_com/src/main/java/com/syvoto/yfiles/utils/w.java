package com.syvoto.yfiles.utils;

/**
 * A mutable holder of one value, used to pass a result out of a method or a closure.
 * @param <T> The type of the value.
 */
public final class w<T>
{
  /**
   * The held value.
   */
  public T ą;

  /**
   * Creates a holder of null.
   */
  public w() {
  }

  /**
   * Creates a holder of the given value.
   */
  public w(T value) {
    // The field is public and mutable so that a callee or closure can set it.
    this.ą = value;
  }
}
