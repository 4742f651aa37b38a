package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of one side of a node that takes the ports of some edges, spread evenly over it. The
 * sides are indexed north 0, east 1, south 2 and west 3, and each side is walked clockwise; a lane
 * covers the part of its side between two fractions of that walk.
 */
class PortLane {
  private final NodePortInfo nodeInfo;
  private final int side;
  private final double from;
  private final double to;
  private final List<Edge> edges = new ArrayList<Edge>();
  /**
   * Index that the next getPosition call returns; it stays in 0..edges.size()-1 once edges exist.
   */
  private int next;

  PortLane(NodePortInfo nodeInfo, int side, double from, double to) {
    this.nodeInfo = nodeInfo;
    this.side = side;
    this.from = from;
    this.to = to;
  }

  /**
   * Adds an edge whose port lies in this lane.
   */
  void addEdge(Edge edge) {
    edges.add(edge);
  }

  /**
   * Returns the next free port position of the lane; the positions are handed out in the order
   * the edges were added, and start again after the last one.
   */
  int getPosition() {
    final int position = next;
    // The modulus uses the current edge count. With 3 edges the calls return 0, 1, 2, 0, ...; with
    // none they always return 0.
    next = edges.isEmpty() ? 0 : (next + 1) % edges.size();
    return position;
  }

  /**
   * Returns the location of the port at the given position, the given distance outside of the
   * side.
   */
  YPoint getLocation(int position, double offset) {
    final LayoutGraph graph = nodeInfo.getGraph();
    final double x = graph.getX(nodeInfo.getNode());
    final double y = graph.getY(nodeInfo.getNode());
    final double w = graph.getWidth(nodeInfo.getNode());
    final double h = graph.getHeight(nodeInfo.getNode());
    // n ports split the lane into n + 1 equal gaps, so none sits at the lane ends. Lane 1/3..2/3
    // with 2 edges gives u = 4/9 and 5/9. Math.max keeps the divisor at least 2, so with no edges
    // position 0 lands mid-lane.
    final double u = from + (to - from) * (position + 1) / (Math.max(edges.size(), 1) + 1);
    switch (side) {
      case 0:
        return new YPoint(x + u * w, y - offset);
      case 1:
        return new YPoint(x + w + offset, y + u * h);
      case 2:
        // South and west are walked from the far corner, hence 1 - u, which keeps the walk
        // continuous around the node.
        return new YPoint(x + (1 - u) * w, y + h + offset);
      default:
        // Covers west (3) and any other index.
        return new YPoint(x - offset, y + (1 - u) * h);
    }
  }
}
