package y.F;

import java.util.HashMap;
import java.util.Map;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.I;
import y.A.J;
import y.A.L;
import y.A.O;
import y.A.V;
import y.A.X;

/**
 * A copy of a graph that provides access to the original node/edge of each copied element and vice versa via
 * {@link #copyNode(y.A.V)}, {@link #copyEdge(y.A.J)}, {@link #originalNode(y.A.V)}, and {@link #originalEdge(y.A.J)}.
 * @see y.A.E
 */
class MappedGraph extends E {

  /**
   * Nodes are copied first because each edge copy looks up its endpoint copies in copyOf. Both
   * maps hold node and edge entries, keyed by identity of the element.
   */
  public MappedGraph(final E original) {
    copyOf = new HashMap();
    F nodes = original.Ď();
    while (nodes.ă()) {
      final V copy = ć();
      originalOf.put(copy, nodes.ĉ());
      copyOf.put(nodes.ĉ(), copy);
      nodes.Ă();
    }
    X edgeCursor = original.ą();
    while (edgeCursor.ă()) {
      final J edgeInCopy = edgeCursor.ċ();
      final J edge = ā((V) copyOf
                                   .get(edgeInCopy.source()),
                                   (V) copyOf.get(edgeInCopy
          .target()));
      originalOf.put(edge, edgeInCopy);
      copyOf.put(edgeInCopy, edge);
      edgeCursor.Ă();
    }
  }

  /**
   * Returns the node from the original graph for this copy graph or null if the given node is not a node for this graph.
   */
  public V originalNode(final V node) {
    return (V) originalOf.get(node);
  }

  /**
   * Returns the copy for the specified original node from the original graph.
   */
  public V copyNode(final V node) {
    return (V) copyOf.get(node);
  }

  /**
   * Returns the copy for the specified original node, like {@link #copyNode(y.A.V)}.
   */
  public V Č(final V node) {
    return copyNode(node);
  }

  /**
   * Stores for every item of the given collection the value its original has in the given
   * provider, like {@link #fillFromOriginal(y.A.I, y.A.L, y.A.O)}.
   */
  public void ā(final I items, final L provider, final O copyProvider) {
    fillFromOriginal(items, provider, copyProvider);
  }

  /**
   * Returns the edge from the original graph for this copy which is null if the given edge is not an edge of this graph.
   */
  public J originalEdge(final J edge) {
    return (J) originalOf.get(edge);
  }

  /**
   * Returns the copy for the specified original edge which is null if the given edge is not from the original graph.
   */
  public J copyEdge(final J edge) {
    return (J) copyOf.get(edge);
  }

  /**
   * For every item in the given item collection, reads the value of the item's counterpart in the original graph from the given
   * provider and stores it for the item in the given map.
   * @see #originalNode(y.A.V)
   * @see #originalEdge(y.A.J)
   * @see y.F.MappedGraph#fillFromOriginalAlt(y.A.I, y.A.L, y.A.O)
   */
  public void fillFromOriginal(final I items, final L provider, final O copyProvider) {
    // Items without an original are looked up with a null key, so the provider decides what value
    // they get.
    while (items.ă()) {
      final Object used = items.Ą();
      copyProvider.ā(used, provider.ā(originalOf.get(used)));
      items.Ă();
    }
  }

  /**
   * A variant of {@link #fillFromOriginal(y.A.I, y.A.L, y.A.O)} that reads the values
   * with the provider's alternative accessor.
   */
  public void fillFromOriginalAlt(final I items, final L provider, final O copyProvider) {
    while (items.ă()) {
      final Object used = items.Ą();
      copyProvider.ā(used, provider.ă(originalOf.get(used)));
      items.Ă();
    }
  }

  /**
   * For every original item in the given item collection, reads the value of the item's copy in this graph from the given
   * provider and stores it for the item in the given map. This operation is the reverse of {@link
   * #fillFromOriginal(y.A.I, y.A.L, y.A.O) fillFromOriginal}.
   * @see y.F.MappedGraph#copyNode(y.A.V)
   * @see y.F.MappedGraph#copyEdge(y.A.J)
   * @see #fillFromOriginal(y.A.I, y.A.L, y.A.O)
   */
  public void fillFromCopy(final I items, final L provider, final O copyProvider) {
    while (items.ă()) {
      final Object used = items.Ą();
      copyProvider.ā(used, provider.ā(copyOf.get(used)));
      items.Ă();
    }
  }

  /**
   * Maps a list of copy edges to their originals in the same order. Edges that are not in this
   * graph yield null entries.
   */
  public A_2 ā(final A_2 original) {
    final A_2 originals = new A_2();
    X copyCursor = original.ƕ();
    while (copyCursor.ă()) {
      J edge = copyCursor.ċ();
      originals.add(originalEdge(edge));
      copyCursor.Ă();
    }
    return originals;
  }

  Map originalOf = new HashMap();
  Map copyOf;
}
