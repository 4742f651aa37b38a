package y.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.L;
import y.A.V;
import y.A.X;

/**
 * Paths in acyclic graphs: a path of maximal length ({@link #ā(E, L)}) and the nodes along a path
 * of edges ({@link #ā(A_2)}).
 */
public final class W {
  private W() {
  }

  /**
   * Returns the edges of a path with maximal length in the acyclic graph, in path order; the length
   * of each edge is its int value in the given weights (1 for each edge if there are none). The
   * list is empty if the graph has no edges.
   */
  public static A_2 ā(final E graph, final L weights) {
    final A_2 result = new A_2();
    // A graph without edges has only paths of length 0, and those hold no edge.
    if (graph.Đ().length == 0) {
      return result;
    }
    // Topological order (Kahn): a node is taken once all its in-edges have been seen.
    final V[] nodes = graph.ğ();
    final Map remaining = new HashMap();
    final LinkedList ready = new LinkedList();
    for (int i = 0; i < nodes.length; i++) {
      remaining.put(nodes[i], Integer.valueOf(nodes[i].inDegree()));
      if (nodes[i].inDegree() == 0) {
        ready.add(nodes[i]);
      }
    }
    final Map longest = new HashMap();
    final Map pred = new HashMap();
    V end = null;
    // Starting below 0 makes the first node taken, whose length is at least 0, the provisional end
    // even if no edge is ever seen.
    int best = -1;
    while (!ready.isEmpty()) {
      final V n = (V) ready.removeFirst();
      // A node without an entry was never reached by an edge, so it is a source and the longest
      // path ending there has length 0.
      final int lengthToSource = longest.containsKey(n) ? ((Integer) longest.get(n)).intValue() : 0;
      if (lengthToSource > best) {
        best = lengthToSource;
        end = n;
      }
      for (X oe = n.outEdges(); oe.ă(); oe.Ă()) {
        final J edge = oe.ċ();
        final V target = edge.target();
        final int length = lengthToSource + (weights == null ? 1 : weights.ā(edge));
        // Strictly greater: on equal lengths the edge that reached the target first stays its
        // predecessor.
        if (!longest.containsKey(target) || length > ((Integer) longest.get(target)).intValue()) {
          longest.put(target, Integer.valueOf(length));
          pred.put(target, edge);
        }
        // A node is queued only after its last in-edge is relaxed, so its longest length is final
        // when taken; a node with in-degree 2 is queued after its second predecessor.
        final int left = ((Integer) remaining.get(target)).intValue() - 1;
        remaining.put(target, Integer.valueOf(left));
        if (left == 0) {
          ready.add(target);
        }
      }
    }
    // Trace back from the end of the longest path through the predecessor edges.
    for (J edge = (J) pred.get(end); edge != null; edge = (J) pred.get(edge.source())) {
      result.add(0, edge);
    }
    return result;
  }

  /**
   * Returns the nodes along the path of adjacent edges, from its start node to its end node. The
   * direction of the first edge follows from the node it shares with the second edge.
   */
  public static y.A.W ā(final A_2 path) {
    final List nodes = new ArrayList();
    final J[] edges = path.Ƒ();
    // A single edge has no neighbour to fix its direction, so it is read from source to target; an
    // empty path gives no nodes.
    if (edges.length == 1) {
      nodes.add(edges[0].source());
      nodes.add(edges[0].target());
    } else if (edges.length > 1) {
      final J first = edges[0];
      final J next = edges[1];
      V current;
      // If the first edge's source touches the second edge, the walk leaves the first edge at its
      // source: for a->b then c->a the nodes are b, a, c.
      if (first.source() == next.source() || first.source() == next.target()) {
        nodes.add(first.target());
        current = first.source();
      } else {
        nodes.add(first.source());
        current = first.target();
      }
      nodes.add(current);
      for (int i = 1; i < edges.length; i++) {
        // Each edge must share the current node; the walk continues at its other end.
        current = edges[i].opposite(current);
        nodes.add(current);
      }
    }
    return new y.A.W(nodes);
  }
}
