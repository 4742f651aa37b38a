package com.syvoto.yfiles.layout.router;

/**
 * In which directions the paths of routed edges must be monotonic (never turn back).
 */
public enum MonotonicPathRestriction
{
  /**
   * No restriction.
   */
  NONE(0),
  /**
   * Monotonic in horizontal direction.
   */
  HORIZONTAL(1),
  /**
   * Monotonic in vertical direction.
   */
  VERTICAL(2),
  /**
   * Monotonic in both directions.
   */
  BOTH(3);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final MonotonicPathRestriction fromOrdinal( int value )
  {
    // The lookup matches the assigned value, not ordinal(). BOTH's value 3 equals HORIZONTAL |
    // VERTICAL (1 | 2).
    for (MonotonicPathRestriction item:MonotonicPathRestriction.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any value outside 0..3 throws here; null is never returned.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private MonotonicPathRestriction(int value) {
    this.value = value;
  }

  private final int value;
}
