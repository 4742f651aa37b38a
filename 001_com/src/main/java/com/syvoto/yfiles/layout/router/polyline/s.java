package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Finds one port candidate that all edges of an entrance group can share at their common node.
 */
class s {
  private final EdgeRouter router;
  private final IDataProvider candidateSets;

  /**
   * Creates a finder for the router.
   *
   * @param router the edge router
   * @param candidateSets the provider of the {@link PortCandidateSet} of each node, may be
   *                      <code>null</code>
   */
  s(final EdgeRouter router, final IDataProvider candidateSets) {
    this.router = router;
    this.candidateSets = candidateSets;
  }

  /**
   * Returns the cheapest port candidate that every edge of the group allows at the node, or
   * <code>null</code> if there is none or no edge restricts its port at the node.
   * <p>
   * An edge allows the candidates given for it at the end that carries the group key at the node;
   * an edge without candidates of its own allows the candidates of the node's
   * {@link PortCandidateSet} that can host all edges of the group. Only edges the router routes
   * are considered.
   *
   * @param edges the edges of the group
   * @param node the node the edges share
   * @param graph the graph
   * @param layout the routing state
   * @param key the group key of the edges at the node
   */
  PortCandidate b(final EdgeList edges, final Node node, final LayoutGraph graph, final x layout, final Object key) {
    // Computed once for the whole group. Each set entry must host every edge; an entry with 3
    // connections is skipped for a group of 4 edges.
    final List<Object> setCandidates = getSetCandidates(node, edges.size());
    List<Object> common = null;
    for (IEdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next()) {
      final Edge edge = cursor.edge();
      // Edges the router does not route neither narrow the result nor end the search.
      if (!layout.f(edge)) {
        continue;
      }
      // atSource is passed on as the invert flag that picks which end's candidates are read. It is
      // true only if the edge starts at the node and the group id read with invert true equals the
      // key.
      final boolean atSource = edge.source() == node && key.equals(layout.f(edge, true));
      Collection<Object> allowed = layout.d(edge, atSource);
      // An empty list of its own counts as no restriction, so the edge falls back to the node's
      // set.
      if (allowed == null || allowed.isEmpty()) {
        allowed = setCandidates;
      }
      // With no own candidates and no node set, the edge does not narrow the intersection.
      if (allowed == null) {
        continue;
      }
      if (common == null) {
        common = new ArrayList<Object>(allowed);
      } else {
        // The intersection uses the candidates' equals and keeps the order of the first
        // restricting edge.
        common.retainAll(allowed);
      }
      // Once no candidate is shared, later edges cannot bring one back.
      if (common.isEmpty()) {
        return null;
      }
    }
    // Null here means no edge restricted its port at the node.
    if (common == null) {
      return null;
    }
    PortCandidate best = null;
    for (Object o : common) {
      final PortCandidate candidate = (PortCandidate) o;
      // Strict less-than, so on equal cost the earliest candidate in the intersection wins.
      if (best == null || candidate.getCost() < best.getCost()) {
        best = candidate;
      }
    }
    return best;
  }

  /**
   * Returns the candidates of the node's candidate set that can host the given number of edges,
   * or <code>null</code> if the node has no candidate set.
   */
  private List<Object> getSetCandidates(final Node node, final int edgeCount) {
    final Object set = candidateSets != null ? candidateSets.get(node) : null;
    // A value that is not a PortCandidateSet is treated like no set at all.
    if (!(set instanceof PortCandidateSet)) {
      return null;
    }
    final List<Object> result = new ArrayList<Object>();
    for (Iterator it = ((PortCandidateSet) set).getEntriesI(); it.hasNext(); ) {
      final PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry) it.next();
      if (entry.getConnections() >= edgeCount) {
        result.add(entry.getPortCandidate());
      }
    }
    return result;
  }
}
