package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;

/**
 * Restricts an end of an edge to one side of its node. A strong constraint also keeps the port at
 * its current location.
 */
public final class PortConstraint {

  private final PortSide side;
  private final boolean strong;

  /**
   * Reached only through create, which rejects a null side; hashCode depends on that.
   */
  private PortConstraint(PortSide side, boolean strong) {
    this.side = side;
    this.strong = strong;
  }

  /**
   * Creates a weak constraint for the side.
   */
  public static PortConstraint create(PortSide side) {
    return create(side, false);
  }

  /**
   * Creates a constraint for the side.
   */
  public static PortConstraint create(PortSide side, boolean strong) {
    if (side == null) {
      throw new IllegalArgumentException("side");
    }
    return new PortConstraint(side, strong);
  }

  public PortSide getSide() {
    return side;
  }

  /**
   * Whether the port keeps its current location.
   */
  public boolean isStrong() {
    return strong;
  }

  public boolean isAtAnySide() {
    return side == PortSide.ANY;
  }

  public boolean isAtNorth() {
    return side == PortSide.NORTH;
  }

  public boolean isAtSouth() {
    return side == PortSide.SOUTH;
  }

  public boolean isAtEast() {
    return side == PortSide.EAST;
  }

  public boolean isAtWest() {
    return side == PortSide.WEST;
  }

  /**
   * Returns the constraint of the source end of the edge, registered under
   * {@link PortConstraintKeys#SOURCE_PORT_CONSTRAINT_DPKEY}, or null.
   */
  public static PortConstraint getSPC(LayoutGraph graph, Edge edge) {
    // Null both when no provider is registered and when the value for the edge is missing or not a
    // PortConstraint.
    return get(graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY), edge);
  }

  /**
   * Returns the constraint of the target end of the edge, registered under
   * {@link PortConstraintKeys#TARGET_PORT_CONSTRAINT_DPKEY}, or null.
   */
  public static PortConstraint getTPC(LayoutGraph graph, Edge edge) {
    return get(graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY), edge);
  }

  /**
   * Whether either end of the edge has a constraint.
   */
  public static boolean hasPC(LayoutGraph graph, Edge edge) {
    return getSPC(graph, edge) != null || getTPC(graph, edge) != null;
  }

  private static PortConstraint get(IDataProvider dp, Edge edge) {
    if (dp == null) {
      return null;
    }
    Object value = dp.get(edge);
    return value instanceof PortConstraint ? (PortConstraint) value : null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PortConstraint)) {
      return false;
    }
    PortConstraint other = (PortConstraint) o;
    return other.side == side && other.strong == strong;
  }

  @Override
  public int hashCode() {
    // Side values are 0 or single bits up to 8, so doubling them and adding the strong bit gives a
    // distinct code for each of the ten constraints.
    return side.value() * 2 + (strong ? 1 : 0);
  }

  @Override
  public String toString() {
    return "PortConstraint[" + side + (strong ? ", strong" : "") + "]";
  }
}
