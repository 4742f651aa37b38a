package com.syvoto.yfiles.layout;

/**
 * How labels of ports are treated by an algorithm that looks at labels.
 */
public enum PortLabelPolicy
{
  /**
   * Port labels are ignored.
   */
  IGNORE(0),
  /**
   * Port labels are treated like labels of the node that owns the port.
   */
  NODE_LABEL(1),
  /**
   * Port labels are treated like labels of the edges at the port.
   */
  EDGE_LABEL(2);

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
  public static final PortLabelPolicy fromOrdinal( int value )
  {
    // Matches the stored value, not the position, so reordering the constants changes neither
    // value() nor this lookup. Anything but 0, 1 or 2 throws.
    for (PortLabelPolicy item:PortLabelPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private PortLabelPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
