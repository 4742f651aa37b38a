package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayDeque;

/**
 * Computes a node order that follows the upward directions of the edges: an edge with direction 1 (upward)
 * makes its source come before its target, one with direction 2 (downward) its target before its source.
 * Among the nodes whose predecessors are all placed, a node reached over a preferred edge is placed first.
 * If the directions form a cycle, the remaining node with the fewest unplaced predecessors continues the order.
 */
class EdgeOrderSorter extends SortingHelper {
  private IDataProvider upwardProvider;
  private IDataProvider preferenceProvider;

  void setUpwardProvider(IDataProvider upwardProvider) {
    this.upwardProvider = upwardProvider;
  }

  void setPreferenceProvider(IDataProvider preferenceProvider) {
    this.preferenceProvider = preferenceProvider;
  }

  /**
   * Same as {@link #setUpwardProvider(IDataProvider)}.
   */
  void b(IDataProvider upwardProvider) {
    setUpwardProvider(upwardProvider);
  }

  /**
   * Same as {@link #setPreferenceProvider(IDataProvider)}.
   */
  void c(IDataProvider preferenceProvider) {
    setPreferenceProvider(preferenceProvider);
  }

  @Override
  void orderNodes(NodeList nodeList) {
    // Without upward directions, the breadth first order of the base class is used.
    if (upwardProvider == null) {
      super.orderNodes(nodeList);
      return;
    }
    nodeList.clear();
    int n = graph.nodeCount();
    int[] pending = new int[n];
    // Only out-edges are scanned, so each edge is counted once. A directed self-loop counts its
    // node as its own predecessor and is never subtracted below, so that node is placed only
    // through the cycle step.
    for (Node node : graph.getNodeArray()) {
      for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
        Node later = laterEnd(ec.edge());
        if (later != null) {
          pending[later.index()]++;
        }
      }
    }
    boolean[] placed = new boolean[n];
    ArrayDeque<Node> ready = new ArrayDeque<Node>();
    for (Node node : graph.getNodeArray()) {
      if (pending[node.index()] == 0) {
        ready.add(node);
      }
    }
    // The cycle step always finds an unplaced node while fewer than n are placed, so the loop ends
    // after n placements.
    while (nodeList.size() < n) {
      if (ready.isEmpty()) {
        // a cycle of directions: continue with the node that waits for the fewest predecessors
        Node best = null;
        for (Node node : graph.getNodeArray()) {
          // The strict comparison lets ties go to the earliest node in array order.
          if (!placed[node.index()] && (best == null || pending[node.index()] < pending[best.index()])) {
            best = node;
          }
        }
        ready.add(best);
      }
      Node node = ready.poll();
      if (placed[node.index()]) {
        continue;
      }
      placed[node.index()] = true;
      nodeList.add(node);
      // All edges are scanned, in and out, because a downward edge makes the current node its
      // target.
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node later = laterEnd(edge);
        if (later != null && later != node && !placed[later.index()]) {
          if (--pending[later.index()] == 0) {
            // A successor reached over a preferred edge goes to the front and is placed next. If
            // two preferred successors become ready, the one added last is placed first.
            if (preferenceProvider != null && preferenceProvider.getBool(edge)) {
              ready.addFirst(later);
            } else {
              ready.addLast(later);
            }
          }
        }
      }
    }
  }

  /**
   * Returns the end of the edge that its direction places later, or <code>null</code> for an edge without direction.
   */
  private Node laterEnd(Edge edge) {
    // Any value other than 1 or 2, for example 0, imposes no order.
    int direction = upwardProvider.getInt(edge);
    if (direction == 1) {
      return edge.target();
    } else if (direction == 2) {
      return edge.source();
    }
    return null;
  }
}
