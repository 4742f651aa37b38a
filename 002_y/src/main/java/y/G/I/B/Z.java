package y.G.I.B;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A substructure made of a chain of nodes, laid out on its own by the stage {@link #Ć()}. The
 * nodes of the chain are split into groups ({@link Q}) by the group node they belong to.
 */
abstract class Z extends ProxyNodeLayout {
  /** Whether the substructure is redundant; a redundant one is not turned when it is put back. */
  boolean Ć;

  /** The first node of the chain. */
  final y.A.V Ċ;

  /** The graph the chain belongs to. */
  final y.G.mA ď;

  /** The edges that link the chain with the rest of the graph, known once the chain is built. */
  y.A.A_2 Ď;

  /** The nodes of the chain. */
  final y.A.W Č;

  /** The groups ({@link Q}) of the nodes of the chain. */
  final List ć;

  Z(final y.A.W chain, final y.G.mA graph) {
    super(chain, graph);
    this.Č = chain;
    this.ď = graph;
    // An empty chain has no first node.
    this.Ċ = chain.isEmpty() ? null : chain.Ɨ();
    this.ć = groups(chain, graph);
  }

  private static List groups(final y.A.W chain, final y.G.mA graph) {
    final y.G.S.N hierarchy = new y.G.S.N(graph);
    // Groups are keyed by the parent the hierarchy gives. LinkedHashMap keeps them in the order
    // their first member appears along the chain, and nodes within a group keep the chain order.
    final Map byParent = new LinkedHashMap();
    for (y.A.F nit = chain.Ƙ(); nit.ă(); nit.Ă()) {
      final y.A.V node = nit.ĉ();
      final Object parent = hierarchy.ă(node);
      y.A.W members = (y.A.W) byParent.get(parent);
      if (members == null) {
        members = new y.A.W();
        byParent.put(parent, members);
      }
      members.add(node);
    }
    final List result = new ArrayList(byParent.size());
    for (Iterator it = byParent.values().iterator(); it.hasNext();) {
      result.add(new Q((y.A.W) it.next()));
    }
    return result;
  }

  i createStage() {
    return Ć();
  }

  /**
   * Returns the stage that lays out the nodes of the chain.
   */
  abstract i Ć();

  public void build(final y.E.a layout) {
    ą(layout);
  }

  /**
   * Replaces the chain by its proxy node, see {@link ProxyNodeLayout#build(y.E.a)}; afterwards
   * {@link #Ď} holds the edges that link the chain with the rest of the graph.
   */
  public void ą(final y.E.a layout) {
    super.build(layout);
    // This is only set after the proxy is built; before that it is null.
    Ď = proxyEdges;
  }

  protected void placeProxy(final y.E.a layout, final y.I.O offset) {
    // A redundant substructure is neither moved nor placed. Subclasses override ā instead of
    // placeProxy so that this check always applies.
    if (!Ć) {
      ā(layout, offset);
    }
  }

  /**
   * Places the nodes of the chain after the proxy node was removed from the given center; the
   * default keeps them where they are.
   */
  protected void ā(final y.E.a layout, final y.I.O offset) {
    super.placeProxy(layout, offset);
  }
}
