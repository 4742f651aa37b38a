package y.G.K;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.J;
import y.A.X;

/**
 * Tells whether a graph is series-parallel, so that it can be laid out without being reduced
 * first. Also holds the control flag of this package.
 */
public class V {
  /** The control flag of this package; 0 is the normal path. */
  public static int ଊ;

  /**
   * Data provider key for the comparator of each node by which its out-edges are ordered.
   */
  public static final Object ଠ = "y.G.K.V.OUT_EDGE_COMPARATOR";

  /**
   * The data of a dummy edge that stands for a path of edges: the edges at the two ends of the
   * path, whose ports the dummy edge takes over.
   */
  public static class B_2 {
    private final J sourceEnd;
    private final J targetEnd;

    /**
     * Creates the data for a dummy edge whose source end is that of <code>sourceEnd</code> and
     * whose target end is that of <code>targetEnd</code>.
     */
    public B_2(J sourceEnd, J targetEnd) {
      this.sourceEnd = sourceEnd;
      this.targetEnd = targetEnd;
    }

    /**
     * Returns the edge at the source end if <code>source</code> holds, otherwise the edge at the
     * target end.
     */
    public J ā(boolean source) {
      return source ? sourceEnd : targetEnd;
    }
  }

  /**
   * Returns whether the directed graph is two-terminal series-parallel: it has one source and one
   * sink, and merging parallel edges and replacing nodes with one in-neighbour and one
   * out-neighbour by a single edge reduces it to one edge from the source to the sink. The graph
   * is not changed.
   */
  public boolean ś(y.G.mA graph) {
    Map out = new IdentityHashMap();
    Map in = new IdentityHashMap();
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      out.put(nc.ĉ(), new HashSet());
      in.put(nc.ĉ(), new HashSet());
    }
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      if (e.source() == e.target()) {
        return false;
      }
      // parallel edges are merged at once
      ((Set) out.get(e.source())).add(e.target());
      ((Set) in.get(e.target())).add(e.source());
    }

    Object source = null;
    Object sink = null;
    for (Iterator it = out.keySet().iterator(); it.hasNext();) {
      Object v = it.next();
      if (((Set) in.get(v)).isEmpty()) {
        if (source != null) {
          return false;
        }
        source = v;
      }
      if (((Set) out.get(v)).isEmpty()) {
        if (sink != null) {
          return false;
        }
        sink = v;
      }
    }
    if (source == null || sink == null || source == sink) {
      return false;
    }

    List work = new ArrayList(out.keySet());
    while (!work.isEmpty()) {
      Object v = work.remove(work.size() - 1);
      if (v == source || v == sink || !out.containsKey(v)) {
        continue;
      }
      Set preds = (Set) in.get(v);
      Set succs = (Set) out.get(v);
      if (preds.size() != 1 || succs.size() != 1) {
        continue;
      }
      Object u = preds.iterator().next();
      Object w = succs.iterator().next();
      if (u == w) {
        return false;
      }
      // series reduction: u -> v -> w becomes u -> w, merged with an existing u -> w
      out.remove(v);
      in.remove(v);
      Set uOut = (Set) out.get(u);
      Set wIn = (Set) in.get(w);
      uOut.remove(v);
      wIn.remove(v);
      uOut.add(w);
      wIn.add(u);
      work.add(u);
      work.add(w);
    }
    return out.size() == 2 && ((Set) out.get(source)).size() == 1
        && ((Set) out.get(source)).contains(sink);
  }
}
