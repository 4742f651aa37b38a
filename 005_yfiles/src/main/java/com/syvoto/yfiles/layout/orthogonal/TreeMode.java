/*
 * Two tree modes, each tied to a fixed int code that getValue returns and fromValue maps back.
 */
package com.syvoto.yfiles.layout.orthogonal;

enum TreeMode {
  GT(0),
  DFS_TREE(1);
  TreeMode(final int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  public static final TreeMode fromValue(final int value) {
    for (TreeMode current : TreeMode.values()) {
      if (value == current.value) {
        return current;
      }
    }
    // Any code other than 0 or 1 is rejected rather than mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private final int value;
}
