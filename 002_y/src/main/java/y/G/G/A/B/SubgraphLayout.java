package y.G.G.A.B;

import y.A.X;
import y.F.U;
import y.G.H.W;

/**
 * Layout stage that handles large subgraphs of the graph.
 */
public class SubgraphLayout implements W, y.G.G.C.C_2 {
  private y.A.E graph;
  private y.G.G.A.A.O graphInfo;
  private y.G.H.F context;
  private A_2 data;
  private y.A.A_2 subgraphEdges;
  private int algorithm = 0;
  private boolean enabled = true;
  private boolean postProcess = false;
  public final static int ALGORITHM_SIMPLE = 0;
  public final static int ALGORITHM_COMPLEX = 1;
  private long startTime;

  private y.F.Q progress;
  private long timeLimit = Long.MAX_VALUE;

  private y.G.G.C.D_2 edgeWeights;
  private y.A.A_2 edges;

  /**
   * Creates a subgraph layout stage with default settings.
   * @param data the internal graph representation.
   * @param edgeList a list of edges the new edges of which should
   * be fixed later.
   */
  public SubgraphLayout(final A_2 data, final y.A.A_2 edgeList) {
    // setData reads from data right away, so a null data fails here.
    setData(data);
    edges = edgeList;
  }

  public void reset() {
    // Needs setContext to have been called first; context is still null until then.
    context.Ē();
  }

  /**
   * Gets the maximum amount of time (in milliseconds) to take.
   * @return the time limit.
   */
  public long getTimeLimit() {
    return timeLimit;
  }

  /**
   * Specifies the maximum amount of time (in milliseconds) to take.
   * @param timeLimit the time limit.
   */
  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * Specifies the data this stage should work with.
   * The data stores the graph and other information.
   * @param data the graph data.
   */
  public void setData(A_2 data) {
    this.data = data;
    graph = this.data.ā();
    graphInfo = this.data.Ă();
  }

  public void setContext(y.G.H.F context) {
    this.context = context;
  }

  public A_2 getData() {
    return data;
  }

  /**
   * Sets whether or not to enable the stage.
   * By default, the stage is enabled.
   * @param enabled a new mode for this stage.
   */
  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Gets whether or not the stage is enabled.
   * This is by default true.
   * @return the status of this stage.
   */
  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Gets whether or not the stage tries to place all subgraphs together.
   * @return <code>true</code> if the subgraphs are grouped.
   */
  public boolean isPostProcess() {
    return postProcess;
  }

  /**
   * Sets whether or not all subgraphs shall be placed together.
   * @param postProcess <code>true</code> if the subgraphs shall be grouped.
   */
  public void setPostProcess(final boolean postProcess) {
    this.postProcess = postProcess;
  }

  /**
   * Keeps only components with more than one element. Single-element components are dropped, and
   * an empty graph gives an empty list.
   */
  private y.A.A_2 collectLargeComponents() {
    y.A.A_2 list = new y.A.A_2();
    y.A.A_2[] components = U.Ą(graph);
    for (int i = 0; i < components.length; ++i) {
      y.A.A_2 dc = components[i];
      if (dc.size() > 1) {
        list.ā(dc);
      }
    }
    return list;
  }

  /**
   * Performs the subgraph layout.
   */
  public void doLayout() {
    // Recorded first, so the time limit in shouldContinue counts the whole run, preparation
    // included.
    startTime = System.currentTimeMillis();
    progress = y.F.Q.ą(context.getGraph());
    // The edge array is taken before any step below runs. The weight loop at the end therefore
    // visits the edges as they were at this point.
    y.A.J[] allEdges = context.getGraph().Đ();
    data.ā(context);
    progress.ą();

    y.A.A_2 largeComponents = collectLargeComponents();
    progress.ą();
    F asa = createSubgraphAlgorithm();
    asa.ā(this.data);
    subgraphEdges = asa.č();
    // prepareSubgraph may switch this stage to ALGORITHM_SIMPLE. Later runs then use the simple
    // algorithm unless setAlgorithm is called again.
    if (algorithm == ALGORITHM_COMPLEX) prepareSubgraph(subgraphEdges);
    progress.ą();

    G.ā(data);
    progress.ą();

    I.ā(data);
    progress.ą();

    // layout the graph
    data.ą();
    progress.ą();
    N layouter = new N(data);
    layouter.ā(enabled);
    layouter.ā(subgraphEdges);
    layouter.Ă();

    // shouldContinue is evaluated first, so progress.ą() is called here even when postProcess is
    // false.
    if (shouldContinue(graph) && postProcess) {
      K spacer = new K(data);
      spacer.Ă(largeComponents);
    }
    data.ă();

    // Paths are trimmed before the weights below are read from them.
    EdgeFixer.fixEdges(data, edges);

    // all new edges get the weight of the original edge!
    for (int i = 0; i < allEdges.length; ++i) {
      final y.A.J originalEdge = allEdges[i];
      final y.A.A_2 fullPath = data.Ĕ(originalEdge);
      applyEdgeWeights(originalEdge, fullPath);
      if (edgeWeights != null && fullPath != null) {
        // Only originals with a positive weight get a value derived from their filtered path. A
        // null path or null edgeWeights skips this step.
        if (edgeWeights.Ă(originalEdge) > 0) {
          final y.A.A_2 fixedEdges = filterUnfixed(fullPath);
          edgeWeights.ā(originalEdge, fixedEdges.Ƒ());
        }
      }
    }
  }

