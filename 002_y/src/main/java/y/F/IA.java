/*
 * Finds groups of nodes in a graph and returns them as a list of b objects, keeping only groups of
 * at least minDegree members. ā(graph) stores each node's starting degree, then takes each edge
 * from Ă(graph) and runs ā(graph, orig, processedEdges), which also sets two flags. If every
 * degree still matches and checkSplits passes, the whole graph becomes one b. Otherwise nodes
 * whose degree changed are linked to two temporary nodes, and collectByFlags gathers groups. After
 * each edge, processedEdges is passed back through ā, and the per-node data maps are handed back
 * at the end.
 */
package y.F;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class IA extends CA {

  /**
   * Two thresholds use this value: ā returns an empty list when graph.Ć() is below it or graph.Ċ()
   * is below it minus one, and collectByFlags drops groups smaller than it. With the default of 3,
   * for example, Ć must be at least 3 and Ċ at least 2.
   */
  private int minDegree = 3;


  public int getMinDegree() {
    return minDegree;
  }


  public void setMinDegree(int i) {
    this.minDegree = i;
  }


  List ā(y.A.E graph) {
    boolean c = Q.ć;
    List result = new ArrayList();

    if (graph.Ć() < minDegree || graph.Ċ() < minDegree - 1) {
      return result;
    }

    // remember initial degrees
    y.A.K initialDegrees = graph.ē();
    ā(graph, initialDegrees);

    y.E.a duplicates = new y.E.a(graph);
    ā(graph, duplicates);

    y.A.L orig = graph.Ă(Substructures.EDGE_DIRECTEDNESS_KEY);

    List edges = Ă(graph);
    y.E.v ptg = null;

    // ptg is built only when there are at least two edges. Each edge is then passed to it, and it
    // is closed with Ĉ() after the loop.
    if (edges.size() > 1) {
      y.A.L points = graph.Ă(Substructures.NODE_TYPE_KEY);
      ptg = new y.E.v(graph, points);
    }

    for (Iterator it = edges.iterator(); it.hasNext();) {
      Object e = it.next();
      if (c) break;
      if (ptg != null) {
        ptg.ā(e);
      }

      y.A.A_2 processedEdges = new y.A.A_2();

      boolean[] newDups = ā(graph, orig, processedEdges);
      boolean allocatedDoubles = newDups[0];
      boolean allocatedTriples = newDups[1];

      // When nothing changed, the whole graph is added as a single b and processing moves on to
      // the next edge.
      if (allDegreesMatch(graph.Ď(), initialDegrees) &&
          checkSplits(graph, newDups)) {
        result.add(new b(graph));
        if (!c) {
          ā(graph, processedEdges);
          continue;
        }
      }

      y.A.W toRemove = new y.A.W();
      y.A.V anchor = null;
      y.A.V anchor2 = null;

      for (y.A.F nIt = graph.Ď(); nIt.ă(); nIt.Ă()) {
        y.A.V node = nIt.ĉ();
        int degree = node.degree();

        if (c) break;
        // The first node whose degree changed creates two linked anchor nodes. Every such node is
        // then joined to both anchors, and toRemove keeps the anchors so that graph.ă drops them
        // after collection.
        if (degree != initialDegrees.ā(node)) {

          if (anchor == null) {
            anchor = graph.ć();
            toRemove.add(anchor);
            anchor2 = graph.ć();
            toRemove.add(anchor2);
            graph.ā(anchor, anchor2);
          }

          graph.ā(node, anchor);
          graph.ā(node, anchor2);
        }


      }

      result.addAll(
          collectByFlags(
              graph,
              orig,
              allocatedDoubles,
              allocatedTriples,
              minDegree));

      for (y.A.F nIt = toRemove.Ƙ(); nIt.ă(); nIt.Ă()) {
        graph.ă(nIt.ĉ());
        if (c) break;
      }
      ā(graph, processedEdges);
    }

    if (ptg != null) {
      ptg.Ĉ();
    }
    duplicates.Ċ();
    graph.ā(initialDegrees);

    return result;
  }


  /**
   * The iterator moves forward only after a match, so the method stops at the first node with a
   * differing degree. An empty iterator gives true.
   */
  private static boolean allDegreesMatch(y.A.F iter, y.A.L degrees) {
    boolean c = Q.ć;
    while (iter.ă()) {
      y.A.V n = iter.ĉ();
      if (c) break;
      if (degrees.ā(n) != n.degree()) {
        return false;
      }
      iter.Ă();
      if (c) break;
    }
    return true;
  }


  /**
   * If doubles were allocated, the result comes from RA.Ċ. If neither flag is set, it comes from
   * RA.Ĉ. If only triples were allocated, the result is false.
   */
  private static boolean checkSplits(y.A.E graph, boolean[] dups) {
    boolean c = Q.ć;
    boolean allocatedDoubles = dups[0];
    boolean allocatedTriples = dups[1];

    boolean test = false;
    if (allocatedDoubles) {
      test = RA.Ċ(graph);
      if (!c) {
        return test;
      }
    }
    if (!allocatedTriples) {
      test = RA.Ĉ(graph);
    }
    return test;
  }


  /**
   * Doubles use RA.ċ and no flags use RA.ą; either way, groups of at least minSize become type-3 b
   * objects and the method returns. Only when triples alone are set does it reach collectChains.
   */
  private static List collectByFlags(y.A.E graph, y.A.L orig,
                                     boolean allocatedDoubles,
                                     boolean allocatedTriples,
                                     int minSize) {
    boolean c = Q.ć;
    List list = new ArrayList();
    if (allocatedDoubles ||
        (!allocatedDoubles && !allocatedTriples)) {
      y.A.W[] doubleLinks =
          allocatedDoubles ? RA.ċ(graph) :
          RA.ą(graph);
      for (int i = 0; i < doubleLinks.length; i++) {
        y.A.W links = doubleLinks[i];
        if (c) return list;

        if (links.size() >= minSize) {
          list.add(new b((byte) 3, links));
        }
      }
      if (!c) return list;
    }

    list.addAll(collectChains(graph, orig, minSize));
    return list;
  }

  private static boolean hasZeroWeight(y.A.J inEdge, y.A.L orig) {
    return orig.ă(inEdge) == 0;
  }


  /**
   * Works in two passes. The first grows out-chains from leaves along non-zero edges, and the
   * second grows in-chains from zero-weight leaves. The sharedIndegrees set makes sure each root
   * node emits at most one group.
   */
  private static List collectChains(y.A.E graph, y.A.L orig, int minSize) {
    boolean c = Q.ć;
    List list = new ArrayList();

    y.A.W[] outQueues = new y.A.W[graph.Ć()];
    y.A.W[] inQueues = new y.A.W[graph.Ć()];

    int[] counters = new int[graph.Ć()];
    int[] inCounters = new int[graph.Ć()];

    y.A.W edgesToCheck = new y.A.W();
    y.A.W inQueue = new y.A.W();

    Set added = new HashSet();

    y.A.K target = graph.ē();

    // A degree-1 node is a seed only when its single edge is non-zero and points into it.
    for (y.A.F nIt = graph.Ď(); nIt.ă() && !c; nIt.Ă()) {
      y.A.V v = nIt.ĉ();
      int k = v.degree();
      if ((k == 1)) {
        //normal leaf
        for (y.A.X inIt = v.edges(); inIt.ă() && !c; inIt.Ă()) {

          y.A.J e1 = inIt.ċ();
          if (hasZeroWeight(e1, orig)) {
            continue; //skip (0)-edges
          }
          if (e1.target() == v) {
            edgesToCheck.add(v);
            outQueues[v.index()] = new y.A.W();
          }
        }
      }
    }

    // A parent takes in the seed and that seed's whole queue. Once it has taken in degree-1
    // children and has a single non-zero in-edge, it is queued itself. For example, a degree-3
    // node with two absorbed leaves has a counter of 2, which is 3 minus 1.
    for (; !edgesToCheck.isEmpty() && !c; ) {
      y.A.V v = edgesToCheck.ƙ();
      y.A.V neighbor = v.firstInEdge().source();
      int nIndex = neighbor.index();
      if (outQueues[nIndex] == null) {
        outQueues[nIndex] = new y.A.W();
      }
      y.A.W q1 = outQueues[nIndex];
      q1.add(v);
      q1.ā(outQueues[v.index()]);
      counters[nIndex]++;
      if (counters[nIndex] == (neighbor.degree() - 1)
          && neighbor.inDegree() == 1
          && !hasZeroWeight(neighbor.firstInEdge(), orig)) {
        edgesToCheck.ĕ(neighbor);
      }
    }

    Set sharedIndegrees = new HashSet();
    for (y.A.F nIt = graph.Ď(); nIt.ă() && !c; nIt.Ă()) {
      y.A.V node = nIt.ĉ();
      y.A.W q = outQueues[node.index()];
      if (q != null) {
        // A queue plus its root node forms the group, so the queue only needs minSize-1 entries.
        if ((q.size() + 1 >= minSize) && !sharedIndegrees.contains(node)) {
          sharedIndegrees.add(node);
          q.Ē(node);
          list.add(new b((byte) 3, q));
        }
      } else if ((node.degree() == 1)) {
        // leaf node
        y.A.J leaf = node.edges().ċ();
        // A zero-weight leaf starts an in-chain only if its neighbour holds no out-chain. target
        // stores the edge to follow from that leaf.
        if (hasZeroWeight(leaf, orig)) {
          y.A.V neighbor = leaf.opposite(node);
          if (outQueues[neighbor.index()] == null) {
            inQueue.add(node);
            inQueues[node.index()] = new y.A.W();
            added.add(node);
            target.ā(node, leaf);
          }
        }
      }
    }

    for (; !inQueue.isEmpty() && !c; ) {
      y.A.V v = inQueue.ƙ();
      y.A.V neighbor = ((y.A.J) target.Ą(v)).opposite(v);
      int nIndex = neighbor.index();
      if (inQueues[nIndex] == null) {
        inQueues[nIndex] = new y.A.W();
      }
      y.A.W q1 = inQueues[nIndex];
      q1.add(v);
      q1.ā(inQueues[v.index()]);
      inCounters[nIndex]++;
      // A neighbour whose edges are all absorbed except one continues along each zero-weight edge
      // to a node that is not yet added and has no out-chain. target records that edge for the
      // next step.
      if (inCounters[nIndex] == (neighbor.degree() - 1)) {
        boolean insert = false;
        for (y.A.X inIt = neighbor.edges(); inIt.ă() && !c; inIt.Ă()) {
          y.A.J e1 = inIt.ċ();
          y.A.V alt = e1.opposite(neighbor);
          if (!added.contains(alt)
              && outQueues[alt.index()] == null
              && hasZeroWeight(e1, orig)) {
            insert = true;
            target.ā(neighbor, e1);
          }
        }
        if (insert) {
          inQueue.ĕ(neighbor);
          added.add(neighbor);
        }
      }
    }

    for (y.A.F nIt = graph.Ď(); nIt.ă() && !c; nIt.Ă()) {
      y.A.V node = nIt.ĉ();
      y.A.W q = inQueues[node.index()];

      if (q != null &&
          (q.size() + 1 >= minSize) && !sharedIndegrees.contains(node)) {
        sharedIndegrees.add(node);
        q.Ē(node);
        list.add(new b((byte) 3, q));
      }
    }

    // target came from graph.ē() and is handed back here, just as initialDegrees is at the end of
    // ā.
    graph.ā(target);
    return list;
  }
}
