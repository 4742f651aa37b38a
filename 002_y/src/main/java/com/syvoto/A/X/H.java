package com.syvoto.A.X;

import com.syvoto.A.X.A.B_2;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A node of the configuration tree from which folders of components are built: it holds the
 * objects the folders need, such as their {@link b link factory}.
 */
public class H extends U {
  public H(@NonNls @NotNull String name) {
    super(name);
  }

  /**
   * The link factory used when a node names none: each entry is a link that has the name of its
   * target and hands out the target's objects.
   */
  public static class A_2 implements b {
    @Override
    @NotNull
    public X ā(@NotNull k folder, @NotNull X target) {
      // Each call makes a new link. The folder is not used, so links to one target in different
      // folders are alike.
      return new B_2(target);
    }
  }
}
