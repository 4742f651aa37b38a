package com.syvoto.A.B.M;

import com.syvoto.A.a.O;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.y_2;

/**
 * A palette entry for edges: it hands out the prototype realizer of the edges it creates, and
 * further objects registered for it, such as its icon.
 */
public class E implements O {
  private final y_2 prototype;
  private final Map<Class<?>, Object> registered = new HashMap<Class<?>, Object>();

  public E(@NotNull y_2 prototype) {
    this.prototype = prototype;
  }

  /**
   * Registers an object for the given type; it comes before the prototype.
   */
  public <T> void ā(@NotNull Class<T> type, @NotNull T value) {
    // A later registration for the same type replaces the earlier one.
    registered.put(type, value);
  }

  @Nullable
  public <T> T ā(@NotNull Class<T> type) {
    // Looked up by the exact class, so an object registered under a subclass does not answer its
    // superclass.
    final Object value = registered.get(type);
    if (value != null) {
      return type.cast(value);
    }
    // Without a registration, y_2.class and its supertypes return the prototype; other types give
    // null.
    return type.isInstance(prototype) ? type.cast(prototype) : null;
  }
}
