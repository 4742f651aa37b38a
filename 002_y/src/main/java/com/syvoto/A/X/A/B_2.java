/*
 * Link node that takes its name from its target when created and forwards every type request to
 * that target. It has no lookup of its own.
 */
package com.syvoto.A.X.A;

import com.syvoto.A.X.X;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node that stands for another node of the configuration tree: it has the name of that node and
 * hands out the objects that node stands for.
 */
public class B_2 extends X {
  private final X target;

  public B_2(@NotNull X target) {
    super(target.getName());
    this.target = target;
  }

  @Override
  @Nullable
  public <T> T ā(@NotNull Class<T> type) {
    // Even a null answer comes from the target; the link adds nothing.
    return target.ā(type);
  }

  @Override
  public String toString() {
    // The text starts with "link to" followed by the target's own text, which tells the link apart
    // from its target.
    return "link to " + target;
  }
}
