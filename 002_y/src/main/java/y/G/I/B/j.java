/*
 * Adds the two end nodes of a chain to a proxy node layout. After the base build it sorts each
 * proxy edge, by outer end and label, into entries for the source end (ĥ) or the target end (Ĥ),
 * and subclasses call setProxyLengths after building.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.G.mA;

/**
 * A chain of nodes between two end nodes outside the chain, replaced by a proxy node while the
 * organic layout runs. When the graph has edge labels (port group ids), the edges linking the
 * chain with its end nodes are collected per end node and label ({@link h}) when the chain is
 * built, and {@link #pendingEdges} is set so that a subclass can route them afterwards.
 */
abstract class j extends ProxyNodeLayout {
  /** The end node at the source side of the chain. */
  final y.A.V ĩ;

  /** The end node at the target side of the chain. */
  final y.A.V Ĩ;

  /** The layout settings. */
  final y.G.I.E Ħ;

  /** The entries ({@link h}) of the edges at the source end node. */
  final List ĥ = new ArrayList();

  /** The entries ({@link h}) of the edges at the target end node. */
  final List Ĥ = new ArrayList();

  j(final y.A.V source, final y.A.V target, final y.A.W chain, final mA context,
    final y.G.I.E config) {
    super(chain, context);
    this.ĩ = source;
    this.Ĩ = target;
    this.Ħ = config;
  }

  public void build(final y.E.a layout) {
    super.build(layout);
    // Cleared so that a rebuild does not keep entries from an earlier build.
    ĥ.clear();
    Ĥ.clear();
    // Without labels or proxy edges, the entry lists stay empty and pendingEdges is false.
    pendingEdges = hasLabels() && proxyEdges != null;
    if (!pendingEdges) {
      return;
    }
    final Map entries = new HashMap();
    for (y.A.X eit = proxyEdges.ƕ(); eit.ă(); eit.Ă()) {
      final y.A.J edge = eit.ċ();
      final y.A.V outer = edge.opposite(proxyNode);
      // Proxy edges to any node other than the two ends are not grouped.
      final List list = outer == ĩ ? ĥ : outer == Ĩ ? Ĥ : null;
      if (list == null) {
        continue;
      }
      final Object label = getLabel(edge, edge.source() == outer);
      // A two element list of node and label serves as the map key, since List equality and
      // hashCode compare element by element; a null label works as well.
      final List key = new ArrayList(2);
      key.add(outer);
      key.add(label);
      h entry = (h) entries.get(key);
      if (entry == null) {
        entry = new h(outer, label);
        entries.put(key, entry);
        // An entry joins its end's list only when first created, so each node and label pair
        // appears once, in the order of its first edge.
        list.add(entry);
      }
      // The chain node stored for this edge in edgeReplacements is recorded as the edge's inner
      // node.
      entry.add(edge, (y.A.V) edgeReplacements.Ą(edge));
    }
  }

  /**
   * Gives each edge between the proxy node and the rest of the graph a preferred length that
   * reaches from the proxy center past the chain: the preferred edge length of the settings plus
   * half the larger side of the proxy.
   */
  void setProxyLengths(final y.A.M lengths) {
    // Without proxy edges there is nothing to set.
    if (proxyEdges == null) {
      return;
    }
    // E.g. a proxy of 60 by 100 with edge length 80 gives every proxy edge a length of 130.
    final double extent = Math.max(context.Ē(proxyNode), context.ę(proxyNode)) * 0.5D;
    for (y.A.X eit = proxyEdges.ƕ(); eit.ă(); eit.Ă()) {
      lengths.ā(eit.ċ(), Ħ.getPreferredEdgeLength() + extent);
    }
  }
}
