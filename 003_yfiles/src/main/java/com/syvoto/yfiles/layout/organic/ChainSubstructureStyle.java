package com.syvoto.yfiles.layout.organic;

/**
 * How the organic layout arranges chain substructures.
 */
public enum ChainSubstructureStyle
{
  /**
   * Chain substructures are not treated specially.
   */
  NONE(0),
  /**
   * The chains are folded into rectangles.
   */
  RECTANGULAR(1);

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
  public static final ChainSubstructureStyle fromOrdinal( int value )
  {
    // Lookup goes by the stored value, not the ordinal; only 0 and 1 are known.
    for (ChainSubstructureStyle item:ChainSubstructureStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any other value throws here instead of falling back to NONE.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private ChainSubstructureStyle(int value) {
    this.value = value;
  }

  private final int value;
}
