package com.syvoto.yfiles.utils;

/**
 * A value that is determined later, for example the label that exists only once the user has
 * finished editing its text. A new future has no value; {@link #onValueDetermined(Object)} gives
 * it one, which may be <code>null</code>. A future whose value is never determined stands for
 * "no result".
 */
public class Future<T>
{
  private T value;
  private boolean hasValue;

  /**
   * Creates a future that has no value yet.
   */
  public Future() {
  }

  /**
   * Sets the value of this future. Only the first call takes effect; a value once determined
   * does not change.
   */
  public void onValueDetermined(T value) {
    // Later calls, even with null or another value, are ignored.
    if (!hasValue) {
      this.value = value;
      this.hasValue = true;
    }
  }

  /**
   * Tells whether the value has been determined.
   */
  public boolean hasValue() {
    return hasValue;
  }

  /**
   * Returns the value, or <code>null</code> if it has not been determined.
   */
  public T getValue() {
    // null both before and after determining null; hasValue tells them apart.
    return value;
  }
}