  /**
   * Returns false as soon as progress.ą() reports true. Otherwise a time limit applies only when
   * graph.Ċ() is 20 or more. With a limit of 5000 ms, 3200 ms elapsed continues; 5000 ms elapsed
   * stops, because the comparison is strict.
   */
  private boolean shouldContinue(y.A.E graph) {
    if (progress.ą()) return false;
    // small graphs and runs without a time limit always continue
    if (graph.Ċ() < 20 || timeLimit == Long.MAX_VALUE) {
      return true;
    }
    return timeLimit > System.currentTimeMillis() - startTime;
  }

  /**
   * Keeps the path edges for which data.ě is false, in path order. A null list gives null.
   */
  private y.A.A_2 filterUnfixed(final y.A.A_2 edges) {
    if (edges == null) return null;
    final y.A.A_2 fixedEdges = new y.A.A_2();
    for (X cur = edges.ƕ(); cur.ă();) {
      final y.A.J currentEdge = cur.ċ();
      if (!data.ě(currentEdge)) {
        fixedEdges.add(currentEdge);
      }
      cur.Ă();
    }
    return fixedEdges;
  }

  /**
   * Takes the weight object stored for the original edge under y.G.G.A_2.չ and gives every kept
   * path edge its own object from Ă(). The first edge keeps its ā value and the last keeps its ă
   * value; both are zeroed on inner edges. For three edges: edge 0 has ă zeroed, edge 1 has both
   * zeroed, edge 2 has ā zeroed. A single edge keeps both values.
   */
  private void applyEdgeWeights(final y.A.J edge, final y.A.A_2 fullPath) {
    final y.A.M map = (y.A.M)
            graph.Ă(y.G.G.A_2.չ);
    final y.G.G.D_2 edgeWeights = (y.G.G.D_2) map.Ą(edge);
    final y.A.A_2 fixedEdges = filterUnfixed(fullPath);
    if (edgeWeights == null || fixedEdges == null) return;

    int count = 0;
    for (X mc = fixedEdges.ƕ(); mc.ă(); ++count) {
      final y.G.G.D_2 originalWeights = edgeWeights.Ă();
      // can not stay at the first node
      if (count > 0) originalWeights.setMinimumFirstSegmentLength(0.0);
      // can not stay at the last node
      if (count < fixedEdges.size() - 1) originalWeights.setMinimumLastSegmentLength(0.0);
      final y.A.J key = mc.ċ();
      map.ā(key, originalWeights);
      mc.Ă();
    }
  }

  /**
   * setAlgorithm does no range check, so an unknown value only fails here, during doLayout.
   */
  private F createSubgraphAlgorithm() {
    F asa;
    switch (algorithm) {
      case ALGORITHM_SIMPLE: {
        asa = new SimpleSubgraphAlgorithm();
        break;
      }
      case ALGORITHM_COMPLEX: {
        asa = new C_2();
        break;
      }
      default:
        throw new RuntimeException("Bad subgraph algorithm!");
    }
    return asa;
  }

  private void prepareSubgraph(final y.A.A_2 subgraphEdges) {
    data.ą();
    // When R.ā holds, the complex result and the algorithm setting are both kept.
    if (R.ā(graph, graphInfo)) {
      data.ă();
      return;
    }
    // The edge array is taken before the loop, so calling graph.Ĉ does not disturb the iteration.
    final y.A.J[] allEdges = graph.Đ();
    for (int i = 0; i < allEdges.length; ++i) {
      final y.A.J edge = allEdges[i];
      if (data.ę(edge)) graph.Ĉ(edge);
    }
    for (X ec = subgraphEdges.ƕ(); ec.ă(); ec.Ă()) {
      graph.ā(ec.ċ());
    }
    data.ă();

    // compute subgraph edges again
    this.subgraphEdges = null;
    setAlgorithm(ALGORITHM_SIMPLE);
    F asa = createSubgraphAlgorithm();
    asa.ā(this.data);
    this.subgraphEdges = asa.č();
  }

  /**
   * Applies edge weights for this stage.
   * @param edgeWeights Edge weights to be used by this stage.
   */
  public void setEdgeWeights(final y.G.G.C.D_2 edgeWeights) {
    this.edgeWeights = edgeWeights;
  }

  /**
   * Gets the edge weights for this stage.
   * @return the edge weights used by this stage.
   */
  public y.G.G.C.D_2 getEdgeWeights() {
    return edgeWeights;
  }

  /**
   * Gets the subgraph algorithm to be used.
   * @return the algorithm number used by this stage.
   */
  public int getAlgorithm() {
    return algorithm;
  }

  /**
   * Sets the subgraph algorithm to be used.
   * @param algorithm one of the algorithm constants.
   */
  public void setAlgorithm(final int algorithm) {
    this.algorithm = algorithm;
  }
}
