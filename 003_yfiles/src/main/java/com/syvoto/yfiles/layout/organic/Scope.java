package com.syvoto.yfiles.layout.organic;

/**
 * Which nodes of the graph the organic layout moves.
 */
public enum Scope
{
  /**
   * All nodes are moved.
   */
  ALL(0),
  /**
   * Only the nodes of the subset are moved.
   */
  SUBSET(1),
  /**
   * Mainly the nodes of the subset are moved; the other nodes may move a little.
   */
  MAINLY_SUBSET(2),
  /**
   * Like MAINLY_SUBSET, where how much the other nodes may move depends on their distance to the subset.
   */
  MAINLY_SUBSET_GEOMETRIC(3);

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
  public static final Scope fromOrdinal( int value )
  {
    // Matches the assigned value rather than ordinal(). Values 0 to 3 are accepted.
    for (Scope item:Scope.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values throw instead of yielding null, so callers need no null check.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private Scope(int value) {
    this.value = value;
  }

  /**
   * Stored per constant, so the numbers stay fixed if the constants are reordered.
   */
  private final int value;
}
