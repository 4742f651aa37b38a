package com.syvoto.yfiles.view;

/**
 * Enumeration of zoom modes.
 */
public enum DecorationZoomMode {

  /**
   * Zooming in view coordinates.
   */
  VIEW_COORDINATES(0),

  /**
   * Zooming in world coordinates.
   */
  WORLD_COORDINATES(1),

  /**
   * A mix of view and world coordinates.
   */
  MIXED(2);

  DecorationZoomMode(int code) {
    this.code = code;
  }

  private final int code;

  public int value() {
    return this.code;
  }

  /**
   * Matches on the stored code rather than ordinal(); the two agree only while codes equal
   * declaration order.
   */
  public static final DecorationZoomMode fromOrdinal(int ordinal) {
    for (DecorationZoomMode hiddenMode : DecorationZoomMode.values()) {
      if (ordinal == hiddenMode.code) return hiddenMode;
    }
    // Any code outside 0 to 2 is rejected rather than mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
