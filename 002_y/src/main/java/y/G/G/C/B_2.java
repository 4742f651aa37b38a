package y.G.G.C;

import y.A.E;
import y.A.J;
import y.A.V;

/**
 * Thins out the edges of a shape: edge pairs (an edge and its reverse) that a filter accepts on
 * neither side are taken out of the graph, and the faces of the shape are computed again.
 */
public class B_2 {
  private B_2() {
  }

  /**
   * Removes every edge whose filter value is false on both the edge and its reverse. The angle of
   * a removed edge goes to the out-edge before it at its source, so the angles around the node
   * still add up. An edge that is the only out-edge of its source or of its target stays. The
   * removed edges, reverses included, are added to <code>removed</code> unless it is null.
   */
  public static void ā(E graph, P shape, y.E.D_2 filter, y.A.A_2 removed) {
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      J edge = edges[i];
      // An edge already removed as the reverse of an earlier one is no longer in the graph.
      if (edge.getGraph() != graph || filter.Ă(edge)) {
        continue;
      }
      J reverse = shape.Đ(edge);
      if (reverse != null && (reverse.getGraph() != graph || filter.Ă(reverse))) {
        continue;
      }
      // Both ends keep at least one out-edge: each check counts either the edge or its reverse.
      if (edge.source().outDegree() < 2 || edge.target().outDegree() < 2) {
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
    // Faces are recomputed once, after all removals.
    shape.Ę();
  }

  private static void remove(E graph, P shape, J edge) {
    V source = edge.source();
    // Out-edges are cyclic: the edge before the first is the last.
    J previous = edge.prevOutEdge();
    if (previous == null) {
      previous = source.lastOutEdge();
    }
    if (previous != null && previous != edge) {
      // Angles of 1 and 2 give the previous edge 3.
      shape.ć(previous, shape.ď(previous) + shape.ď(edge));
    }
    // The neighbours are read before the edge leaves the graph.
    graph.Ĉ(edge);
  }
}
