package com.syvoto.yfiles.layout;

/**
 * How a {@link ComponentLayout} arranges the connected components.
 */
public enum ComponentArrangementStyles
{
  /**
   * The components keep their positions.
   */
  NONE(0),
  /**
   * All components in one row.
   */
  SINGLE_ROW(1),
  /**
   * All components in one column.
   */
  SINGLE_COLUMN(2),
  /**
   * The components in rows, largest first, so that the result gets the preferred aspect ratio.
   */
  ROWS(3),
  /**
   * Like {@link #ROWS}, but a row may hold several sub-rows of smaller components.
   */
  MULTI_ROWS(4),
  /**
   * Like {@link #MULTI_ROWS}, with the rows packed as tightly as possible.
   */
  MULTI_ROWS_COMPACT(5),
  /**
   * The components packed into a rectangle of the preferred aspect ratio.
   */
  PACKED_COMPACT_RECTANGLE(6);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    // The values equal the positions of the constants, 0 to 6.
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final ComponentArrangementStyles fromOrdinal( int value )
  {
    // Looks the constant up by its assigned value, scanning all of them; with the values as
    // declared this matches the ordinal.
    for (ComponentArrangementStyles item:ComponentArrangementStyles.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values such as 7 or -1 are rejected, not mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private ComponentArrangementStyles(int value) {
    this.value = value;
  }

  private final int value;
}
