package com.syvoto.B.C;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A value that is computed on demand and kept until one of the values it depends on changes.
 * Values that depend on this one are linked with ā(B_2) and are reset together with it.
 */
public abstract class B_2 {
  /** The values to reset when this value is reset. */
  private final List dependents = new ArrayList();
  /**
   * A null result still counts as computed. This flag, not the value, tells whether Đ() must run.
   */
  private boolean valid;
  private Object value;

  /** Computes the value. */
  protected abstract Object Đ();

  /** Returns the value, computing it first if it is not known yet. */
  public Object Ć() {
    if (!valid) {
      value = Đ();
      valid = true;
    }
    return value;
  }

  /** Returns the value as a number; a boolean value counts as 1 or 0. */
  public double ā() {
    final Object v = Ć();
    if (v instanceof Number) {
      return ((Number)v).doubleValue();
    }
    if (v instanceof Boolean) {
      // For example, true gives 1.0 and the Integer 3 gives 3.0. Any other value, null included,
      // throws.
      return ((Boolean)v).booleanValue() ? 1d : 0d;
    }
    throw new IllegalArgumentException("Not a number: " + v);
  }

  /** Returns the value as a colour. */
  public Color ċ() {
    final Object v = Ć();
    if (v instanceof Color) {
      return (Color)v;
    }
    throw new IllegalArgumentException("Not a colour: " + v);
  }

  /** Links a value that is computed from this one, so it is reset whenever this one is. */
  public void ā(B_2 dependent) {
    // Self links and duplicates are skipped. Longer cycles are allowed and are ended in
    // invalidate.
    if (dependent != this && !dependents.contains(dependent)) {
      dependents.add(dependent);
    }
  }

  /** Forgets the value of this node and of every value computed from it. */
  public void invalidate() {
    if (!valid) {
      // already reset; this also ends the walk on cyclic links
      return;
    }
    // Marked invalid before the dependents are walked, so a cycle that leads back here stops at
    // the check above.
    valid = false;
    value = null;
    for (int i = 0; i < dependents.size(); i++) {
      ((B_2)dependents.get(i)).invalidate();
    }
  }
}
