package com.syvoto.yfiles.algorithms;

/**
 * How the distance between two clusters is derived from the distances of their nodes.
 */
public enum Linkage
{
  /**
   * The smallest distance between a node of one and a node of the other cluster.
   */
  SINGLE(0),
  /**
   * The largest distance between a node of one and a node of the other cluster.
   */
  COMPLETE(1),
  /**
   * The mean distance of all pairs of a node of one and a node of the other cluster.
   */
  AVERAGE(2);

  /**
   * This is a fixed integer code for the constant; fromOrdinal maps it back.
   */
  private final int value;

  private Linkage(int value) {
    this.value = value;
  }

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
   * @throws IllegalArgumentException for a value not assigned to a constant
   */
  public static final Linkage fromOrdinal( int value )
  {
    for (Linkage item:Linkage.values()) {
      // The lookup compares the assigned value, not the Java ordinal; the two coincide here only
      // because the values follow declaration order.
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
