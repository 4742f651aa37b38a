/*
 * Picks one port candidate that a group of edges can share at a node. It scans the node's
 * candidate set and keeps the lowest-cost entry that passes suitsAll. suitsAll checks, for every
 * edge, the port constraint and the own candidates at the end touching the node, both read from h.
 * matchesOne compares the directions and, for fixed candidates, the locations.
 */
package y.G.C.A;

import java.util.Collection;
import java.util.Iterator;

/**
 * Finds the port candidate of a node that a group of edges can share: the cheapest candidate of
 * the node's candidate set (given by the provider under {@link y.G.C_2#ā}) that suits the port
 * candidates and port constraints of every edge of the group at that node.
 */
class d {
  private final y.A.L candidateSets;

  /**
   * Creates the finder for the given router and the provider of the node candidate sets, which
   * may be null.
   */
  d(final _A router, final y.A.L candidateSets) {
    this.candidateSets = candidateSets;
  }

  /**
   * Returns the cheapest candidate of the node's set that suits all edges of the group, or null
   * if the node has no set or no candidate suits them all.
   */
  y.G.Q_2 Ă(final y.A.A_2 edges, final y.A.V node, final y.G.mA graph, final h state,
      final Object groupId) {
    // Without a provider, or without a set for this node, the search ends with null before any
    // candidate is examined.
    final y.G.C_2 set = candidateSets != null ? (y.G.C_2) candidateSets.Ą(node) : null;
    if (set == null) {
      return null;
    }
    y.G.Q_2 best = null;
    for (Iterator it = set.ā(); it.hasNext();) {
      final y.G.Q_2 candidate = ((y.G.C_2.A_2) it.next()).Ă();
      // The cost test runs first, so suitsAll is evaluated only for candidates that would beat the
      // current best. On equal cost the earlier candidate stays: with costs 3, 1, 1 the second
      // wins if it suits, and the third is not even checked.
      if ((best == null || candidate.getCost() < best.getCost()) && suitsAll(candidate, edges, node, state)) {
        best = candidate;
      }
    }
    return best;
  }

  private static boolean suitsAll(final y.G.Q_2 candidate, final y.A.A_2 edges,
      final y.A.V node, final h state) {
    for (y.A.X it = edges.ƕ(); it.ă(); it.Ă()) {
      final y.A.J edge = it.ċ();
      // For a self-loop both ends are the node, and the source end is the one checked.
      final boolean atSource = edge.source() == node;
      final y.G.w constraint = state.Ą(edge, atSource);
      // A constraint whose ਝ() returns true is not checked; otherwise the candidate must accept
      // the constraint's side.
      if (constraint != null && !constraint.ਝ() && !candidate.ā(constraint.getSide())) {
        return false;
      }
      final Collection own = state.ă(edge, atSource);
      // An edge with no own candidates, or with an empty collection, accepts any candidate at this
      // step.
      if (own != null && !own.isEmpty() && !matchesOne(candidate, own)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Whether the candidate shares a direction with one of the given candidates and, if both are
   * fixed, the location too.
   */
  private static boolean matchesOne(final y.G.Q_2 candidate, final Collection candidates) {
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      final y.G.Q_2 other = (y.G.Q_2) it.next();
      // Directions are combined with bitwise and: for example 1 and 3 share a bit and go on, while
      // 1 and 2 share none and are skipped.
      if ((candidate.getDirection() & other.getDirection()) == 0) {
        continue;
      }
      // Locations matter only when both candidates are fixed; then the values of Ă() and ą() must
      // be exactly equal, with no tolerance.
      if (!candidate.isFixed() || !other.isFixed()
          || (candidate.Ă() == other.Ă() && candidate.ą() == other.ą())) {
        return true;
      }
    }
    return false;
  }
}
