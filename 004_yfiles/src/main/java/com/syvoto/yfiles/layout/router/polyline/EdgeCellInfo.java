package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.Direction;

/**
 * How a routed edge passes through one partition cell: where and in which direction it enters and
 * leaves the cell, and how many bends it has inside.
 */
public class EdgeCellInfo {

  private final Edge edge;
  private final PartitionCell cell;
  private final OrthogonalInterval enterInterval;
  private final OrthogonalInterval exitInterval;
  private final Direction enterDirection;
  private final Direction exitDirection;
  private final int bendCount;
  /**
   * The list is filled from outside and handed out live by its getter.
   */
  private final YList cellSegmentInfos = new YList();
  private boolean strongSourcePort;
  private boolean strongTargetPort;
  /**
   * The indices stay -1, and the groups null, until the route or the segment placement sets them.
   */
  private int enterSegmentIndex = -1;
  private int exitSegmentIndex = -1;
  private SegmentGroup enterSegmentGroup;
  private SegmentGroup exitSegmentGroup;

  /**
   * Creates the information for the edge in the cell.
   *
   * @param enterDirection the direction of travel when the edge enters the cell (null at the source)
   * @param exitDirection  the direction of travel when the edge leaves the cell (null at the target)
   */
  public EdgeCellInfo(Edge edge, PartitionCell cell, OrthogonalInterval enterInterval, OrthogonalInterval exitInterval,
                      Direction enterDirection, Direction exitDirection, int bendCount) {
    this.edge = edge;
    this.cell = cell;
    this.enterInterval = enterInterval;
    this.exitInterval = exitInterval;
    this.enterDirection = enterDirection;
    this.exitDirection = exitDirection;
    this.bendCount = bendCount;
  }

  public Edge getEdge() {
    return edge;
  }

  public PartitionCell getCell() {
    return cell;
  }

  public OrthogonalInterval getEnterInterval() {
    return enterInterval;
  }

  public OrthogonalInterval getExitInterval() {
    return exitInterval;
  }

  public Direction getEnterDirection() {
    return enterDirection;
  }

  public Direction getExitDirection() {
    return exitDirection;
  }

  public int getBendCount() {
    return bendCount;
  }

  /**
   * Derives the way the edge passes the cell from its enter and exit directions and bends.
   */
  public RoutingType getType() {
    // A cell at either end of the path, or one left in the direction it was entered, counts as
    // straight; bends inside it only make it STRAIGHT_BENDING.
    if (enterDirection == null || exitDirection == null || enterDirection == exitDirection) {
      return bendCount > 0 ? RoutingType.STRAIGHT_BENDING : RoutingType.STRAIGHT;
    }
    // Leaving opposite to the way in is a U-turn; any other change of direction is a plain bend.
    if (exitDirection == enterDirection.getMirror()) {
      return RoutingType.U_TURN;
    }
    return RoutingType.BENDING;
  }

  /**
   * Returns the segment infos of the edge in this cell, filled by the segment placement.
   */
  public YList getCellSegmentInfos() {
    return cellSegmentInfos;
  }

  public boolean isStrongSourcePort() {
    return strongSourcePort;
  }

  public void setStrongSourcePort(boolean strong) {
    this.strongSourcePort = strong;
  }

  public boolean isStrongTargetPort() {
    return strongTargetPort;
  }

  public void setStrongTargetPort(boolean strong) {
    this.strongTargetPort = strong;
  }

  /**
   * Returns the index of the edge's segment that enters the cell, or -1 if none is known.
   */
  public int getEnterSegmentIndex() {
    return enterSegmentIndex;
  }

  public void setEnterSegmentIndex(int index) {
    this.enterSegmentIndex = index;
  }

  /**
   * Returns the index of the edge's segment that leaves the cell, or -1 if none is known.
   */
  public int getExitSegmentIndex() {
    return exitSegmentIndex;
  }

  public void setExitSegmentIndex(int index) {
    this.exitSegmentIndex = index;
  }

  /**
   * Returns the group of the segment that enters the cell, or <code>null</code>.
   */
  public SegmentGroup getEnterSegmentGroup() {
    return enterSegmentGroup;
  }

  public void setEnterSegmentGroup(SegmentGroup group) {
    this.enterSegmentGroup = group;
  }

  /**
   * Returns the group of the segment that leaves the cell, or <code>null</code>.
   */
  public SegmentGroup getExitSegmentGroup() {
    return exitSegmentGroup;
  }

  public void setExitSegmentGroup(SegmentGroup group) {
    this.exitSegmentGroup = group;
  }
}
