package com.syvoto.yfiles.layout;

/**
 * The shapes in which the {@link SelfLoopRouter} draws self-loops.
 */
public enum SelfLoopStyle
{
  /**
   * Loops with right-angled corners.
   */
  ORTHOGONAL(0),
  /**
   * Loops with rounded corners, approximated by additional bends.
   */
  ROUNDED(1);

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
  public static final SelfLoopStyle fromOrdinal( int value )
  {
    // This matches the assigned value, not ordinal(), so renumbering a constant changes what it
    // parses from.
    for (SelfLoopStyle item:SelfLoopStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private SelfLoopStyle(int value) {
    this.value = value;
  }

  /**
   * Each constant has its own value, which both value() and fromOrdinal use.
   */
  private final int value;
}
