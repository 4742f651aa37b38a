package com.syvoto.yfiles.layout.organic;

/**
 * How the organic layout arranges cycle substructures.
 */
public enum CycleSubstructureStyle
{
  /**
   * Cycle substructures are not treated specially.
   */
  NONE(0),
  /**
   * The cycles are laid out as circles.
   */
  CIRCULAR(1);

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
  public static final CycleSubstructureStyle fromOrdinal( int value )
  {
    // Lookup goes by the stored value, not the ordinal; only 0 and 1 are known.
    for (CycleSubstructureStyle item:CycleSubstructureStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any other value throws here rather than falling back to NONE.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private CycleSubstructureStyle(int value) {
    this.value = value;
  }

  private final int value;
}
