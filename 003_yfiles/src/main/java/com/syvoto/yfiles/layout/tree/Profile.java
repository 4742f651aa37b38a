package com.syvoto.yfiles.layout.tree;

import java.util.Arrays;

/**
 * The extent of a subtree on one side, level by level: for each level the outermost position of
 * the subtree there, or {@link Integer#MAX_VALUE} for a level the subtree does not reach.
 */
class Profile {

  private int[] values;

  /**
   * Creates a profile of the given number of levels, all of them empty.
   */
  Profile(int levels) {
    values = new int[Math.max(0, levels)];
    Arrays.fill(values, Integer.MAX_VALUE);
  }

  /** Returns the number of levels. */
  int size() {
    return values.length;
  }

  /** Returns the value of the level, {@link Integer#MAX_VALUE} for an empty level. */
  int get(int level) {
    // Out-of-range levels, including negative ones, read as empty instead of throwing.
    return level >= 0 && level < values.length ? values[level] : Integer.MAX_VALUE;
  }

  /** Sets the value of the level, adding empty levels as needed. */
  void set(int level, int value) {
    if (level >= values.length) {
      int oldLength = values.length;
      // Grows to level + 1 and marks the new levels empty: a 2-level profile set at level 5
      // becomes 6 levels, with levels 2 to 4 empty.
      values = Arrays.copyOf(values, level + 1);
      Arrays.fill(values, oldLength, values.length, Integer.MAX_VALUE);
    }
    values[level] = value;
  }
}
