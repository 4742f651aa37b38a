/*
 * Placeholder for a replaced node. It answers type requests from the actual node first and the
 * original second. Ğ undoes the replacement: it detaches itself from its parent, moves its current
 * children to the original node, and then puts the original node back under the parent.
 */
package com.syvoto.A.X;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Stands in the configuration tree for a node that was replaced (see
 * {@link NodeTree#replace(X, X)}). It hands out the objects of the actual node, then those of the
 * original node, and can put the original node back.
 */
public class D_2 extends X {
  private final X original;
  private final X actual;

  public D_2(@NonNls @NotNull String name, @NotNull X original, @NotNull X actual) {
    super(name);
    this.original = original;
    this.actual = actual;
  }

  @Override
  public <T> T ā(@NotNull Class<T> type) {
    // The actual node wins wherever both nodes can supply a type; the original is asked only when
    // the actual one returns null.
    final T value = actual.ā(type);
    return value != null ? value : original.ā(type);
  }

  /**
   * Puts the original node back in place of this placeholder, together with the children this
   * placeholder has now.
   *
   * @throws IllegalStateException if this placeholder has no parent
   */
  public void Ğ() {
    final X parent = getParent();
    if (parent == null) {
      throw new IllegalStateException("placeholder \"" + getName() + "\" has no parent");
    }
    // The placeholder leaves its parent before the original is put back, so the two are never
    // there together.
    parent.ă(this);
    // Children are copied to an array first, because the loop detaches them from this placeholder
    // while it walks them.
    final X[] children = Ē().toArray(new X[0]);
    for (X child : children) {
      ă(child);
      // Each child is removed here before it is added to the original, so it never has two
      // parents.
      original.Ă(child);
    }
    parent.Ă(original);
  }
}
