/*
 * Measures each node center's distance and angle from a center point in one pass, derives the
 * radius and a distance threshold from them, then in a second pass collects the nodes at or beyond
 * the threshold and sorts them by angle. The results are kept in sequence and radius for the
 * getters and, if a map is set, the chosen nodes are marked true in it. The setters configure a
 * run; every call of applyLayout replaces sequence and radius.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the peripheral sequence of a drawing for a cycle layout: the nodes whose centers lie at
 * least the radius minus the extent away from the center, in the order of their angles around the
 * center. The radius is the largest distance of a node center from the center, or a fixed radius.
 * The nodes are not moved.
 */
class f implements ILayoutAlgorithm {
  /**
   * Optional; only ever set to true here, so marks from an earlier run stay in place.
   */
  private INodeMap peripheralNodes;
  private boolean automaticRadius = true;
  private boolean givenCenter;
  private YPoint center = YPoint.ORIGIN;
  private double extent;
  private double fixedRadius;
  private NodeList sequence = new NodeList();
  private double radius;

  f() {
  }

  /** Sets the map in which the nodes of the sequence are marked. */
  void setPeripheralNodes(INodeMap peripheralNodes) {
    this.peripheralNodes = peripheralNodes;
  }

  /** Sets whether the radius is the largest distance of a node; otherwise it is fixed. */
  void setAutomaticRadius(boolean automaticRadius) {
    this.automaticRadius = automaticRadius;
  }

  /** Sets whether the given center is used; otherwise the center is the origin. */
  void setGivenCenter(boolean givenCenter) {
    this.givenCenter = givenCenter;
  }

  /** Sets the center. */
  void setCenter(YPoint center) {
    this.center = center;
  }

  /** Sets how far inside the radius a node may lie and still belong to the sequence. */
  void setExtent(double extent) {
    this.extent = extent;
  }

  /** Sets the fixed radius. */
  void setFixedRadius(double fixedRadius) {
    this.fixedRadius = fixedRadius;
  }

  /** Returns the sequence found by the last run. */
  NodeList getSequence() {
    return sequence;
  }

  /** Returns the radius of the last run. */
  double getRadius() {
    return radius;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // The given point is used only when the flag is set and the point is non-null; otherwise
    // distances are measured from the origin.
    final YPoint c = givenCenter && center != null ? center : YPoint.ORIGIN;
    final Map<Node, Double> distances = new HashMap<Node, Double>();
    final Map<Node, Double> angles = new HashMap<Node, Double>();
    // Stays 0 for an empty graph, which then yields an empty sequence.
    double maxDistance = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final double dx = graph.getCenterX(nc.node()) - c.getX();
      final double dy = graph.getCenterY(nc.node()) - c.getY();
      final double distance = Math.sqrt(dx * dx + dy * dy);
      distances.put(nc.node(), distance);
      angles.put(nc.node(), Math.atan2(dy, dx));
      maxDistance = Math.max(maxDistance, distance);
    }
    radius = automaticRadius ? maxDistance : fixedRadius;
    // with a fixed radius beyond all nodes, the outermost nodes form the sequence
    final double threshold = Math.min(radius, maxDistance) - extent;

    sequence = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      // With a non-negative extent the farthest node always passes, since its distance is at least
      // min(radius, maxDistance).
      if (distances.get(nc.node()) >= threshold) {
        sequence.add(nc.node());
        if (peripheralNodes != null) {
          peripheralNodes.setBool(nc.node(), true);
        }
      }
    }
    // Ascending atan2 values, which lie between -π and π; every node has an entry in angles, so
    // each lookup finds a value.
    sequence.sort(new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        return Double.compare(angles.get(o1), angles.get(o2));
      }
    });
  }
}
