/*
 * Carries an immutable pair of a type and the object now handed out for that type, or null when
 * there is none.
 */
package com.syvoto.A.a;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells that the object handed out for a type has changed, for example the object under the
 * mouse. The value is <code>null</code> if there is no longer an object for the type.
 */
public final class N<T> {
  private final Class<T> type;
  private final T value;

  public N(@NotNull Class<T> type, @Nullable T value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Returns the new object, or <code>null</code>.
   */
  @Nullable
  public T getValue() {
    return value;
  }

  /**
   * Returns the type the object is handed out for.
   */
  @NotNull
  public Class<T> getType() {
    return type;
  }

  @Override
  public String toString() {
    // Class.getName gives the binary name, so an event for String with no value prints
    // "java.lang.String=null".
    return type.getName() + '=' + value;
  }
}
