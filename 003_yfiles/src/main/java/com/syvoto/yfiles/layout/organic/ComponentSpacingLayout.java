package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;

/**
 * Arranges the nodes of a graph radially: if one node is adjacent to all others (the center of a star), it is placed
 * at the origin and the other nodes on a circle around it; otherwise all nodes lie on the circle. Along the circle
 * the nodes keep the node distance between their enclosing circles, and the circle is at least as far from the
 * center node as the preferred edge length.
 */
class ComponentSpacingLayout implements ILayoutAlgorithm
{
  private double nodeDistance = 10;
  private double preferredEdgeLength;

  /**
   * Sets the distance between the enclosing circles of neighboring nodes on the circle.
   */
  public void setNodeDistance(double nodeDistance) {
    this.nodeDistance = nodeDistance;
  }

  /**
   * Sets the preferred distance between the center node and the nodes on the circle, measured between the
   * enclosing circles of the nodes.
   */
  public void setPreferredEdgeLength(double preferredEdgeLength) {
    this.preferredEdgeLength = preferredEdgeLength;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    final int n = graph.nodeCount();
    if (n == 0) {
      return;
    }
    Node center = null;
    // With one or two nodes every node is adjacent to all others, so a center is only chosen from
    // three nodes on.
    if (n > 2) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        // The first qualifying node in cursor order wins; self-loops do not count and parallel
        // edges count once.
        if (neighborCount(nc.node()) == n - 1) {
          center = nc.node();
          break;
        }
      }
    }
    final NodeList ring = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (nc.node() != center) {
        ring.add(nc.node());
      }
    }
    // A lone node goes to the origin; the ring formula would place it off center.
    if (ring.size() == 1 && center == null) {
      graph.setCenter(ring.firstNode(), 0, 0);
      return;
    }

    // the length of the circle the ring nodes need, and the largest enclosing radius among them
    double circumference = 0;
    double maxRadius = 0;
    for (INodeCursor nc = ring.nodes(); nc.ok(); nc.next()) {
      final double r = radius(graph, nc.node());
      circumference += 2 * r + nodeDistance;
      maxRadius = Math.max(maxRadius, r);
    }
    // Example: four 30 by 40 nodes have radius 25; with distance 10 the circumference is 240 and
    // the ring radius about 38.2.
    double ringRadius = circumference / (2 * Math.PI);
    if (center != null) {
      graph.setCenter(center, 0, 0);
      // Around a center the ring must clear the center, the preferred edge length and the largest
      // ring node.
      ringRadius = Math.max(ringRadius, radius(graph, center) + preferredEdgeLength + maxRadius);
    }

    // each node gets a share of the angle that fits its diameter plus the node distance
    double angle = 0;
    for (INodeCursor nc = ring.nodes(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      // The shares sum to 2π because the circumference adds the same terms.
      final double share = 2 * Math.PI * (2 * radius(graph, v) + nodeDistance) / circumference;
      final double a = angle + share / 2;
      graph.setCenter(v, ringRadius * Math.cos(a), ringRadius * Math.sin(a));
      angle += share;
    }
  }

  private static int neighborCount(Node v) {
    final HashSet<Node> neighbors = new HashSet<>();
    for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
      final Node w = ec.edge().opposite(v);
      if (w != v) {
        neighbors.add(w);
      }
    }
    return neighbors.size();
  }

  private static double radius(LayoutGraph graph, Node v) {
    final double w = graph.getWidth(v);
    final double h = graph.getHeight(v);
    return 0.5 * Math.sqrt(w * w + h * h);
  }
}
