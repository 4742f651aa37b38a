/*
 * Assigns the per-edge ArrayLists of S_2 objects kept in the map ŕ to the edges of a router's
 * graph. ā gathers every non-empty list into Ť, takes a label model from the first labelled edge,
 * and then passes itself to the router. reroute goes through a list of unrouted edges instead. For
 * each such edge it drops tagged edges from the RoutingHelper chain when the edge is processed,
 * then spreads its list over the chain's pieces by placement along the edge. SegmentComparator
 * orders S_2 objects head, middle, tail.
 */
package y.G.G.A.B;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import y.A.X;
import y.G.J_2;
import y.G.S_2;
import y.G.mA;

public class RouteAssigner extends y.G.G.D.R {

  /**
   * ŕ maps edges to ArrayLists of S_2; both methods read it, and distributeEdges writes lists for
   * chain pieces.
   */
  public RouteAssigner(final y.A.M map) {
    ŕ = map;
  }

  public void ā(final y.G.H.F router, final y.A.L allSRs, final int bottomSR) {
    final int flag = RoutingHelper.flag;
    Ř = router;
    ő = bottomSR;
    Œ = (mA) router.getGraph();
    ť = Œ.ē();
    Ś = null;
    Œ.ā(ś, ť);

    for (final X nodes = Œ.ą(); nodes.ă(); ) {
      final y.A.J edge = nodes.ċ();
      final ArrayList rs = (ArrayList) ŕ.Ą(edge);
      if (flag != 0) {
        return;
      }
      if (rs != null && rs.size() > 0) {
        Ť.addAll(rs);

        // Ś is taken once, from the first label of the first edge with a non-empty list and
        // labels; later edges leave it unchanged.
        if (Ś == null) {
          final J_2[] labels = Œ.Ĉ((Object) edge);
          if (labels != null && labels.length > 0) {
            Ś = labels[0].getLabelModel();
          }
        }
      }
      nodes.Ă();
      if (flag != 0) {
        break;
      }
    }
    router.Ă(this);
    Ŕ = Ī();
  }

  /**
   * 重新布线
   */
  public void reroute(final RoutingHelper RH,
      final y.G.H.F router, final y.A.L allSRs, final y.A.A_2 unroutedEdges) {
    final int flag = RoutingHelper.flag;

    Ř = router;
    Œ = (mA) router.getGraph();
    // A ť kept from an earlier call goes to Œ.ā before a new one replaces it.
    if (ť != null) {
      Œ.ā(ť);
    }

    ť = Œ.ē();
    Ś = null;
    Œ.ā(ś, ť);

    for (final X edges = unroutedEdges.ƕ(); edges.ă(); ) {
      final y.A.J edge = edges.ċ();

      final ArrayList rs = (ArrayList) ŕ.Ą(edge);
      if (flag != 0) {
        return;
      }

      if (rs != null && !rs.isEmpty()) {
        final y.A.A_2 chain = RH.getChain(edge);
        if (chain != null) {
          // Tagged edges are removed from the chain only when the edge is processed, and before
          // its list is split over the remaining pieces.
          if (RH.isProcessed(edge)) {
            removeTagged(chain, RH);
          }
          distributeEdges(edge, chain.Ƒ());
        }

        if (Ś == null) {
          final J_2[] labels = Œ.Ĉ((Object) edge);
          if (labels != null && labels.length > 0) {
            Ś = labels[0].getLabelModel();
          }
        }
      }
      edges.Ă();
      if (flag != 0) {
        break;
      }
    }
    router.Ă(this);
  }

  /**
   * 移除链中已标记的边
   */
  private void removeTagged(final y.A.A_2 inEdges, final RoutingHelper RH) {
    final int flag = RoutingHelper.flag;

    for (final X edges = inEdges.ƕ(); edges.ă(); ) {
      if (RH.isTagged(edges.ċ())) {
        inEdges.Ă(edges);
      }

      edges.Ă();
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * 将a边的残留线段分配到左右两边
   */
  private void distributeEdges(final y.A.J a, final y.A.J[] sides) {
    final int flag = RoutingHelper.flag;
    final ArrayList sSRs = (ArrayList) ŕ.Ą(a);

    if (sSRs == null || sSRs.isEmpty()
        || sides.length == 0) {
      return;
    }

    // With flag 0, a single piece takes the whole list unsplit.
    if (sides.length == 1) {
      // 单线
      ŕ.ā(sides[0], sSRs);
      if (flag == 0) {
        return;
      }
    }

    final ArrayList headSRs = new ArrayList();
    final ArrayList midSRs = new ArrayList();
    final ArrayList tailSRs = new ArrayList();

    final Iterator sIt = sSRs.iterator();
    // Each S_2 is sorted by placement: 1 to head, 2 to tail, any other value to middle. Every item
    // continues the loop, so the code after the if runs only once the iterator is exhausted, with
    // key set to sides.length.
    while (true) {
      int key;
      int expected;
      if (sIt.hasNext()) {
        final S_2 sRS = (S_2) sIt.next();
        final byte order = sRS.getDescriptor().getPlacementAlongEdge();
        key = order;
        expected = 1;
        if (flag == 0) {
          if (order == 1) {
            headSRs.add(sRS);
          } else if (order == 2) {
            tailSRs.add(sRS);
          } else {
            midSRs.add(sRS);
          }
          continue;
        }
      } else {
        key = sides.length;
        expected = 2;
      }

      // With exactly two pieces, head goes to the first and middle plus tail to the second.
      if (key == expected) {
        // head to the first side
        ŕ.ā(sides[0], headSRs);

        // middle and tail to the second side
        midSRs.addAll(tailSRs);
        ŕ.ā(sides[1], midSRs);

        if (flag == 0) {
          return;
        }
      }

      final y.A.J a1 = sides[0];
      final y.A.J a2 = sides[sides.length - 1];
      // For other counts, head goes to the first piece, tail to the last and middle to index
      // (length + 1) / 2 - 1; with 3 pieces that is index 1, with 5 it is index 2.
      final y.A.J a3 = sides[((sides.length + 1) / 2) - 1];

      ŕ.ā(a1, headSRs);
      ŕ.ā(a2, tailSRs);
      ŕ.ā(a3, midSRs);
      return;
    }
  }

  /**
   * 边界线段顺序的比较器
   */
  static class SegmentComparator implements Comparator {
    /**
     * compare ranks placement 1 as ORDER_FIRST, 2 as ORDER_LAST and any other value as
     * ORDER_MIDDLE, so placements [2, 0, 1] sort as [1, 0, 2].
     */
    private static final int ORDER_FIRST = 0;
    private static final int ORDER_MIDDLE = 1;
    private static final int ORDER_LAST = 2;

    public int compare(final Object o1, final Object o2) {
      final S_2 sr1 = (S_2) o1;
      final S_2 sr2 = (S_2) o2;

      final byte order1 = sr1.getDescriptor().getPlacementAlongEdge();
      final byte order2 = sr2.getDescriptor().getPlacementAlongEdge();
      final int oo1 = rank(order1);
      final int oo2 = rank(order2);
      if (oo1 < oo2) {
        return -1;
      } else if (oo1 > oo2) {
        return 1;
      }
      return 0;
    }

    private int rank(final int node) {
      if (node == 1) {
        return ORDER_FIRST;
      } else if (node == 2) {
        return ORDER_LAST;
      }
      return ORDER_MIDDLE;
    }
  }
}
