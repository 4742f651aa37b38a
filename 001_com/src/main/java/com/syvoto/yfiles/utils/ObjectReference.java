package com.syvoto.yfiles.utils;

/**
 * A mutable holder of one value, used to pass a result out of a method or a closure.
 * @param <T> The type of the value.
 */
public class ObjectReference<T>
{
  /**
   * The referenced value.
   */
  public T value;

  /**
   * Creates a reference that holds null.
   */
  public ObjectReference() {
  }

  /**
   * Creates a reference that holds the given value.
   */
  public ObjectReference(T value) {
    // The field and the accessors reach the same value, so a lambda can capture the reference and
    // set the result.
    this.value = value;
  }

  /**
   * Gets the referenced value.
   */
  public T getValue() {
    return value;
  }

  /**
   * Sets the referenced value.
   */
  public void setValue(T value) {
    this.value = value;
  }
}
