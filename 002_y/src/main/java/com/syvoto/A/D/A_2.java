package com.syvoto.A.D;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The custom attributes of a graph document, by the kind of item that carries them.
 */
public class A_2 {
  /**
   * There is one set per item class. Keys are exact classes, so a subclass gets its own set.
   */
  private final Map<Class<?>, B_2<?>> sets = new HashMap<Class<?>, B_2<?>>();

  /**
   * Returns the attributes of the items of the given kind, creating the empty set on first use.
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public synchronized <S> B_2<S> ā(@NotNull Class<S> subject) {
    // Synchronized, so two first calls for the same class cannot create two sets.
    B_2<S> set = (B_2<S>) sets.get(subject);
    if (set == null) {
      set = new B_2<S>(subject);
      sets.put(subject, set);
    }
    return set;
  }
}
