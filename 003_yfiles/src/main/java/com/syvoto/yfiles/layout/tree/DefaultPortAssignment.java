package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * The port assignment of the tree layouts: without port constraints all edges connect at the
 * center of the node; in {@link PortAssignmentMode#PORT_CONSTRAINT} mode an edge end with a
 * port constraint connects at the side the constraint names (at the given ratio of the side), and
 * ends with strong constraints keep their current port.
 */
public class DefaultPortAssignment implements IPortAssignment {

  private final PortAssignmentMode mode;
  private final double sideRatio;

  /**
   * Creates a port assignment of the given mode that places constrained ports in the middle of
   * their side.
   */
  public DefaultPortAssignment(PortAssignmentMode mode) {
    this(mode, 0.5);
  }

  /**
   * Creates a port assignment of the given mode.
   * @param mode the mode
   * @param sideRatio where on its side a constrained port is placed, from 0 (the start of the side,
   *        left or top) to 1 (its end)
   */
  public DefaultPortAssignment(PortAssignmentMode mode, double sideRatio) {
    if (mode == null) {
      throw new IllegalArgumentException("mode must not be null");
    }
    // The check is written negated so that NaN is rejected as well.
    if (!(sideRatio >= 0 && sideRatio <= 1)) {
      throw new IllegalArgumentException("ratio must be in [0, 1]: " + sideRatio);
    }
    this.mode = mode;
    this.sideRatio = sideRatio;
  }

  /** Returns the mode of this port assignment. */
  public PortAssignmentMode getMode() {
    return mode;
  }

  @Override
  public void assignPorts(LayoutGraph graph, Node node) {
    for (IEdgeCursor ec = node.getInEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Outside PORT_CONSTRAINT mode, constraints are ignored and every port goes to the center.
      PortConstraint pc = mode == PortAssignmentMode.PORT_CONSTRAINT ? PortConstraint.getTPC(graph, edge) : null;
      // Ends with strong constraints keep the port already set on the graph.
      if (pc == null || !pc.isStrong()) {
        graph.setTargetPointRel(edge, portPoint(graph, node, pc));
      }
    }
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      PortConstraint pc = mode == PortAssignmentMode.PORT_CONSTRAINT ? PortConstraint.getSPC(graph, edge) : null;
      if (pc == null || !pc.isStrong()) {
        graph.setSourcePointRel(edge, portPoint(graph, node, pc));
      }
    }
  }

  /**
   * Returns the port offset from the node center for the given constraint; the center for none.
   */
  private YPoint portPoint(LayoutGraph graph, Node node, PortConstraint pc) {
    // A constraint for any side is treated like no constraint and gets the center.
    if (pc == null || pc.isAtAnySide()) {
      return new YPoint(0, 0);
    }
    double w = graph.getWidth(node);
    double h = graph.getHeight(node);
    if (pc.isAtNorth()) {
      // Offsets are relative to the center. For example, width 100 and ratio 0.25 give x = -25,
      // which is 25 from the left end.
      return new YPoint(w * (sideRatio - 0.5), -0.5 * h);
    } else if (pc.isAtSouth()) {
      return new YPoint(w * (sideRatio - 0.5), 0.5 * h);
    } else if (pc.isAtEast()) {
      return new YPoint(0.5 * w, h * (sideRatio - 0.5));
    } else {
      return new YPoint(-0.5 * w, h * (sideRatio - 0.5));
    }
  }
}
