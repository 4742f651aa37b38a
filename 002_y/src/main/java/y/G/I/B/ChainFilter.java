package y.G.I.B;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.b;
import y.E.D_2;
import y.E.g;
import y.G.I.E;
import y.G.S.N;
import y.G.mA;

/**
 * A filter that models chains of degree 2 nodes as different types of
 * edges between certain nodes. Depending on the style of chain
 * decomposition, different chain implementations will do the real work.
 */
class ChainFilter extends m {
  private mA graph;
  /**
   * Provides preferred chain length
   */
  private L prefLength;
  /**
   * Provides edge direction information
   */
  private L directedness;

  /**
   * Creates a new instance of ChainFilter
   */
  ChainFilter(final E dataHolder, final K membership) {
    super(dataHolder, membership);
    Ď = dataHolder.getChainMinimumSize();
  }

  /**
   * Puts back the graph's original preferred length provider, or removes the key if the graph had
   * none.
   */
  public void ă() {
    if (prefLength != null) {
      graph.ā(E.ঋ, prefLength);
    } else {
      graph.ą(E.ঋ);
    }

    // revert structural changes
    super.ă();
  }

  protected Object ą(final V node) {
    // Nodes share the single key Ą unless ċ.ζ() asks for per-node data, so chains then split only
    // by their end nodes.
    final Object key = ċ.isChainSeparateTypes() ? super.ą(node) : Ą;
    return key;
  }

  List Ă(final mA graph) {
    this.graph = graph;
    directedness = graph.Ă(E.व);
    prefLength = graph.Ă(E.ঋ);

    // ensure we get reasonable chain lengths: this mapping is used if the
    // original given provider does not return a value on a certain edge
    final M prefLengthMap = g.Ă();
    graph.ā(E.ঋ, new D_2() {
      public double ă(final Object dataHolder) {
        // Prefers the graph's own value for an element and falls back to prefLengthMap only where
        // that gives null.
        if (prefLength != null && prefLength.Ą(dataHolder) != null) {
          return prefLength.ă(dataHolder);
        } else {
          return prefLengthMap.ă(dataHolder);
        }
      }

      public Object Ą(final Object dataHolder) {
        if (prefLength != null && prefLength.Ą(dataHolder) != null) {
          return prefLength.Ą(dataHolder);
        } else {
          return prefLengthMap.Ą(dataHolder);
        }
      }
    });

    List result = new ArrayList();
    final K nodeToChainKey = g.ă();

    final W[] simpleChains = findChains(graph, nodeToChainKey);
    final byte style = ċ.getChainStyle();

    for (int i = 0; i < simpleChains.length; i++) {
      final W simpleChain = simpleChains[i];

      final ChainKey key = (ChainKey) nodeToChainKey.Ą(simpleChain.Ɨ());

      j chain;
      // Style 2 and chains with fewer than 4 nodes always use A_2; otherwise X is used, told
      // whether style is 3 and whether its key was marked as a parallel chain.
      if (style == 2 || simpleChain.size() < 4) {
        chain = new A_2(key.source, key.target, simpleChain, graph, ċ, prefLengthMap);
      } else {
        chain = new X(key.source, key.target, simpleChain, graph, ċ, prefLengthMap,
                                    style == 3,
                                    key.isMarked());
      }
      result.add(chain);
      // In trace mode only the first chain is built.
      if (FilterManager.trace) { break; }
    }

    return result;
  }

  /**
   * Creates the key of the chain the given degree 2 node belongs to, or
   * null if the node cannot be part of a chain.
   */
  private ChainKey makeKey(final V node, final V node1, final V node2,
                           final HashSet nodeSet) {
    // Both neighbours are the same node, so the node lies on a cycle of two edges.
    if (node1 == node2) {
      return null; // no chain from cycles
    }
    // When the minimum chain length is below 3, a node beside a degree 2 node already taken into a
    // chain ends the chain instead of joining it.
    if (Ď < 3 && nodeSet != null) {
      final boolean isChainEndPoint1 = (node1.degree() == 2 && nodeSet.contains(node1));
      final boolean isChainEndPoint2 =  (node2.degree() == 2 && nodeSet.contains(node2));
      if (isChainEndPoint1 || isChainEndPoint2) {
        return null;
      }
    }
    final J e1 = node.getEdge(node1);
    // An edge counts as a chain edge only when a directedness provider exists and gives a nonzero
    // value.
    final boolean isChainEdge1 = directedness != null && directedness.ă(e1) != 0.0;
    final J e2 = node.getEdge(node2);
    final boolean isChainEdge2 = directedness != null && directedness.ă(e2) != 0.0;

    final Object data = ą(node);
    if (!isChainEdge1 && !isChainEdge2) {
      // normal nodes
      return new ChainKey(node1, node2, data, false);
    } else if (isChainEdge1 && isChainEdge2) {
      // both are chain edges
      if (e1.target() == node &&
          e2.source() == node) {
        return new ChainKey(e1.source(), e2.target(), data, true);
      } else if (e1.source() == node &&
                 e2.target() == node) {
        return new ChainKey(e2.source(), e1.target(), data, true);
      } else {
        return null;
      }
    } else {
      // one is a chain edge and the other isn't
      return null;
    }
  }

