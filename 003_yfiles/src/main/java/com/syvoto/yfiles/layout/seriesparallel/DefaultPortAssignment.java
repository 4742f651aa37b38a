/*
 * Places the ports of a node's edges: in-edges end on the top border and out-edges start on the
 * bottom border. The x offset comes from an edge's fork point if one is given, else it is 0 or an
 * even spread over the node width. The point lists are set through setInPoints and setOutPoints
 * and read fresh by every assignPorts call. While they are null, only the mode and the ratio
 * decide.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The port assignment of the series-parallel layout. The incoming edges connect at the top side
 * of the node and the outgoing edges at the bottom side, either all at the center of the side or
 * spread over the side in the order of the edges.
 * <p>
 * With the {@link ForkStyle#AT_NODE at-node fork style} the layout hands the points where the
 * edges enter or leave the neighbouring components to this assignment while it runs; each edge
 * then gets its port straight above or below its point, as far as the node is wide.
 */
public class DefaultPortAssignment implements IPortAssignment {

  private final PortAssignmentMode mode;
  private final double borderGapToPortGapRatio;
  private ForkStyle forkStyle = ForkStyle.OUTSIDE_NODE;

  /** The points of the incoming edges for the at-node fork style, or null. */
  private List inPoints;

  /** The points of the outgoing edges for the at-node fork style, or null. */
  private List outPoints;

  /**
   * Creates a port assignment.
   * @param mode whether the ports are centered or spread over the node side
   * @param borderGapToPortGapRatio the gap between the node corner and the outermost port, in
   *        units of the gap between neighbouring ports, for spread ports
   */
  public DefaultPortAssignment(PortAssignmentMode mode, double borderGapToPortGapRatio) {
    if (mode == null) {
      throw new IllegalArgumentException("mode must not be null");
    }
    // Written as a negated >= so that NaN is rejected along with negative ratios.
    if (!(borderGapToPortGapRatio >= 0)) {
      throw new IllegalArgumentException("ratio must not be negative: " + borderGapToPortGapRatio);
    }
    this.mode = mode;
    this.borderGapToPortGapRatio = borderGapToPortGapRatio;
  }

  /** Returns whether the ports are centered or spread over the node side. */
  public PortAssignmentMode getMode() {
    return mode;
  }

  /** Returns where the edges at a node split up. */
  public ForkStyle getForkStyle() {
    return forkStyle;
  }

  /** Sets where the edges at a node split up. */
  public void setForkStyle(ForkStyle forkStyle) {
    if (forkStyle == null) {
      throw new IllegalArgumentException("fork style must not be null");
    }
    this.forkStyle = forkStyle;
  }

  /**
   * Sets the points (of type <code>ComponentBorders.EdgePoint</code>) of the incoming edges for
   * the at-node fork style; <code>null</code> when the layout is done with the node.
   */
  void setInPoints(List points) {
    this.inPoints = points;
  }

  /**
   * Sets the points (of type <code>ComponentBorders.EdgePoint</code>) of the outgoing edges for
   * the at-node fork style; <code>null</code> when the layout is done with the node.
   */
  void setOutPoints(List points) {
    this.outPoints = points;
  }

  @Override
  public void assignPorts(LayoutGraph graph, Node node) {
    double width = graph.getWidth(node);
    double height = graph.getHeight(node);
    double centerX = graph.getCenterX(node);

    // An edge without a point maps to null and falls back to the mode. The map is rebuilt on each
    // call, so changed lists take effect at the next call.
    Map<Edge, Double> inX = pointsByEdge(inPoints);
    int count = node.inDegree();
    int i = 0;
    for (IEdgeCursor ec = node.getInEdgeCursor(); ec.ok(); ec.next(), i++) {
      Edge edge = ec.edge();
      // Offsets are relative to the node center, so a y of -0.5 * height lies on the top border.
      graph.setTargetPointRel(edge, new YPoint(portX(inX.get(edge), centerX, width, i, count), -0.5 * height));
    }

    Map<Edge, Double> outX = pointsByEdge(outPoints);
    count = node.outDegree();
    i = 0;
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next(), i++) {
      Edge edge = ec.edge();
      graph.setSourcePointRel(edge, new YPoint(portX(outX.get(edge), centerX, width, i, count), 0.5 * height));
    }
  }

  /**
   * Returns the offset of a port from the node center: straight above/below the given point if
   * there is one, else centered or spread by the mode.
   */
  private double portX(Double pointX, double centerX, double width, int index, int count) {
    if (pointX != null) {
      // The offset is clamped to half the width so the port stays on the side. Example: width 40,
      // center 100 and point x 130 give 30, which is clamped to 20.
      return Math.max(-0.5 * width, Math.min(0.5 * width, pointX.doubleValue() - centerX));
    }
    // A single edge, or any mode other than DISTRIBUTED, sits at the center.
    if (mode != PortAssignmentMode.DISTRIBUTED || count < 2) {
      return 0;
    }
    // The width is split into count - 1 port gaps plus a border gap of ratio port gaps at each
    // end. Example: width 100, count 3 and ratio 1 give gap 100 / 4 = 25 and offsets -25, 0, 25;
    // with ratio 0 and count 2 the ports sit at the corners, -50 and 50.
    double gap = width / (2 * borderGapToPortGapRatio + count - 1);
    return -0.5 * width + gap * (borderGapToPortGapRatio + index);
  }

  private static Map<Edge, Double> pointsByEdge(List points) {
    Map<Edge, Double> result = new HashMap<Edge, Double>();
    if (points != null) {
      for (Object o : points) {
        ComponentBorders.EdgePoint point = (ComponentBorders.EdgePoint) o;
        // A later point for the same edge replaces an earlier one.
        result.put(point.getEdge(), Double.valueOf(point.getX()));
      }
    }
    return result;
  }
}
