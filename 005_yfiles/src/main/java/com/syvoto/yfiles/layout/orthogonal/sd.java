package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * Thins out the edges of a shape: edge pairs (an edge and its reverse) that a filter accepts on
 * neither side are taken out of the graph, and the faces of the shape are computed again.
 */
final class sd {
  private sd() {
  }

  /**
   * Removes every edge whose filter value ({@link IDataProvider#getBool(Object)}) is false on both
   * the edge and its reverse. The angle of a removed edge goes to the out-edge after it at its
   * source, so the angles around the node still add up. An edge that is the only out-edge of its
   * source or of its target stays, and so does an edge without which the graph would fall apart.
   * The removed edges, reverses included, are added to <code>removed</code> unless it is
   * <code>null</code>.
   */
  static void b(Graph graph, QuasiOrthogonalShape shape, IDataProvider filter, EdgeList removed) {
    // The edges are copied into an array first because the loop removes edges from the graph.
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge edge = edges[i];
      // An edge already removed as the reverse of an earlier edge no longer belongs to the graph
      // and is skipped.
      if (edge.getGraph() != graph || filter.getBool(edge)) {
        continue;
      }
      Edge reverse = shape.getReverse(edge);
      // If the filter accepts the reverse, the pair stays.
      if (reverse != null && (reverse.getGraph() != graph || filter.getBool(reverse))) {
        continue;
      }
      // Each end needs another out-edge, so that remove has an out-edge to pass the angle to.
      if (edge.source().outDegree() < 2 || edge.target().outDegree() < 2
          || !connectedWithout(edge, reverse)) {
        continue;
      }
      remove(graph, shape, edge);
      if (removed != null) {
        removed.add(edge);
      }
      if (reverse != null) {
        remove(graph, shape, reverse);
        if (removed != null) {
          removed.add(reverse);
        }
      }
    }
    // Faces are computed again once, after all removals.
    shape.g();
  }

  /**
   * Tells whether the ends of the edge are still connected when the edge and its reverse are
   * left out, so that taking them out does not split the graph.
   */
  private static boolean connectedWithout(Edge edge, Edge reverse) {
    // Breadth-first search that ignores edge direction, since opposite takes either end.
    Set<Node> reached = new HashSet<>();
    ArrayDeque<Node> queue = new ArrayDeque<>();
    reached.add(edge.source());
    queue.add(edge.source());
    while (!queue.isEmpty()) {
      Node v = queue.poll();
      if (v == edge.target()) {
        return true;
      }
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        if (e != edge && e != reverse && reached.add(w)) {
          queue.add(w);
        }
      }
    }
    return false;
  }

  private static void remove(Graph graph, QuasiOrthogonalShape shape, Edge edge) {
    // the angle of an out-edge is counted from the out-edge before it, so the next out-edge
    // takes over the angle of the removed one
    Edge next = shape.getPlanarInformation().cyclicNextEdge(edge);
    // With angles 1 and 2, the next out-edge ends up with 3. When the edge is its own successor,
    // there is no out-edge to take the angle.
    if (next != edge) {
      shape.setAngle(next, shape.getAngle(next) + shape.getAngle(edge));
    }
    graph.removeEdge(edge);
  }
}
