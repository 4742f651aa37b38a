package com.syvoto.yfiles.view.input;

/**
 * The orientation of an edge segment.
 */
public enum SegmentOrientation {
  /** The segment runs parallel to the x axis. */
  HORIZONTAL(1),
  /** The segment runs parallel to the y axis. */
  VERTICAL(2),
  /** The segment is neither horizontal nor vertical. */
  NON_ORTHOGONAL(3);

  private final int value;

  SegmentOrientation(int value) {
    this.value = value;
  }

  /**
   * Gets the number of this orientation; 0 is used by no orientation.
   */
  public int value() {
    return value;
  }

  /**
   * Gets the orientation with the number <code>value</code>.
   * @throws IllegalArgumentException if no orientation has that number.
   */
  public static SegmentOrientation fromOrdinal(int value) {
    // Matches the number from value(), not Java's ordinal(): fromOrdinal(1) gives HORIZONTAL,
    // whose ordinal() is 0.
    for (SegmentOrientation orientation : values()) {
      if (orientation.value == value) {
        return orientation;
      }
    }
    // 0 and any number other than 1, 2 or 3 end here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
