package com.syvoto.yfiles.layout.router;

/**
 * Which edges an edge router routes.
 */
public enum Scope
{
  /**
   * All edges of the graph.
   */
  ROUTE_ALL_EDGES(0),
  /**
   * The edges marked by the affected-edges data provider.
   */
  ROUTE_AFFECTED_EDGES(1),
  /**
   * The edges at the nodes marked by the affected-nodes data provider.
   */
  ROUTE_EDGES_AT_AFFECTED_NODES(2);

  /**
   * Loop flag of the routing helpers: loops stop after their first element when set. It is set
   * once and never changed.
   */
  static final boolean z = false;

  /**
   * Loop flag of the bus helpers: loops stop after their first element when set. It is set once
   * and never changed.
   */
  static final boolean active = false;

  /**
   * Returns the name of the default scope; the routing helpers take a null result as sign of a
   * debugging run.
   */
  static String b()
  {
    // Uses name() of a constant, so the result is always "ROUTE_ALL_EDGES" and never null.
    return ROUTE_ALL_EDGES.name();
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
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final Scope fromOrdinal( int value )
  {
    // The lookup matches the assigned value, not ordinal().
    for (Scope item:Scope.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any value other than 0, 1 or 2 throws; null is never returned.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private Scope(int value) {
    this.value = value;
  }

  private final int value;
}
