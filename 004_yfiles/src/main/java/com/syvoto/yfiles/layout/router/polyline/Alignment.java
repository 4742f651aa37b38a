package com.syvoto.yfiles.layout.router.polyline;

/**
 * Where a segment prefers to lie within the range of locations it may take.
 */
public enum Alignment {
  /** At the smallest location of the range. */
  MIN(0),
  /** In the middle of the range. */
  CENTER(1),
  /** At the largest location of the range. */
  MAX(2),
  /** Anywhere in the range. */
  ANY(3);

  /**
   * The number assigned to the constant. Here it equals the ordinal, from 0 for MIN to 3 for ANY.
   */
  private final int value;

  Alignment(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
