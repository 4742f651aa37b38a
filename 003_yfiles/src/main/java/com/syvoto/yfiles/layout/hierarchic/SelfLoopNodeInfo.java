package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;

/**
 * The self-loops of a node and the lanes of its sides that take their ports. Each side is split
 * into three lanes, walked clockwise: the leading lane next to the side before, the center lane,
 * and the trailing lane next to the side after.
 */
class SelfLoopNodeInfo {
  private static final int LEADING = 0;
  private static final int CENTER = 1;
  private static final int TRAILING = 2;

  private final NodePortInfo nodeInfo;
  /**
   * Lanes are created on first request, so sides without ports allocate nothing.
   */
  private final PortLane[][] lanes = new PortLane[4][3];
  /**
   * Loops are routed in this order, so loops added later nest outside earlier ones.
   */
  private final YList edges = new YList();

  SelfLoopNodeInfo(NodePortInfo nodeInfo) {
    this.nodeInfo = nodeInfo;
  }

  void addEdge(Edge edge) {
    edges.add(edge);
  }

  YList getEdges() {
    return edges;
  }

  ListCell firstEdgeCell() {
    return edges.firstCell();
  }

  PortLane getLeadingLane(int side) {
    return lane(side, LEADING);
  }

  PortLane getCenterLane(int side) {
    return lane(side, CENTER);
  }

  PortLane getTrailingLane(int side) {
    return lane(side, TRAILING);
  }

  private PortLane lane(int side, int part) {
    if (lanes[side][part] == null) {
      // The thirds run 0..1/3, 1/3..2/3 and 2/3..1. side must be 0..3 and part 0..2, or the array
      // access throws.
      lanes[side][part] = new PortLane(nodeInfo, side, part / 3.0, (part + 1) / 3.0);
    }
    return lanes[side][part];
  }
}
