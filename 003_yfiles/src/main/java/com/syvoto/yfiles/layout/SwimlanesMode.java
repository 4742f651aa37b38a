package com.syvoto.yfiles.layout;

/**
 * What {@link Swimlanes#arrangeSwimlanes} optimizes when it orders the lanes.
 */
public enum SwimlanesMode
{
  /**
   * Short edges between the lanes, with the lanes in their given order as tie breaker.
   */
  MIXED(0),
  /**
   * Only the given order of the lanes counts.
   */
  GIVEN_ORDER(1);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    // The integer assigned to this constant, as matched by fromOrdinal.
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final SwimlanesMode fromOrdinal( int value )
  {
    // This matches the assigned value, not ordinal(), so renumbering a constant changes what it
    // parses from.
    for (SwimlanesMode item:SwimlanesMode.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private SwimlanesMode(int value) {
    this.value = value;
  }

  /**
   * Each constant has its own value, which both value() and fromOrdinal use.
   */
  private final int value;
}
