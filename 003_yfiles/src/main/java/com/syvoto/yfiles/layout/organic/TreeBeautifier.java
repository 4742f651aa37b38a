package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places the leaves of a graph in a tidy way: the leaves are hidden while the organic layout arranges the rest, and
 * afterwards each node's leaves are spread evenly over the largest free angle around it.
 */
class TreeBeautifier
{
  /**
   * The distance between the enclosing circles of a leaf and its neighbor.
   */
  static final double LEAF_DISTANCE = 20;

  private final LayoutGraph graph;
  private final LayoutGraphHider hider;
  /**
   * A LinkedHashMap keeps parents in node-cursor order, so finish places them in the same order on
   * every run.
   */
  private final Map<Node, NodeList> leaves = new LinkedHashMap<>();

  TreeBeautifier(LayoutGraph graph) {
    this.graph = graph;
    this.hider = new LayoutGraphHider(graph);
  }

  /**
   * Hides the leaves, i.e. the nodes with one edge whose neighbor has further edges.
   */
  void prepare() {
    leaves.clear();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      if (v.degree() == 1) {
        final Node parent = v.getNeighborCursor().node();
        // parent != v excludes a node whose only edge is a self-loop. parent.degree() > 1 skips
        // two-node components, where both ends would otherwise hide each other.
        if (parent != v && parent.degree() > 1) {
          NodeList list = leaves.get(parent);
          if (list == null) {
            list = new NodeList();
            leaves.put(parent, list);
          }
          list.add(v);
        }
      }
    }
    // Hiding waits until the scan is done, so hiding a leaf cannot change the degrees seen while
    // other leaves are judged.
    for (NodeList list : leaves.values()) {
      for (INodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
        hider.hide(nc.node());
      }
    }
  }

  /**
   * Shows the hidden leaves again where they were.
   */
  void restore() {
    // Unlike finish, the leaves keep the positions they had when hidden.
    hider.unhideAll();
    leaves.clear();
  }

  /**
   * Shows the hidden leaves again and places them around their neighbors.
   */
  void finish() {
    for (Map.Entry<Node, NodeList> entry : leaves.entrySet()) {
      placeLeaves(entry.getKey(), entry.getValue());
    }
    // Leaves are placed before they are unhidden. The parent's neighbor cursor therefore sees only
    // the remaining neighbors, not the leaves being placed.
    hider.unhideAll();
    leaves.clear();
  }

  private void placeLeaves(Node parent, NodeList leafList) {
    final YPoint c = graph.getCenter(parent);
    // the directions of the remaining neighbors, sorted
    final List<Double> taken = new ArrayList<>();
    for (INodeCursor nc = parent.getNeighborCursor(); nc.ok(); nc.next()) {
      final YPoint p = graph.getCenter(nc.node());
      // A neighbor at the parent's exact center has no direction and is skipped.
      if (p.x != c.x || p.y != c.y) {
        taken.add(Math.atan2(p.y - c.y, p.x - c.x));
      }
    }
    double start = 0;
    // With no other neighbor the whole circle is free, starting at angle 0.
    double gap = 2 * Math.PI;
    if (!taken.isEmpty()) {
      final double[] angles = new double[taken.size()];
      for (int i = 0; i < angles.length; i++) {
        angles[i] = taken.get(i);
      }
      Arrays.sort(angles);
      gap = 0;
      for (int i = 0; i < angles.length; i++) {
        // The last angle wraps to the first plus 2π, so the gap across ±π counts. For angles -3
        // and 3, that gap is about 0.28.
        final double next = i + 1 < angles.length ? angles[i + 1] : angles[0] + 2 * Math.PI;
        if (next - angles[i] > gap) {
          gap = next - angles[i];
          start = angles[i];
        }
      }
    }
    double leafRadius = 0;
    for (INodeCursor nc = leafList.nodes(); nc.ok(); nc.next()) {
      leafRadius = Math.max(leafRadius, radius(nc.node()));
    }
    // Every leaf uses the largest leaf radius, so all leaves of one parent lie on one ring.
    final double distance = radius(parent) + leafRadius + LEAF_DISTANCE;
    // With neighbors, the gap is split into n + 1 parts so no leaf lands on a neighbor's
    // direction. For example, 3 leaves in a gap of π get step π/4 at start + π/4, π/2 and 3π/4.
    // Without neighbors the step is 2π/n, starting at 0.
    final double step = gap / (leafList.size() + (taken.isEmpty() ? 0 : 1));
    double angle = taken.isEmpty() ? start : start + step;
    for (INodeCursor nc = leafList.nodes(); nc.ok(); nc.next()) {
      graph.setCenter(nc.node(), c.x + distance * Math.cos(angle), c.y + distance * Math.sin(angle));
      angle += step;
    }
  }

  private double radius(Node v) {
    final double w = graph.getWidth(v);
    final double h = graph.getHeight(v);
    // This is half the diagonal, the radius of the circle enclosing the box. For example, 30×40
    // gives 25.
    return 0.5 * Math.sqrt(w * w + h * h);
  }
}
