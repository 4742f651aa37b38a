/*
 * Splits the edges of a graph into two sets that do not cross, around a line of nodes. ā first
 * finds the edge that joins each pair of neighbours in the node cursor and leaves it out. It then
 * sorts the remaining edges and places them one by one: on the first side if the edge crosses
 * nothing there, else on the second side, else in the hidden list. The two side lists belong to
 * the instance and are reused on every call, but the hidden list is replaced each time.
 */
package y.G.H;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import y.A.J;
import y.A.V;
import y.A.X;

/**
 * Planarizes a graph along a given node order. The nodes are put on a line in that order, and
 * every edge that does not join two neighbours on the line is drawn on one of two sides of it: the
 * first side (drawn above the line) or the second side (drawn below it). Two edges on the same side
 * must nest or be disjoint. An edge that fits on neither side is hidden in the graph; the callers
 * restore the hidden edges themselves.
 * <p>
 * Edges with high crossing costs are placed first, so the hidden edges are preferably cheap ones.
 */
public class I {
  private final y.A.E graph;
  /**
   * Read with ā for each edge; when null, every edge costs 1, so the order falls back to span and
   * then index.
   */
  private final y.A.L crossingCosts;

  private y.A.A_2 hiddenEdges = new y.A.A_2();
  /**
   * Cleared in place on every planarization, so a list obtained from getFirstSide before a later
   * call changes along with it.
   */
  private final List firstSide = new ArrayList();
  private final List secondSide = new ArrayList();

  /**
   * Creates a planarization of the given graph; the crossing costs are read as int values from
   * the given provider (all 1 if it is <code>null</code>).
   */
  public I(y.A.E graph, y.A.L crossingCosts) {
    this.graph = graph;
    this.crossingCosts = crossingCosts;
  }

  /**
   * Planarizes the graph along the given node order. <code>order</code> holds the position of
   * each node (by node index) on the line; only the relative order of the numbers matters.
   * Edges hidden by this call are left hidden.
   */
  public void ā(y.A.W nodes, final int[] order) {
    // A new hidden list is made rather than the old one cleared, so a list returned earlier by
    // getHiddenEdges keeps the previous result.
    hiddenEdges = new y.A.A_2();
    firstSide.clear();
    secondSide.clear();

    // the edges joining two neighbours on the line are taken by the caller as up/down edges
    J[] leftEdge = new J[order.length];
    J[] rightEdge = new J[order.length];
    V prev = null;
    // Neighbours here are consecutive nodes of the cursor; the order array is not read in this
    // loop.
    for (y.A.F nc = nodes.Ƙ(); nc.ă(); nc.Ă()) {
      V node = nc.ĉ();
      if (prev != null) {
        for (X ec = node.edges(); ec.ă(); ec.Ă()) {
          if (ec.ċ().opposite(node) == prev) {
            // With parallel edges between the neighbours, the last one found wins, and only that
            // edge is left out below; the others become candidates.
            leftEdge[node.index()] = ec.ċ();
          }
        }
        for (X ec = prev.edges(); ec.ă(); ec.Ă()) {
          if (ec.ċ().opposite(prev) == node) {
            rightEdge[prev.index()] = ec.ċ();
          }
        }
      }
      prev = node;
    }

    List candidates = new ArrayList();
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J edge = ec.ċ();
      V s = edge.source();
      V t = edge.target();
      if (s != t) {
        V low = order[s.index()] < order[t.index()] ? s : t;
        V high = edge.opposite(low);
        // An edge is dropped only if it was recorded from both of its ends, so a self-loop (s ==
        // t) always stays a candidate.
        if (leftEdge[high.index()] == edge && rightEdge[low.index()] == edge) {
          continue;
        }
      }
      candidates.add(edge);
    }

    J[] edges = (J[]) candidates.toArray(new J[candidates.size()]);
    // expensive edges first, then short ones, then by index for a stable result
    Arrays.sort(edges, new Comparator() {
      public int compare(Object o1, Object o2) {
        J e1 = (J) o1;
        J e2 = (J) o2;
        int c1 = crossingCosts != null ? crossingCosts.ā(e1) : 1;
        int c2 = crossingCosts != null ? crossingCosts.ā(e2) : 1;
        if (c1 != c2) {
          // Higher cost sorts first: costs 5 and 2 give -1, so the cost-5 edge is placed earlier.
          return c1 > c2 ? -1 : 1;
        }
        // Among equal costs the shorter span comes first, so short edges take their side before
        // the long ones that would enclose them.
        int l1 = span(e1, order);
        int l2 = span(e2, order);
        if (l1 != l2) {
          return l1 < l2 ? -1 : 1;
        }
        return e1.index() - e2.index();
      }
    });

    for (int i = 0; i < edges.length; i++) {
      J edge = edges[i];
      // The first side is always tried first, so the second side only gets edges that cross
      // something on the first.
      if (fits(edge, firstSide, order)) {
        firstSide.add(edge);
      } else if (fits(edge, secondSide, order)) {
        secondSide.add(edge);
      } else {
        hiddenEdges.add(edge);
      }
    }
    // Edges are hidden only after every edge has been placed, so the graph does not change while
    // the sides are filled.
    for (X ec = hiddenEdges.ƕ(); ec.ă(); ec.Ă()) {
      graph.ĉ(ec.ċ());
    }
  }

  private static int span(J edge, int[] order) {
    // The distance between the endpoints' positions on the line; positions 2 and 7 give 5.
    return Math.abs(order[edge.source().index()] - order[edge.target().index()]);
  }

  /**
   * Whether the edge crosses none of the edges already placed on the given side.
   */
  private static boolean fits(J edge, List side, int[] order) {
    int a = order[edge.source().index()];
    int b = order[edge.target().index()];
    int lo = Math.min(a, b);
    int hi = Math.max(a, b);
    for (int i = 0; i < side.size(); i++) {
      J other = (J) side.get(i);
      int c = order[other.source().index()];
      int d = order[other.target().index()];
      int lo2 = Math.min(c, d);
      int hi2 = Math.max(c, d);
      // Two edges cross only when their intervals interleave strictly: [1,4] and [2,6] cross
      // (1<2<4<6), but [1,4] and [4,6] share an endpoint and do not, and neither do the nested
      // [1,6] and [2,4].
      if ((lo < lo2 && lo2 < hi && hi < hi2) || (lo2 < lo && lo < hi2 && hi2 < hi)) {
        return false;
      }
    }
    return true;
  }

  /** Returns the edges hidden by the last planarization. */
  public y.A.A_2 getHiddenEdges() {
    return hiddenEdges;
  }

  /** Returns the edges placed on the first side of the node line. */
  public List getFirstSide() {
    return firstSide;
  }

  /** Returns the edges placed on the second side of the node line. */
  public List getSecondSide() {
    return secondSide;
  }
}
