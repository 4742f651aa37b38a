/*
 * Pairs each zoom policy with a fixed integer code; fromOrdinal maps a code back by scanning all
 * constants.
 */
package com.syvoto.yfiles.view;

/**
 * Specifies an enumeration of possible styles for resizing the style decoration.
 */
public enum StyleDecorationZoomPolicy {
  VIEW_COORDINATES(0),
  WORLD_COORDINATES(1),
  MIXED(2);

  private final int value;

  private StyleDecorationZoomPolicy(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Matches the stored code, not the ordinal position: 2 yields MIXED, while an unmatched code
   * such as 3 throws IllegalArgumentException.
   */
  public static final StyleDecorationZoomPolicy fromOrdinal(int value) {
    for (StyleDecorationZoomPolicy v : values()) {
      try {
        if (value == v.value) {
          return v;
        }
      } catch (IllegalArgumentException e) {
        throw rethrow(e);
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }


  private static IllegalArgumentException rethrow(IllegalArgumentException t) {
    return t;
  }
}
