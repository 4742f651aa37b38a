package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out a tree substructure in balloon style: the tree hangs from its center node, and the children of each node
 * lie on a circle around it, each subtree in its own wedge.
 */
class BalloonSubstructureLayout extends SubstructureLayout {
  BalloonSubstructureLayout(NodeList nodes, LayoutGraph graph, double minimumNodeDistance, double componentDistance,
                            boolean useBoundingBox) {
    super(nodes, graph, minimumNodeDistance, componentDistance, useBoundingBox);
  }

  @Override
  public void layoutNodes() {
    // The empty case must return here, because center falls back to the first node and the
    // traversal starts from the root.
    if (nodes.isEmpty()) {
      return;
    }
    final Map<Node, List<Node>> neighbors = neighbors();
    final Node root = center(neighbors);
    final Map<Node, List<Node>> children = new HashMap<Node, List<Node>>();
    final List<Node> order = new ArrayList<Node>();
    final Set<Node> seen = new HashSet<Node>();
    final ArrayDeque<Node> queue = new ArrayDeque<Node>();
    // Breadth-first traversal from the center; seen makes each node the child of exactly one
    // parent, so cycles and repeated neighbors cannot place a node twice. Nodes not reachable from
    // the root keep their positions.
    queue.add(root);
    seen.add(root);
    while (!queue.isEmpty()) {
      final Node n = queue.poll();
      order.add(n);
      final List<Node> kids = new ArrayList<Node>();
      for (Node m : neighbors.get(n)) {
        if (seen.add(m)) {
          kids.add(m);
          queue.add(m);
        }
      }
      children.put(n, kids);
    }

    // the radius of each subtree and of the circle its children lie on, from the leaves up
    final Map<Node, Double> subtreeRadius = new HashMap<Node, Double>();
    final Map<Node, Double> circleRadius = new HashMap<Node, Double>();
    // Reverse breadth-first order visits every child before its parent, so the subtree radii of
    // the children are ready.
    for (int i = order.size() - 1; i >= 0; i--) {
      final Node n = order.get(i);
      // Half the diagonal is the radius of the circle that encloses the node.
      final double own = SubstructureHelper.getDiagonal(graph, n) * 0.5;
      final List<Node> kids = children.get(n);
      if (kids.isEmpty()) {
        subtreeRadius.put(n, own);
        continue;
      }
      double circumference = 0;
      double maxChild = 0;
      for (Node kid : kids) {
        circumference += 2 * subtreeRadius.get(kid) + minimumNodeDistance;
        maxChild = Math.max(maxChild, subtreeRadius.get(kid));
      }
      // the root spreads its children over the full circle, the others over the half facing away from the parent
      final double wedge = n == root ? 2 * Math.PI : Math.PI;
      // The circle must clear the node, the component distance and the largest child, and be long
      // enough for all child diameters plus gaps. Example: three children of radius 10 with gap 5
      // need 75; at the root 75 / 2π ≈ 11.9, but own radius 5 and component distance 20 give 35.
      final double radius = Math.max(own + componentDistance + maxChild, circumference / wedge);
      circleRadius.put(n, radius);
      // The subtree reaches from the node to the far side of its largest child.
      subtreeRadius.put(n, radius + maxChild);
    }

    // place the nodes from the root down, each child in the middle of its share of the wedge
    final Map<Node, Double> direction = new HashMap<Node, Double>();
    graph.setCenter(root, 0, 0);
    direction.put(root, 0.0);
    // Breadth-first order sets the center and direction of a parent before its children read them.
    for (Node n : order) {
      final List<Node> kids = children.get(n);
      if (kids.isEmpty()) {
        continue;
      }
      final double wedge = n == root ? 2 * Math.PI : Math.PI;
      double total = 0;
      for (Node kid : kids) {
        total += 2 * subtreeRadius.get(kid) + minimumNodeDistance;
      }
      // The wedge is centered on the direction from the parent, so children fan out away from it.
      double angle = direction.get(n) - wedge * 0.5;
      final double radius = circleRadius.get(n);
      for (Node kid : kids) {
        // Shares use the same terms as the total, so together they fill exactly the wedge.
        final double share = wedge * (2 * subtreeRadius.get(kid) + minimumNodeDistance) / total;
        final double kidAngle = angle + share * 0.5;
        graph.setCenter(kid, graph.getCenterX(n) + radius * Math.cos(kidAngle),
            graph.getCenterY(n) + radius * Math.sin(kidAngle));
        direction.put(kid, kidAngle);
        angle += share;
      }
    }
  }

  /**
   * Returns the neighbors of each node of the substructure within it.
   */
  private Map<Node, List<Node>> neighbors() {
    final Set<Object> members = new HashSet<Object>(nodes);
    final Map<Node, List<Node>> result = new HashMap<Node, List<Node>>();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      final List<Node> list = new ArrayList<Node>();
      for (IEdgeCursor ec = nc.node().getEdgeCursor(); ec.ok(); ec.next()) {
        final Node other = ec.edge().opposite(nc.node());
        // Skips self-loops, nodes outside the substructure and second edges to the same neighbor.
        if (other != nc.node() && members.contains(other) && !list.contains(other)) {
          list.add(other);
        }
      }
      result.put(nc.node(), list);
    }
    return result;
  }

  /**
   * Returns a center of the tree: the node that remains when the leaves are removed repeatedly.
   */
  private Node center(Map<Node, List<Node>> neighbors) {
    final Map<Node, Integer> degree = new HashMap<Node, Integer>();
    ArrayDeque<Node> leaves = new ArrayDeque<Node>();
    for (Map.Entry<Node, List<Node>> entry : neighbors.entrySet()) {
      degree.put(entry.getKey(), entry.getValue().size());
      // Nodes with at most one neighbor, isolated ones included, are the first leaves.
      if (entry.getValue().size() <= 1) {
        leaves.add(entry.getKey());
      }
    }
    int remaining = neighbors.size();
    Node last = nodes.firstNode();
    // Whole rounds of leaves are removed; stops with one node left or when no leaves remain.
    while (remaining > 1 && !leaves.isEmpty()) {
      final ArrayDeque<Node> next = new ArrayDeque<Node>();
      for (Node leaf : leaves) {
        last = leaf;
        remaining--;
        // Degree -1 marks a removed node so it is neither decremented nor returned.
        degree.put(leaf, -1);
        for (Node m : neighbors.get(leaf)) {
          final int d = degree.get(m) - 1;
          if (degree.get(m) >= 0) {
            degree.put(m, d);
            // A neighbor becomes a leaf of the next round when its degree drops to 1.
            if (d == 1) {
              next.add(m);
            }
          }
        }
      }
      leaves = next;
    }
    // With two centers, which one is returned depends on map iteration order.
    for (Map.Entry<Node, Integer> entry : degree.entrySet()) {
      if (entry.getValue() >= 0) {
        return entry.getKey();
      }
    }
    // Reached when the last round removes every remaining node, as with a two-node tree.
    return last;
  }
}
