package com.syvoto.yfiles.layout;

/**
 * Directions in which edges may leave or enter a node, either absolute or relative to the main flow of the layout.
 * <p>
 * The values are bit flags; {@link #fromOrdinal(int)} also accepts combinations of them.
 */
public final class PortDirections {
  /**
   * Towards the top.
   */
  public static final PortDirections NORTH = new PortDirections(1, "NORTH");

  /**
   * Towards the right.
   */
  public static final PortDirections EAST = new PortDirections(2, "EAST");

  /**
   * Towards the bottom.
   */
  public static final PortDirections SOUTH = new PortDirections(4, "SOUTH");

  /**
   * Towards the left.
   */
  public static final PortDirections WEST = new PortDirections(8, "WEST");

  /**
   * Any of the four absolute directions.
   */
  public static final PortDirections ANY = new PortDirections(15, "ANY");

  /**
   * In the main flow direction of the layout.
   */
  public static final PortDirections WITH_THE_FLOW = new PortDirections(16, "WITH_THE_FLOW");

  /**
   * Against the main flow direction of the layout.
   */
  public static final PortDirections AGAINST_THE_FLOW = new PortDirections(32, "AGAINST_THE_FLOW");

  /**
   * To the left, seen in the main flow direction.
   */
  public static final PortDirections LEFT_IN_FLOW = new PortDirections(64, "LEFT_IN_FLOW");

  /**
   * To the right, seen in the main flow direction.
   */
  public static final PortDirections RIGHT_IN_FLOW = new PortDirections(128, "RIGHT_IN_FLOW");

  /**
   * Must stay below the constants: static fields are initialised in textual order, and above them
   * the array would hold nulls. Since ANY is listed, NORTH.or(EAST).or(SOUTH).or(WEST) returns ANY
   * itself.
   */
  private static final PortDirections[] values = {
      NORTH,
      EAST,
      SOUTH,
      WEST,
      ANY,
      WITH_THE_FLOW,
      AGAINST_THE_FLOW,
      LEFT_IN_FLOW,
      RIGHT_IN_FLOW
  };

  private final int value;

  private final String name;

  private PortDirections(int value, String name) {
    this.value = value;
    this.name = name;
  }

  /**
   * Returns the integer value of this constant or combination.
   */
  public int value() {
    return value;
  }

  /**
   * Returns the named constant with the given value, or a new unnamed instance for a combination.
   */
  public static final PortDirections fromOrdinal(int value) {
    for (PortDirections item : values) {
      if (item.value == value) {
        return item;
      }
    }
    // Any int is accepted unchecked, 0 and undefined bits included. Each call makes a new instance
    // that equals others of the same value and prints as its number; NORTH with EAST prints 3.
    return new PortDirections(value, null);
  }

  /**
   * Returns the combination of this and the other flags.
   */
  public PortDirections or(PortDirections other) {
    return fromOrdinal(value | other.value);
  }

  /**
   * Whether all bits of the other flags are set here.
   */
  public boolean hasFlag(PortDirections other) {
    // A flag of value 0 is held by every instance.
    return (value & other.value) == other.value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PortDirections && (((PortDirections) o).value == value);
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return name != null ? name : String.valueOf(value);
  }
}
