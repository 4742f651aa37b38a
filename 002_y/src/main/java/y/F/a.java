package y.F;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.L;
import y.A.V;

/**
 * Finds the k shortest paths between two nodes: simple paths (no node twice) along the edge
 * directions, ordered by their total weight, cheapest first. Each path is an edge list
 * ({@link A_2}); edge weights must not be negative.
 */
class a {
  /**
   * Returns the at most <code>k</code> shortest paths from <code>source</code> to
   * <code>target</code> as a list of edge lists, cheapest first; empty if the target cannot be
   * reached or equals the source.
   */
  y.A.b Ă(final E graph, final L weights, final V source, final V target, final int k) {
    final y.A.b result = new y.A.b();
    // A path from a node to itself would hold no edge, so none is reported.
    if (k <= 0 || source == target) {
      return result;
    }
    final int n = graph.Ĝ();
    // The first search blocks no node and no edge, so it finds the overall shortest path.
    final A_2 first = shortest(graph, weights, source, target, new boolean[n], new java.util.HashSet());
    if (first == null) {
      return result;
    }
    final List found = new ArrayList();
    found.add(first.Ƒ());
    final PriorityQueue candidates = new PriorityQueue(11, (p, q) ->
        Double.compare(((Candidate) p).cost, ((Candidate) q).cost));
    // Holds every path ever found or queued, so that the same edge sequence is never queued twice.
    final List known = new ArrayList();
    known.add(first.Ƒ());
    while (found.size() < k) {
      final J[] previous = (J[]) found.get(found.size() - 1);
      for (int i = 0; i < previous.length; i++) {
        // The spur node is the i-th node of the previous path: the source for i = 0, otherwise the
        // target of edge i - 1.
        final V spur = i == 0 ? source : previous[i - 1].target();
        final java.util.Set blockedEdges = new java.util.HashSet();
        for (int p = 0; p < found.size(); p++) {
          final J[] path = (J[]) found.get(p);
          // Every found path that starts with the same i edges loses its next edge, so the new
          // spur path must branch off differently.
          if (path.length > i && samePrefix(path, previous, i)) {
            blockedEdges.add(path[i]);
          }
        }
        // The nodes of the shared beginning may not be visited again, so the paths stay simple.
        final boolean[] blockedNodes = new boolean[n];
        // Only the nodes before the spur node are blocked; the spur node itself must stay
        // reachable as the start of the search.
        for (int r = 0; r < i; r++) {
          blockedNodes[previous[r].source().index()] = true;
        }
        final A_2 spurPath = shortest(graph, weights, spur, target, blockedNodes, blockedEdges);
        if (spurPath != null) {
          final J[] tail = spurPath.Ƒ();
          // The candidate is the first i edges of the previous path followed by the spur path;
          // e.g. i = 2 and a spur path of 3 edges give 5 edges.
          final J[] total = new J[i + tail.length];
          System.arraycopy(previous, 0, total, 0, i);
          System.arraycopy(tail, 0, total, i, tail.length);
          if (!contains(known, total)) {
            known.add(total);
            candidates.add(new Candidate(total, cost(total, weights)));
          }
        }
      }
      // No candidate left means fewer than k simple paths exist, and the result holds those found.
      if (candidates.isEmpty()) {
        break;
      }
      // Candidates of equal cost come out in no fixed order.
      found.add(((Candidate) candidates.poll()).edges);
    }
    for (int p = 0; p < found.size(); p++) {
      final J[] path = (J[]) found.get(p);
      final A_2 list = new A_2();
      for (int e = 0; e < path.length; e++) {
        list.add(path[e]);
      }
      result.add(list);
    }
    return result;
  }

  /** Returns a cursor over the paths {@link #Ă(E, L, V, V, int)} finds, cheapest first. */
  y.A.I ā(final E graph, final L weights, final V source, final V target, final int k) {
    return Ă(graph, weights, source, target, k).Ɔ();
  }

  private static final class Candidate {
    final J[] edges;
    final double cost;

    Candidate(final J[] edges, final double cost) {
      this.edges = edges;
      this.cost = cost;
    }
  }

  private static boolean samePrefix(final J[] a, final J[] b, final int length) {
    for (int i = 0; i < length; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }

  private static boolean contains(final List paths, final J[] path) {
    for (int p = 0; p < paths.size(); p++) {
      final J[] other = (J[]) paths.get(p);
      if (other.length == path.length && samePrefix(other, path, path.length)) {
        return true;
      }
    }
    return false;
  }

  private static double cost(final J[] path, final L weights) {
    double sum = 0;
    for (int i = 0; i < path.length; i++) {
      // The weights are read without a null check here and in the search, so a provider is
      // required.
      sum += weights.ă(path[i]);
    }
    return sum;
  }

  /**
   * Dijkstra's algorithm along the edge directions, avoiding the blocked nodes and edges; returns
   * the edges of a shortest path, or null if the target cannot be reached.
   */
  private static A_2 shortest(final E graph, final L weights, final V source, final V target,
                              final boolean[] blockedNodes, final java.util.Set blockedEdges) {
    final int n = graph.Ĝ();
    final double[] dist = new double[n];
    final J[] via = new J[n];
    final boolean[] done = new boolean[n];
    java.util.Arrays.fill(dist, Double.POSITIVE_INFINITY);
    dist[source.index()] = 0;
    final PriorityQueue queue = new PriorityQueue(11, (p, q) ->
        Double.compare(((double[]) p)[0], ((double[]) q)[0]));
    // Queue entries are {distance, node index}; a node may be queued several times, and only its
    // first removal counts.
    queue.add(new double[] {0, source.index()});
    final V[] nodes = graph.ğ();
    while (!queue.isEmpty()) {
      final int u = (int) ((double[]) queue.poll())[1];
      if (done[u]) {
        continue;
      }
      done[u] = true;
      // With weights that are not negative, the distance of a node is final once it is taken, so
      // the search can end at the target.
      if (u == target.index()) {
        break;
      }
      for (y.A.X it = nodes[u].outEdges(); it.ă(); it.Ă()) {
        final J edge = it.ċ();
        final int v = edge.target().index();
        // A finished node already has its final distance and needs no update.
        if (blockedNodes[v] || blockedEdges.contains(edge) || done[v]) {
          continue;
        }
        final double d = dist[u] + weights.ă(edge);
        if (d < dist[v]) {
          dist[v] = d;
          via[v] = edge;
          queue.add(new double[] {d, v});
        }
      }
    }
    if (!done[target.index()]) {
      return null;
    }
    final A_2 path = new A_2();
    // Walks back along the via edges from the target; the edges are inserted at the front so the
    // path runs from source to target.
    for (V v = target; v != source; v = via[v.index()].source()) {
      path.add(0, via[v.index()]);
    }
    return path;
  }
}
