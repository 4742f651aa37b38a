package com.syvoto.A.X;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A node of the configuration tree that only groups its children and holds no objects.
 */
public class A_2 extends X {
  public A_2(@NonNls @NotNull String name) {
    super(name);
  }

  @Override
  public <T> T ā(@NotNull Class<T> type) {
    // Always null, so lookups for objects must go to the children.
    return null;
  }
}
