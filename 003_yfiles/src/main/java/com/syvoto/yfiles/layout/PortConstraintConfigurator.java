package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Creates port constraints from the current drawing.
 */
public class PortConstraintConfigurator {

  public PortConstraintConfigurator() {
  }

  /**
   * Returns a constraint for the side of the node at which the end of the edge lies now: the side
   * the port is nearest to, relative to the node size, or, for a port at the node center, the side
   * towards which the edge leaves.
   *
   * @param source whether the source end (or the target end) is meant
   * @param strong whether the constraint keeps the port at its place
   */
  public PortConstraint createPortConstraintFromSketch(LayoutGraph graph, Edge edge, boolean source, boolean strong) {
    Node node = source ? edge.source() : edge.target();
    YPoint center = graph.getCenter(node);
    YPoint port = source ? graph.getSourcePointAbs(edge) : graph.getTargetPointAbs(edge);
    double dx = port.x - center.x;
    double dy = port.y - center.y;
    // The floor avoids division by zero for a node of zero width or height.
    double halfW = Math.max(graph.getWidth(node) * 0.5, 1e-6);
    double halfH = Math.max(graph.getHeight(node) * 0.5, 1e-6);
    if (Math.abs(dx) < 1e-6 && Math.abs(dy) < 1e-6) {
      // the direction in which the path leaves the port
      YList path = graph.getPathList(edge);
      // A path of fewer than two points leaves the offsets near zero, and the result is
      // PortSide.ANY.
      if (path.size() >= 2) {
        YPoint next = (YPoint) (source ? path.get(1) : path.get(path.size() - 2));
        dx = next.x - port.x;
        dy = next.y - port.y;
      }
    }
    if (Math.abs(dx) < 1e-6 && Math.abs(dy) < 1e-6) {
      return PortConstraint.create(PortSide.ANY, strong);
    }
    PortSide side;
    // Offsets are scaled by the half size, so a wide node does not favour east and west. Example:
    // node 100 by 20, port at (40, 10) from the center: 0.8 against 1.0 gives SOUTH. A tie goes to
    // north or south.
    if (Math.abs(dx) / halfW > Math.abs(dy) / halfH) {
      side = dx > 0 ? PortSide.EAST : PortSide.WEST;
    } else {
      side = dy > 0 ? PortSide.SOUTH : PortSide.NORTH;
    }
    return PortConstraint.create(side, strong);
  }
}
