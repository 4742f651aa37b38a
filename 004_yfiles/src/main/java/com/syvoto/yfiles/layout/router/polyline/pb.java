package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The path search extension of the {@link EdgeRouter} for the port candidate sets of the nodes
 * ({@link PortCandidateSet#NODE_PORT_CANDIDATE_SET_DPKEY}). An edge end without port candidates of
 * its own at a node with a set is given the candidates of the set ({@link #d}). While the edges are
 * routed, an entry of a set serves at most as many edge ends as its number of connections allows:
 * once it is used up, its candidate is closed to the edges routed later, as long as these keep
 * another candidate.
 */
class pb extends PathSearchExtension {
  // the number of edge ends that use each entry
  private final Map<PortCandidateSet.IEntry, Integer> usage = new HashMap<>();
  // the entries the path of each edge uses, at the source and at the target
  private final Map<Edge, PortCandidateSet.IEntry[]> usedEntries = new HashMap<>();

  /**
   * Gives each end of a routed edge that has no port candidates of its own, at a node with a port
   * candidate set, the candidates of that set.
   */
  static void d(LayoutGraph graph, x context, EdgeRouter router) {
    if (!context.l()) {
      return;
    }
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      if (!context.f(edge)) {
        continue;
      }
      assignSetCandidates(context, edge, true);
      assignSetCandidates(context, edge, false);
    }
  }

  private static void assignSetCandidates(x context, Edge edge, boolean source) {
    NodePortSet portSet = context.getNodePortSet(source ? edge.source() : edge.target());
    if (portSet == null) {
      return;
    }
    Collection<Object> own = context.d(edge, source);
    // An end's own candidates take precedence; an empty collection counts as having none.
    if (own != null && !own.isEmpty()) {
      return;
    }
    List<Object> candidates = new ArrayList<>();
    for (Iterator it = portSet.getPortCandidateSet().getEntriesI(); it.hasNext(); ) {
      candidates.add(((PortCandidateSet.IEntry) it.next()).getPortCandidate());
    }
    // A set with no entries leaves the end unchanged.
    if (!candidates.isEmpty()) {
      context.b(edge, candidates, source);
    }
  }

  @Override
  protected void cleanUp() {
    super.cleanUp();
    usage.clear();
    usedEntries.clear();
  }

  /**
   * Releases the entries an earlier path of the edge used, and closes the candidates of the
   * entries that are used up.
   */
  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    Edge edge = context.getCurrentEdge();
    // The entries of the edge's previous path are released before the used-up candidates are
    // closed, so this edge may take its own former entries again.
    PortCandidateSet.IEntry[] previous = usedEntries.remove(edge);
    if (previous != null) {
      release(previous[0]);
      release(previous[1]);
    }
    EdgeState state = getConfiguration().b(edge);
    if (state != null) {
      closeUsedUp(state.getCandidates(true), edge.source());
      closeUsedUp(state.getCandidates(false), edge.target());
    }
  }

  private void closeUsedUp(List<Object> candidates, Node node) {
    NodePortSet portSet = getConfiguration().b().getNodePortSet(node);
    if (portSet == null || candidates.isEmpty()) {
      return;
    }
    List<Object> open = new ArrayList<>(candidates.size());
    for (Object candidate : candidates) {
      PortCandidateSet.IEntry entry = entryOf(portSet, candidate);
      // A candidate that is not in the set always stays open. An entry with 2 connections and a
      // usage of 2 is used up.
      if (entry == null || usageOf(entry) < entry.getConnections()) {
        open.add(candidate);
      }
    }
    // an edge end keeps its candidates if all of them are used up
    if (!open.isEmpty() && open.size() < candidates.size()) {
      candidates.clear();
      candidates.addAll(open);
    }
  }

  /**
   * Counts the entries that the path uses at the source and the target of its edge.
   */
  @Override
  protected void finalizePath(Path path) {
    super.finalizePath(path);
    Edge edge = path.getEdge();
    EdgeState state = getConfiguration().b(edge);
    if (state == null) {
      return;
    }
    PortCandidateSet.IEntry sourceEntry = useEntry(state, path, edge.source(), true);
    PortCandidateSet.IEntry targetEntry = useEntry(state, path, edge.target(), false);
    // An edge is recorded only if at least one of its ends used an entry of a set.
    if (sourceEntry != null || targetEntry != null) {
      usedEntries.put(edge, new PortCandidateSet.IEntry[]{sourceEntry, targetEntry});
    }
  }

  private PortCandidateSet.IEntry useEntry(EdgeState state, Path path, Node node, boolean source) {
    NodePortSet portSet = getConfiguration().b().getNodePortSet(node);
    if (portSet == null) {
      return null;
    }
    // the open candidates are narrowed to those that fit the end of the path
    state.c(path, source);
    // Only the first remaining candidate that belongs to the set is counted, so each end uses at
    // most one entry.
    for (Object candidate : state.getCandidates(source)) {
      PortCandidateSet.IEntry entry = entryOf(portSet, candidate);
      if (entry != null) {
        usage.put(entry, Integer.valueOf(usageOf(entry) + 1));
        return entry;
      }
    }
    return null;
  }

  private void release(PortCandidateSet.IEntry entry) {
    if (entry != null) {
      // The count never drops below zero.
      usage.put(entry, Integer.valueOf(Math.max(0, usageOf(entry) - 1)));
    }
  }

  private int usageOf(PortCandidateSet.IEntry entry) {
    Integer count = usage.get(entry);
    return count != null ? count.intValue() : 0;
  }

  private static PortCandidateSet.IEntry entryOf(NodePortSet portSet, Object candidate) {
    for (Iterator it = portSet.getPortCandidateSet().getEntriesI(); it.hasNext(); ) {
      PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry) it.next();
      // The comparison is by identity; it matches because assignSetCandidates copies the set's own
      // candidate objects.
      if (entry.getPortCandidate() == candidate) {
        return entry;
      }
    }
    return null;
  }
}
