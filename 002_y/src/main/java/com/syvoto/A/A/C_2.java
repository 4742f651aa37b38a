/*
 * Pairs a fixed key string with the resources that hold its display text. getKey and toString give
 * the key itself, while ā asks the resources on every call, so the display text always follows
 * their current content.
 */
package com.syvoto.A.A;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A key for values of type <code>T</code> whose display name is looked up in the given resources.
 *
 * @param <T> the type of the values stored under the key
 */
public class C_2<T> {
  private final com.syvoto.A.I_2 resources;
  private final String key;

  public C_2(@NotNull final com.syvoto.A.I_2 resources, @NonNls @NotNull final String key) {
    this.resources = resources;
    this.key = key;
  }

  /**
   * Returns the key.
   */
  @NotNull
  public String getKey() {
    return key;
  }

  /**
   * Returns the display name of the key, as the resources hold it.
   */
  @NotNull
  public String ā() {
    return resources.ā(key);
  }

  @Override
  public String toString() {
    // Gives the raw key, not the display text from ā.
    return key;
  }
}
