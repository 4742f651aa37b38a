package y.G.Q;

import java.util.Comparator;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.W;
import y.E.v;
import y.F.KA;
import y.F.y_2;
import y.G.Q.A.BA;
import y.G.Q.A.t;
import y.G.Q.A.wA;
import y.G.mA;

public class X implements I, wA {
  /**
   * Tolerance below which a priority reduced by the cycle-breaking loop counts as zero, so
   * rounding in the repeated subtractions does not keep an edge alive.
   */
  private static final double EPSILON = 0.001d;

  /**
   * Long.MAX_VALUE leaves the layer assignment effectively unbounded in time until a limit is set.
   */
  private long maxDuration = Long.MAX_VALUE;
  protected L priority;
  protected Object key;
  private boolean flag;

  public X() {
    this(null);
  }

  public X(Object key) {
    this.key = key;
  }

  public boolean isFlag() {
    return flag;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public long getMaxDuration() {
    return maxDuration;
  }

  public void Ċ(long maxDuration) {
    // Zero is accepted; only negative limits are rejected.
    if (maxDuration < 0) {
      throw new IllegalArgumentException("Maximum duration must be non-negative: " +
                                         maxDuration);
    }
    this.maxDuration = maxDuration;
  }

  /**
   *  Assigns the layers, using the priority dataprovider registered at the
   *  graph under the key if a key is set.
   */
  public int ā(mA graph, K layerIndex, A_2 removedEdges) {
    // Without a key the priority provider is null, so the overload that uses it must cope with
    // null priorities.
    return key != null ?
        ā(graph, layerIndex, removedEdges, graph.Ă(key)) :
        ā(graph, layerIndex, removedEdges, null);
  }
  /**
   * Assigns the layers using the given priority dataprovider.
   * The nodes are processed in groups of equal value in a temporary node map,
   * cycles are broken for each group and the layers are placed.
   * @return the highest result of the layer placement over all groups
   */
  public int ā(mA graph, K layerIndex,
      A_2 removedEdges, L priority) {
    // set the priority dataprovider
    this.priority = priority;

    // The flag decides whether cycles are broken on a copy with merged parallel edges and hidden
    // self loops, or by the plain removal of the other overload.
    boolean useFlags = isFlag();
    M horizontalFlags = null;
    K verticalFlags = null;
    if (useFlags) {
      verticalFlags = graph.ē();
      horizontalFlags = graph.ġ();
    }

    K tLevel = graph.ē();
    int maxLayer = 0;
    // The return value is used as the number of groups; each group i is the set of nodes whose
    // value in tLevel equals i.
    int layer = y.F.U.Ą(graph, tLevel);
    v nodeIt = new v(graph, tLevel);
    for (int i = 0; i < layer; i++) {
      // Restricts the graph to group i, so cycle breaking and layering run on one group at a time.
      nodeIt.ā(new Integer(i));
      breakCycles(graph, removedEdges, verticalFlags, horizontalFlags);
      maxLayer = Math.max(maxLayer, ą(graph, layerIndex));
    }
    // Restores every node hidden by the group iteration before the temporary map is released.
    nodeIt.Ĉ();
    graph.ā(tLevel);
    if (useFlags) {
      // erase flags
      graph.ā(horizontalFlags);
      graph.ā(verticalFlags);
    }
    return maxLayer;
  }

  private void breakCycles(mA graph, A_2 removedEdges,
                           K verticalFlags, M horizontalFlags) {
    if (isFlag()) {
      processEdges(graph, removedEdges, verticalFlags, horizontalFlags);
    } else {
      Ą(graph, removedEdges);
    }
  }

  /**
   * Breaks the cycles of the graph with its self loops hidden and its
   * parallel edges merged into the first of them, then removes the chosen
   * edges together with their parallel edges from the graph.
   */
  private void processEdges(mA graph,
                            final A_2 removedEdges,
                            final K verticalFlags,
                            M horizontalFlags) {
    // Fewer than two nodes or two edges cannot form a cycle between distinct nodes, so nothing is
    // done.
    if (graph.Ċ() >= 2 && graph.Ć() >= 2) {

      final y.E.a selfLoops = new y.E.a(graph);

      // first hide the self loops and the parallel edges
      for (F nIt = graph.Ď(); nIt.ă(); nIt.Ă()) {
        final V v = nIt.ĉ();
        for (y.A.X outEdges = v.outEdges();
             outEdges.ă(); outEdges.Ă()) {
          final J e = outEdges.ċ();
          if (e.isSelfLoop()) {
            selfLoops.ă(e);
          } else {
            // verticalFlags holds, per target, the first edge reached from the current source; an
            // entry left by another source is simply overwritten.
            final J dummyEdge = (J) verticalFlags.Ą(e.target());
            // parallel edge: add its weight to the first edge and hide it
            if (dummyEdge != null && dummyEdge.source() == v) {
              // The first parallel edge carries the summed weight, e.g. three edges of weight 1
              // from u to w give it weight 3, so breaking it costs as much as breaking all three.
              horizontalFlags.ā(
                  dummyEdge, horizontalFlags.ă(dummyEdge) + getEdgeWeight(e));
              // Points the hidden edge at its representative so it is removed with it later.
              horizontalFlags.ā(e, dummyEdge);
              selfLoops.ă(e);
              continue;
            }
            // remember the first edge to this target
            verticalFlags.ā(e.target(), e);
            horizontalFlags.ā(e, getEdgeWeight(e));
          }
        }
      }

      // choose the edges that break the cycles
      final y.E.m marked = new y.E.m();
      final MarkSet markSet = new MarkSet(marked);
      // Above 500 nodes the library routine is used; the smaller graphs get the priority-driven
      // search, which re-tests acyclicity once for every hidden edge.
      if (graph.Ċ() > 500) {
        KA.ā(graph, markSet, horizontalFlags);
      } else {
        breakCyclesByPriority(graph, markSet, horizontalFlags);
      }

      // show the hidden edges again
      selfLoops.Ċ();
      for (y.A.X arcIt = graph.ą(); arcIt.ă(); arcIt.Ă()) {
        J e = arcIt.ċ();
        // the edge is marked itself or is parallel to a marked edge
        if (marked.ă(e) ||
            marked.ă(horizontalFlags.Ą(e))) {
          // remove edge from graph
          graph.Ą(e);
          // collect the removed edge
          removedEdges.add(e);
        }
      }
    }
  }

 /**
 * Marks edges whose removal makes the graph acyclic.
 * @param graph the LayoutGraph
 * @param edgeWeights receives <code>true</code> for every marked edge.
 * @param priorityDP the edge priorities used to choose the marked edges.
 */
  private static void breakCyclesByPriority(
      final E graph,
      final M edgeWeights,
      final L priorityDP) {
    // Returns before touching edgeWeights, so on an acyclic graph no edge is written.
    if (y_2.Ă(graph)) {
      // nothing to do for acyclic graphs
      return;
    }

    final y.E.a selfLoops = new y.E.a(graph);
    final M priorities = y.E.g.Ă();
    for (y.A.X nIt = graph.ą(); nIt.ă(); nIt.Ă()) {
      final J tmp = nIt.ċ();
      priorities.ā(tmp, priorityDP.ă(tmp));
      edgeWeights.ā(tmp, false); // unmark the edge
      // mark also self loops since they break the layering contsraints!
      if (tmp.isSelfLoop()) {
        selfLoops.ă(tmp);
        edgeWeights.ā(tmp, true);
      }
    }

    // orders the edges by decreasing priority
    final Comparator c = new Comparator() {
      // Negated values make the ascending comparison sort by decreasing priority.
      public int compare(Object a, Object b) {
        return y.E.Z.ā(
            -priorityDP.ă(a), -priorityDP.ă(b));
      }
    };

    final A_2 removedEdges = new A_2();
    // as long as edges on cycles remain, subtract the smallest remaining
    // priority from all of them and hide the edges that drop to about zero
    for (A_2 edges = KA.ā(graph, true);
         !edges.isEmpty();
         edges = KA.ā(graph, true)) {
      // Each round subtracts the smallest priority on the cycle edges, so at least that edge drops
      // below EPSILON and is hidden; e.g. priorities 3, 5 and 3 become 0, 2 and 0.
      double minimumCount = Double.MAX_VALUE;
      for (y.A.X eit = edges.ƕ(); eit.ă(); eit.Ă()) {
        final double count = priorities.ă(eit.ċ());
        if (count < minimumCount) {
          minimumCount = count;
        }
      }
      for (y.A.X eit = edges.ƕ(); eit.ă(); eit.Ă()) {
        final J tmp = eit.ċ();
        final double count = priorities.ă(tmp);
        final double newCount = count - minimumCount;
        priorities.ā(tmp, newCount);
        // Hiding these edges removes them from the next cycle search, which guarantees progress
        // and termination.
        if (newCount < EPSILON) {
          selfLoops.ă(tmp);
          removedEdges.add(tmp);
        }
      }
    }

    // put the hidden edges back in order of decreasing priority; an edge
    // that closes a cycle again is hidden again and marked
    removedEdges.sort(c);
    for (y.A.X enit = removedEdges.ƕ(); enit.ă(); enit.Ă()) {
      J e = enit.ċ();
      selfLoops.ā(e);
      // An edge that recreates a cycle is hidden again and marked; every other one stays in the
      // graph.
      if (!y_2.Ă(graph)) {
        selfLoops.ă(e);
        edgeWeights.ā(e, true);
      }
    }
    // Unhides self loops and marked edges alike; only edgeWeights records which ones are to be
    // broken.
    selfLoops.Ċ();
    return;
  }

  protected double getEdgeWeight(J e) {
    return 1;
  }
  /**
   * Removes the cycles of the graph and assigns the layers.
   * @see #ą(E, K)
   */
  public int ā(E graph, K layerIndex,
      A_2 removedEdges, L priority) {
    // set the priority dataprovider
    this.priority = priority;
    // remove edges so that the graph becomes acyclic
    ā(graph, removedEdges);
    // perform layer calculation
    return ą(graph, layerIndex);
  }

  /**
   * Same as {@link #ā(E, A_2)}.
   */
  public void Ą(mA graph, A_2 removedEdges) {
    ā(graph, removedEdges);
  }
  /**
   * Removes the edges chosen to break the cycles from the graph.
   * @param graph the LayoutGraph.
   * @param removedEdges receives the removed edges.
   */
  public void ā(E graph,A_2 removedEdges) {
    // The boolean array is indexed by edge index, so its size must cover every edge index of the
    // graph.
    M debugMarks =
        y.E.g.ā(new boolean[graph.ė()]);
    KA.ā(graph, debugMarks);
    for (y.A.X nIt = graph.ą(); nIt.ă(); nIt.Ă()) {
      J edge = nIt.ċ();
      if (debugMarks.Ă(edge)) {
        // remove edge from graph
        graph.Ą(edge);
        // collect the removed edge
        removedEdges.add(edge);
      }
    }
  }

  /**
   * Assigns a layer index to the nodes, using the priority dataprovider and
   * the maximum duration.
   * @param graph the LayoutGraph to inspect.
   * @param layerIndex array to store the layer indices.
   */
  public int ą(E graph, K layerIndex) {
    // The maximum duration is passed on so the layering can stop early on large graphs.
    return y.F.O.ā(graph, layerIndex, priority, null, maxDuration);
  }

  public int Ć(E graph, K x) {
    //use x to store the partial node heights
    final W sources = y.F.TopologicalSort.dfsSortedNodes(graph);
    // Sources are put in a topological order before the scan, so each node's value is final before
    // its out edges are relaxed; this needs an acyclic graph.
    sources.Ɖ();
    // Reset all x values to zero.
    for (F sn = sources.Ƙ(); sn.ă(); sn.Ă()) {
      // Only the listed nodes are reset; values raised while relaxing later overwrite them with a
      // maximum.
      x.ā(sn.ĉ(), 0);
    }
    // propagate the values along the out edges in list order
    int layer = 0;
    for (F sn = sources.Ƙ(); sn.ă(); sn.Ă()) {
      V sourceNode = sn.ĉ();
      int x_u = x.ā(sourceNode);
      layer = Math.max(layer, x_u);
      for (y.A.X oen =
           sourceNode.outEdges(); oen.ă(); oen.Ă()) {
        J oe = oen.ċ();
        // Keeps the longest path, so a target ends at least its edge length below every
        // predecessor.
        if (x_u + priority.ā(oe) >
            x.ā(oe.target())) {
          x.ā(oe.target(),
                    x_u + priority.ā(oe));
        }
      }
    }
    // Values count from zero, so the number of layers is the highest value plus one.
    return layer + 1;
  }

  protected void computeLayers(E graph,
                               K x, int height) {
    // Put all nodes into buckets by their current layer
    y.A.b[] nodeArray = new y.A.b[height + 1];
    for (int i = 0; i <= height; i++) {
      nodeArray[i] = new y.A.b();
    }

    //place the nodes in the slots
    for (F freeNodes = graph.Ď();
         freeNodes.ă(); freeNodes.Ă()) {
      V freeNode = freeNodes.ĉ();
      nodeArray[x.ā(freeNode)].ĕ(freeNode);
    }
    // Try to move nodes as close as possible to their successors
    // Start with the _last_ level and work backwards
    for (int i = height - 1; i >= 0; i--) {
      for (y.A.I freeIt = nodeArray[i].Ɔ();
           freeIt.ă(); ) {
        V freeNode = (V) freeIt.Ą();
        if (freeNode.outDegree() == 0) {
          freeIt.Ă();
          continue;
        }
        // compute minimum layer of all successors
        int minU = height;
        for (y.A.X oen =
             freeNode.outEdges(); oen.ă(); oen.Ă()) {
          J oe = oen.ċ();
          int x_v = x.ā(oe.target());
          int len = priority.ā(oe);
          if (x_v - len < minU) {
            minU = x_v - len;
          }
        }
        // If we found a better one, remember it..
        if (minU > x.ā(freeNode)) {
          // Moving only nodes with at least as many out edges as in edges, so shortening their
          // edges does not lengthen more incoming ones.
          if (freeNode.outDegree() >= freeNode.inDegree()) {
            x.ā(freeNode, minU);
          }
        }
        freeIt.Ă();
      }
    }
  }

  public void ā(mA graph, t layers, y.G.Q.A.l dataProvider) {
    new BA(this).ā(graph, layers, dataProvider);
  }

  private static final class MarkSet implements M {
    private final y.E.m marked;

    MarkSet(y.E.m s) {
      this.marked = s;
    }

    public Object Ą(Object key) {
      // Only boolean access is supported; this map serves purely as a marking set for the cycle
      // breaker.
      throw new UnsupportedOperationException();
    }
    public void ā(Object key, Object value) {
      throw new UnsupportedOperationException();
    }
    public void ā(Object key, boolean value) {
      if (value) {
        marked.ā(key);
      } else {
        marked.Ă(key);
      }
    }
    public boolean Ă(Object key) {
      return marked.ă(key);
    }
    public void ā(Object key, double value) {
      throw new UnsupportedOperationException();
    }
    public double ă(Object key) {
      throw new UnsupportedOperationException();
    }
    public void ā(Object key, int value) {
      throw new UnsupportedOperationException();
    }
    public int ā(Object key) {
      throw new UnsupportedOperationException();
    }
  }
}