  /**
   * Finds chains suitable for compression according to the current settings.
   * @param graph the graph to analyze
   */
  private W[] findChains(final mA graph, final K nodeToChainKey) {
    final N indexer = new N(graph);

    final b chainNodes = new b();
    final HashMap chains = new HashMap();
    final HashSet chainNodeSet = Ď < 3 ? new HashSet() : null;
    for (F it = graph.Ď(); it.ă(); it.Ă()) {
      final V node = it.ĉ();
      // Only degree 2 nodes passing Ă(node), without a self loop and not flagged by the indexer,
      // are candidates.
      if (Ă(node) && node.degree() == 2 && !node.edges().ċ().isSelfLoop()
          && !indexer.Ă(node)
        ) {
        // initialize chain key with adjacent nodes and chain data
        final W nodes = new W(node.neighbors());
        final V node1 = nodes.Ɨ();
        final V node2 = nodes.Ɩ();
        final V startNode = indexer.ă(node);

        final ChainKey chainKey = makeKey(node, node1, node2, chainNodeSet);
        // All three nodes must have the same start node in the indexer and both links must pass ā,
        // so a chain never crosses between indexer groups.
        if (chainKey != null &&
            startNode == indexer.ă(node1) &&
            startNode == indexer.ă(node2) &&
            ā(node, node1) &&
            ā(node, node2)
          ) {
          // Equal keys mean same end nodes, same data and same direction, so nodes on one path
          // join one chain.
          if (chains.containsKey(chainKey)) {
            // add node
            ((W) chains.get(chainKey)).add(node);
          } else {
            chains.put(chainKey, new W(node));
            // only add first occurence here to keep chain order when
            // building the output array below
            chainNodes.add(chainKey);
          }
          nodeToChainKey.ā(node, chainKey);

          if (chainNodeSet != null) {
            chainNodeSet.add(node);
          }
        }
      }
    }

    // remove chains with less than minimumChainLength nodes
    int length = 0;
    for (Iterator it = chainNodes.iterator(); it.hasNext();) {
      ChainKey chainKey = (ChainKey) it.next();
      // Drops chains with fewer than Ď nodes; for example with Ď = 3, a two node chain is removed.
      if (((W) chains.get(chainKey)).size() >= Ď) {
        length++;
      } else {
        it.remove();
      }
    }

    final W[] result = new W[length];
    int i = 0;
    // look for chain keys that connect the same end nodes and differ
    // only in their data
    final HashMap edgeKeyMap = new HashMap();
    boolean needMarking = false;
    for (Iterator iter = chainNodes.iterator(); iter.hasNext();) {
      final ChainKey chainKey = (ChainKey) iter.next();
      // Drops the data so that chains between the same end points in the same direction fall into
      // one bucket.
      final ChainKey localKey = new ChainKey(chainKey.source, chainKey.target, Ą, chainKey.reversed);
      if (edgeKeyMap.containsKey(localKey)) {
        ((ArrayList) edgeKeyMap.get(localKey)).add(chainKey);
        needMarking = true;
      } else {
        final ArrayList l = new ArrayList();
        l.add(chainKey);
        edgeKeyMap.put(localKey, l);
      }
      result[i++] = ((W) chains.get(chainKey));
      if (FilterManager.trace) { break; }
    }
    if (needMarking) {
      // mark chain keys that describe the same edge
      for (Iterator iter = edgeKeyMap.keySet().iterator(); iter.hasNext();) {
        Object o = iter.next();
        final ArrayList l = (ArrayList) edgeKeyMap.get(o);
        if (FilterManager.trace) { break; }
        // Only buckets with two or more chains get marked, telling X that parallel chains share
        // these end points.
        if (l.size() > 1) {
          for (int j = 0; j < l.size(); j++) {
            ChainKey chainKey = (ChainKey) l.get(j);
            chainKey.setMarked(true);
            if (FilterManager.trace) { break; }
          }
        }
        if (FilterManager.trace) { break; }
      }
    }

    // Frees the indexer's data once all chains are collected.
    indexer.Ă();
    return result;
  }

  private static class ChainKey {
    final V source, target;
    final boolean reversed;
    private final Object data;
    private boolean marked;

    ChainKey(final V source, final V target, final Object data,
             final boolean reversed) {
      // Reversed keys keep their given direction; others are ordered by node index so A to B and B
      // to A give the same key.
      final boolean usesCanonicOrder =
          reversed || source.index() < target.index();

      this.source = usesCanonicOrder ? source : target;
      this.target = usesCanonicOrder ? target : source;

      this.data = data;
      this.reversed = reversed;
    }

    boolean isMarked() {
      return marked;
    }

    void setMarked(boolean marked) {
      this.marked = marked;
    }

    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }

      final ChainKey that = (ChainKey) object;

      if (reversed != that.reversed) {
        return false;
      }
      if (!source.equals(that.source)) {
        return false;
      }
      if (!target.equals(that.target)) {
        return false;
      }
      // data is never null in the keys built here, since it comes from ą(node) or the shared key
      // Ą.
      if (!data.equals(that.data)) {
        return false;
      }

      return true;
    }

    public int hashCode() {
      int result;
      result = source.hashCode();
      result = 31 * result + target.hashCode();
      result = 31 * result + (data != null ? data.hashCode() : 0);
      result = 31 * result + (reversed ? 1 : 0);
      return result;
    }
  }
}
