/*
 * For one node, sums into the accumulator a repulsion from every other node and an attraction
 * along each incident edge, always with z component 0. Both use a rest distance of minimumDistance
 * plus both radii; at that distance rest²/d and d²/rest are equal, so a linked pair balances
 * there. Example: minimum 10 and radii 20 and 20 give rest 50, and at distance 50 both forces are
 * 50.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The core rule of the organic layout: all nodes repel each other and the edges pull their nodes
 * together, so that two nodes come to rest at about the minimum distance between their circles.
 * The repulsion falls with the distance of the centers (square of the rest distance divided by
 * the distance), the attraction of an edge grows with it (square of the distance divided by the
 * rest distance).
 */
class t implements ForceCalculator {
  private double minimumDistance;

  t() {
  }

  /**
   * Sets the minimum distance between the circles of two nodes.
   */
  void setMinimumDistance(double minimumDistance) {
    this.minimumDistance = minimumDistance;
  }

  @Override
  public ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
    final GraphInformationMutable info = ctx.getGraphInformation();
    final Node node = v.getNode();
    // Every node is visited, so one call takes time linear in the node count.
    for (Node other : info.getGraph().getNodeArray()) {
      if (other == node) {
        continue;
      }
      final ForceNode u = info.getNodeInfo(other);
      final double rest = minimumDistance + v.getRadius() + u.getRadius();
      double dx = v.getCenterX() - u.getCenterX();
      double dy = v.getCenterY() - u.getCenterY();
      double distance = Math.sqrt(dx * dx + dy * dy);
      if (distance < 1.0E-6) {
        // nodes at the same place are pushed apart in a direction given by their order
        final double angle = (node.index() - other.index()) * 0.618 * 2 * Math.PI;
        dx = Math.cos(angle);
        dy = Math.sin(angle);
        distance = 1.0E-6;
      } else {
        dx /= distance;
        dy /= distance;
      }
      final double repulsion = rest * rest / distance;
      acc.add(dx * repulsion, dy * repulsion, 0);
    }
    // Parallel edges each add their own pull.
    for (Edge edge : edgesOf(node)) {
      final ForceNode u = info.getNodeInfo(edge.opposite(node));
      // A self-loop leads back to the node itself and is skipped.
      if (u == v) {
        continue;
      }
      final double rest = minimumDistance + v.getRadius() + u.getRadius();
      final double dx = u.getCenterX() - v.getCenterX();
      final double dy = u.getCenterY() - v.getCenterY();
      final double distance = Math.sqrt(dx * dx + dy * dy);
      if (distance > 0) {
        // The rest distance is floored at 1.0E-6 so a zero or negative sum cannot divide by zero;
        // linked nodes at distance 0 get no pull.
        final double attraction = distance * distance / Math.max(rest, 1.0E-6);
        acc.add(dx / distance * attraction, dy / distance * attraction, 0);
      }
    }
    return acc;
  }

  private static List<Edge> edgesOf(Node node) {
    final List<Edge> edges = new ArrayList<Edge>();
    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      edges.add(ec.edge());
    }
    return edges;
  }
}
