/*
 * Works in phases that the caller drives. ċ() adds representative edges and removes the edges they
 * stand for. ć() must come after it for the representatives to be grouped: it groups the edges now
 * in the graph by cluster. ą() and ā() hide those groups, Ć() and Ă() put them back, and Ċ()
 * undoes the representatives. Two maps hold the state: the groups, rebuilt by each ć(), and each
 * representative with the edge it replaced, emptied by Ċ(). Edges that still cross a border are in
 * no group, so hiding and restoring leave them alone.
 */
package y.G.G.A.B;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import y.A.J;
import y.G.G.A.A.B_2;
import y.G.G.A.A.O;

/**
 * Keeps the edges of a graph per cluster of its cluster tree ({@link O}), so that the edges of a
 * cluster can be taken out of the graph and put back together. An edge belongs to the cluster
 * that directly holds its end nodes; an edge whose end nodes lie in different clusters is first
 * replaced by a representative edge between the ancestors of its end nodes that lie directly in
 * the same cluster.
 */
class E {
  private final y.A.E graph;
  private final O info;
  // cluster item -> the edges between the items directly in it
  private final Map clusterEdges = new HashMap();
  // representative edge -> the edge it replaces
  private final Map originalEdges = new HashMap();

  E(final y.A.E graph, final O info) {
    this.graph = graph;
    this.info = info;
  }

  /**
   * Replaces each edge whose end nodes lie in different clusters by a representative edge between
   * their ancestors that lie directly in the same cluster, and takes the edge out of the graph.
   */
  void ċ() {
    // Loops over an array taken before the loop, so the representatives added inside it are not
    // visited again.
    final J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      final J edge = edges[i];
      final B_2 source = info.ā(edge.source());
      final B_2 target = info.ā(edge.target());
      if (source.getParent() == target.getParent()) {
        continue;
      }
      final B_2 ancestor = lowestCommonAncestor(source, target);
      // Example: edge a→b with a in cluster C1, b in C2, and both clusters under the root. The
      // ancestor is the root, and the representative joins the nodes of C1 and C2. When the
      // ancestor is one of the ends, the edge stays as it is and keeps crossing.
      if (ancestor == null || ancestor == source || ancestor == target) {
        // an edge between a cluster and a node inside it has no representative
        continue;
      }
      final B_2 sourceAncestor = childOnPath(ancestor, source);
      final B_2 targetAncestor = childOnPath(ancestor, target);
      // Keeps the direction from source to target. Parallel edges between the same two clusters
      // each get their own representative.
      final J representative = graph.ā(sourceAncestor.ċ(), targetAncestor.ċ());
      originalEdges.put(representative, edge);
      graph.ĉ(edge);
    }
  }

  /**
   * Assigns each edge of the graph to the cluster that directly holds its end nodes.
   */
  void ć() {
    // Cleared first, so each call rebuilds the groups from the graph as it is now.
    clusterEdges.clear();
    for (y.A.X edges = graph.ą(); edges.ă(); edges.Ă()) {
      final J edge = edges.ċ();
      final B_2 cluster = info.ā(edge.source()).getParent();
      if (cluster != info.ā(edge.target()).getParent()) {
        // the edge crosses a cluster border and stays in the graph
        continue;
      }
      y.A.A_2 list = (y.A.A_2) clusterEdges.get(cluster);
      if (list == null) {
        list = new y.A.A_2();
        clusterEdges.put(cluster, list);
      }
      // Each group keeps the graph's edge order.
      list.ĕ(edge);
    }
  }

  /**
   * Takes the edges of all clusters out of the graph.
   */
  void ą() {
    // Iterates a HashMap, so the order of the clusters is unspecified.
    for (Iterator it = clusterEdges.keySet().iterator(); it.hasNext();) {
      ā((B_2) it.next());
    }
  }

  /**
   * Puts the edges of the cluster back into the graph.
   */
  void Ă(final B_2 cluster) {
    final y.A.A_2 list = (y.A.A_2) clusterEdges.get(cluster);
    // A cluster without a group is ignored.
    if (list != null) {
      for (y.A.X edges = list.ƕ(); edges.ă(); edges.Ă()) {
        graph.ā(edges.ċ());
      }
    }
  }

  /**
   * Takes the edges of the cluster out of the graph.
   */
  void ā(final B_2 cluster) {
    final y.A.A_2 list = (y.A.A_2) clusterEdges.get(cluster);
    if (list != null) {
      for (y.A.X edges = list.ƕ(); edges.ă(); edges.Ă()) {
        graph.ĉ(edges.ċ());
      }
    }
  }

  /**
   * Puts the edges of all clusters back into the graph.
   */
  void Ć() {
    for (Iterator it = clusterEdges.keySet().iterator(); it.hasNext();) {
      Ă((B_2) it.next());
    }
  }

  /**
   * Removes the representative edges and puts the edges they replace back into the graph.
   */
  void Ċ() {
    for (Iterator it = originalEdges.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      // The representative is removed before its original edge is put back. The map is cleared
      // afterwards, so a second call does nothing.
      graph.Ĉ((J) entry.getKey());
      graph.ā((J) entry.getValue());
    }
    originalEdges.clear();
  }

  /**
   * Releases the edge lists of the clusters.
   */
  void Č() {
    // Only the groups are dropped. Representatives that are still pending are undone only by Ċ().
    clusterEdges.clear();
  }

  private static B_2 lowestCommonAncestor(final B_2 first, final B_2 second) {
    final Set ancestors = new HashSet();
    // Collects first's chain, first itself included, up to the root. Walking second's chain
    // upward, the first item found is the lowest shared one, and it may be one of the two items
    // themselves.
    for (B_2 item = first; item != null; item = item.getParent()) {
      ancestors.add(item);
    }
    for (B_2 item = second; item != null; item = item.getParent()) {
      if (ancestors.contains(item)) {
        return item;
      }
    }
    return null;
  }

  private static B_2 childOnPath(final B_2 ancestor, final B_2 item) {
    B_2 current = item;
    // Precondition: the ancestor lies strictly above item. Otherwise the walk would run past the
    // root. ċ() meets this by skipping cases where the common ancestor is one of the ends.
    while (current.getParent() != ancestor) {
      current = current.getParent();
    }
    return current;
  }
}
