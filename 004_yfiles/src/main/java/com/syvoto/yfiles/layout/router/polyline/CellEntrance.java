package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.Direction;

import java.util.List;
import java.util.Map;

/**
 * A step of the path search: a partition cell, the interval of its border the path enters it by,
 * the direction of travel, the entrance the path came from and the costs so far.
 */
public class CellEntrance {

  private final PartitionCell cell;
  /**
   * This is null for the entrance that starts a path. Following the previous entrances leads back
   * to that start.
   */
  private CellEntrance previousEntrance;
  private OrthogonalInterval enterInterval;
  private Direction enterDirection;
  /**
   * Costs are 0 until setCosts is called.
   */
  private double costs;
  private EdgeCellInfo previousEdgeCellInfo;
  private boolean overlapResolved;
  private boolean visited;
  private boolean bent;

  // Data the edge to edge distance extension keeps at the entrance while a path is searched: the
  // intervals of the cell the path came through (e), the last entrance where the path bent and
  // that holds the map (f), and that map from the passed cells to their intervals (i).
  List<Object> e;
  CellEntrance f;
  Map<Object, Object> i;

  /**
   * Creates an entrance into the cell; the other values are set afterwards.
   */
  public CellEntrance(PartitionCell cell) {
    this.cell = cell;
  }

  /**
   * Creates a copy of the entrance.
   */
  public CellEntrance(CellEntrance other) {
    // Copying is shallow. The previous entrance, the interval, the cell info and the structures e,
    // f and i are shared with other.
    this.cell = other.cell;
    this.previousEntrance = other.previousEntrance;
    this.enterInterval = other.enterInterval;
    this.enterDirection = other.enterDirection;
    this.costs = other.costs;
    this.previousEdgeCellInfo = other.previousEdgeCellInfo;
    this.overlapResolved = other.overlapResolved;
    // The visited flag is copied too, so the copy of a visited entrance counts as visited until
    // c(false) clears it.
    this.visited = other.visited;
    this.bent = other.bent;
    this.e = other.e;
    this.f = other.f;
    this.i = other.i;
  }

  /**
   * Whether the path changed its direction before it reached this entrance.
   */
  public boolean d() {
    return bent;
  }

  /**
   * Sets whether the path changed its direction before it reached this entrance.
   */
  public void d(boolean bent) {
    this.bent = bent;
  }

  public PartitionCell getCell() {
    return cell;
  }

  /**
   * Whether this entrance starts its path, i.e. no entrance leads into it.
   */
  public boolean isTerminalEntrance() {
    // e() is the negation of this same null test.
    return previousEntrance == null;
  }

  /**
   * Same as {@link #isTerminalEntrance()}.
   */
  public boolean isTowardsTarget() {
    return isTerminalEntrance();
  }

  /**
   * Whether an entrance leads into this one, i.e. it does not start its path.
   */
  public boolean e() {
    return previousEntrance != null;
  }

  public CellEntrance getPreviousEntrance() {
    return previousEntrance;
  }

  public void setPreviousEntrance(CellEntrance previous) {
    this.previousEntrance = previous;
  }

  public OrthogonalInterval getEnterInterval() {
    return enterInterval;
  }

  public void setEnterInterval(OrthogonalInterval interval) {
    this.enterInterval = interval;
  }

  /**
   * The direction of travel when the path enters the cell; null for the start.
   */
  public Direction getEnterDirection() {
    return enterDirection;
  }

  public void setEnterDirection(Direction direction) {
    this.enterDirection = direction;
  }

  /**
   * The costs of the path up to this entrance.
   */
  public double getCosts() {
    return costs;
  }

  public void setCosts(double costs) {
    this.costs = costs;
  }

  /**
   * How the path passed the previous cell, once the path is known.
   */
  public EdgeCellInfo getPreviousEdgeCellInfo() {
    return previousEdgeCellInfo;
  }

  public void setPreviousEdgeCellInfo(EdgeCellInfo info) {
    this.previousEdgeCellInfo = info;
  }

  public boolean isOverlapResolved() {
    return overlapResolved;
  }

  public void setOverlapResolved(boolean resolved) {
    this.overlapResolved = resolved;
  }

  public boolean isVisited() {
    return visited;
  }

  public void setVisited(boolean visited) {
    this.visited = visited;
  }

  /**
   * Sets whether the entrance has been visited; clearing it lets a later search use the entrance
   * again, e.g. as a start entrance.
   */
  void c(boolean visited) {
    setVisited(visited);
  }

  @Override
  public String toString() {
    return "CellEntrance[" + cell + ", " + enterInterval + ", " + enterDirection + ", costs " + costs + "]";
  }
}
