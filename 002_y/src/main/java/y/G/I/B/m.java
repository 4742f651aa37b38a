package y.G.I.B;

import java.util.ArrayList;
import java.util.List;

import y.A.K;
import y.A.L;
import y.A.V;
import y.G.I.E;
import y.G.mA;
import y.G.y_2;

/**
 * Base of the filters that find substructures of one kind, replace each by a proxy node while the
 * organic layout runs, and put them back afterwards. A subclass builds the substructures in
 * {@link #Ă(mA)}; this class applies, updates and restores them.
 */
abstract class m {
  /** Shared data of all nodes when nodes are not split by their type. */
  static final Object Ą = new Object();

  /** The layout settings. */
  final E ċ;

  /** Node map shared by all filters; proxy nodes created by a filter are recorded in it. */
  private final K membership;

  /** The least number of nodes of a substructure; set by the subclass. */
  int Ď;

  /** Node types of the graph being filtered, or null if it has none. */
  L ć;

  /** The substructures built by the last {@link #ā(mA)}. */
  List Č = new ArrayList();

  /** Hides the nodes replaced by proxies. */
  private y.E.a hider;

  /** Movable state of the nodes, or null if all nodes may move. */
  private L movable;

  m(final E dataHolder, final K membership) {
    this.ċ = dataHolder;
    this.membership = membership;
  }

  /**
   * Finds the substructures of the given graph and replaces each by its proxy node.
   */
  public void ā(final mA graph) {
    hider = new y.E.a(graph);
    // Without this map, every node may move.
    movable = graph.Ă(FilterManager.MOVABLE_ELEMENTS_DPKEY);
    ć = graph.Ă(y_2.Ą);
    Č = Ă(graph);
    for (int i = 0; i < Č.size(); i++) {
      final ProxyNodeLayout substructure = (ProxyNodeLayout) Č.get(i);
      substructure.build(hider);
      // A substructure that made no proxy node is not recorded.
      if (membership != null && substructure.proxyNode != null) {
        membership.ā(substructure.proxyNode, substructure);
      }
    }
  }

  /**
   * Builds the substructures of the given graph.
   */
  abstract List Ă(mA graph);

  /**
   * Returns whether the given node may be taken into a substructure, i.e. whether it may move.
   */
  protected boolean Ă(final V node) {
    return movable == null || movable.Ă(node);
  }

  /**
   * Returns whether the two given nodes may lie in one substructure, i.e. whether their data
   * (see {@link #ą(V)}) is equal.
   */
  protected boolean ā(final V node1, final V node2) {
    // Two nodes without a type both map to the shared object and match; a typed node never matches
    // an untyped one.
    return ą(node1).equals(ą(node2));
  }

  /**
   * Returns the data that separates the substructures of the given node: its type, or the shared
   * object {@link #Ą} if it has none.
   */
  protected Object ą(final V node) {
    final Object type = ć == null ? null : ć.Ą(node);
    return type == null ? Ą : type;
  }

  /**
   * Lets the substructures prepare for the removal of overlaps.
   */
  public void Ą() {
    // This runs in reverse of the build order, like finish.
    for (int i = Č.size() - 1; i >= 0; i--) {
      ((ProxyNodeLayout) Č.get(i)).prepare(hider);
    }
  }

  /**
   * Lets the substructures update after the layout given as node map changed the graph.
   */
  public void ā(final K layout) {
    for (int i = Č.size() - 1; i >= 0; i--) {
      ((ProxyNodeLayout) Č.get(i)).end(hider);
    }
  }

  /**
   * Lets the substructures begin their restoration.
   */
  public void ā() {
    // This runs in build order.
    for (int i = 0; i < Č.size(); i++) {
      ((ProxyNodeLayout) Č.get(i)).begin(hider);
    }
  }

  /**
   * First part of the restoration, run on the filters in creation order: the proxy nodes are no
   * longer members.
   */
  public void Ă() {
    if (membership == null) {
      return;
    }
    for (int i = 0; i < Č.size(); i++) {
      final ProxyNodeLayout substructure = (ProxyNodeLayout) Č.get(i);
      if (substructure.proxyNode != null) {
        // The cast selects the overload that takes an Object.
        membership.ā(substructure.proxyNode, (Object) null);
      }
    }
  }

  /**
   * Reverts the structural changes: the substructures are put back in reverse order, and
   * anything still hidden is shown again.
   */
  public void ă() {
    // Substructures are undone in reverse of their build order, so each one is put back onto the
    // graph as it was when it was built.
    for (int i = Č.size() - 1; i >= 0; i--) {
      ((ProxyNodeLayout) Č.get(i)).finish(hider);
    }
    // This is null if ā(mA) never ran.
    if (hider != null) {
      hider.Ċ();
    }
    // A fresh list means a second call finds nothing to undo.
    Č = new ArrayList();
  }
}
