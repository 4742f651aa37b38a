package y.E;

import java.util.HashMap;
import java.util.Map;

import y.A.F;
import y.A.J;
import y.A.V;
import y.A.X;

/**
 * Copies a part of a graph into a new graph. The new graph, its nodes and its edges are made by a
 * copy factory ({@link E}); the factory is also told before and after the copying.
 */
public class w {
  private final E factory;

  /** Creates a copier that uses the given copy factory. */
  public w(final E factory) {
    this.factory = factory;
  }

  /**
   * Copies the nodes of the cursor and the edges of the graph between them into a new graph made
   * by the factory, and returns the new graph. Edges are copied in the order of the out edges of
   * the copied nodes.
   */
  public y.A.E ā(final y.A.E graph, final F nodes) {
    final y.A.E copy = factory.ā();
    // The factory hears of the copy before any node has been put into it.
    factory.ā(graph, copy);
    final Map nodeMap = new HashMap();
    final Map edgeMap = new HashMap();
    // The cursor is walked twice: all nodes are copied first, so in the second pass every edge
    // finds the copy of its target whatever the cursor order.
    for (nodes.ą(); nodes.ă(); nodes.Ă()) {
      final V original = nodes.ĉ();
      // A node the cursor yields more than once is copied only once.
      if (!nodeMap.containsKey(original)) {
        nodeMap.put(original, factory.ā(copy, original));
      }
    }
    for (nodes.ą(); nodes.ă(); nodes.Ă()) {
      final V original = nodes.ĉ();
      for (final X ec = original.outEdges(); ec.ă(); ec.Ă()) {
        final J edge = ec.ċ();
        final V target = (V) nodeMap.get(edge.target());
        // Only edges whose both ends were copied are copied; each edge once.
        if (target != null && !edgeMap.containsKey(edge)) {
          // The source copy is always there, since original came from the same cursor.
          final V source = (V) nodeMap.get(original);
          edgeMap.put(edge, factory.ā(copy, source, target, edge));
        }
      }
    }
    // The maps go from originals to copies and hold only the elements that were copied.
    factory.ā(graph, copy, nodeMap, edgeMap);
    return copy;
  }

  /**
   * Makes the copies for a {@link w}: the new graph and the copies of single nodes and edges.
   */
  public interface E {
    /** Copies the node into the given graph and returns the copy. */
    V ā(y.A.E graph, V original);

    /** Copies the edge into the given graph between the given new end nodes and returns the copy. */
    J ā(y.A.E graph, V source, V target, J original);

    /** Creates the graph the copies are put into. */
    y.A.E ā();

    /** Called before anything is copied from the original graph into the copy. */
    void ā(y.A.E original, y.A.E copy);

    /**
     * Called after copying, with the maps from the original nodes and edges to their copies.
     */
    void ā(y.A.E original, y.A.E copy, Map nodeMap, Map edgeMap);
  }
}
