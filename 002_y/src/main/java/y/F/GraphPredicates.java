package y.F;

/**
 * GraphPredicates is a simple container for frequently used graph tests.
 * That is, this class does not introduce any new tests but only collects test
 * methods that can be found in utility classes such as U and RA in one
 * place.
 */
public final class GraphPredicates {

  /** Prevent instantiations. */
  private GraphPredicates() {
  }

  /**
   * Checks whether there is a path between any two nodes in the given graph.
   * @return true iff the nodes of the given graph are connected.
   */
  public static boolean isConnected(y.A.E graph) {
    //we don't need the connected components info
    return TopologicalSort.isAcyclic(graph, new int[graph.Ć()]);
  }

  /**
   * This is a convenience method that simply negates the result of
   * {@link #isConnected(y.A.E) isConnected}.
   * @return true iff the nodes of the given graph are disconnected.
   */
  public static boolean isDisconnected(y.A.E graph) {
    // For an empty graph this is whatever isConnected gives for it, negated.
    return !isConnected(graph);
  }

  /**
   * @return true iff the given graph is planar
   */
  public static boolean isPlanar(y.A.E graph) {
    return new y.G.H.G().ā(graph);
  }

  /**
   * Computes whether the graph does not contain a simple cycle and is
   * connected.
   * @see y.F.U#ą(y.A.E)
   */
  public static boolean isTree(y.A.E graph) {
    return U.ą(graph);
  }

  /**
   * Computes whether the graph does not contain a simple cycle but may be not
   * connected in the case that it isn't, this means: every component forms a
   * tree, or we have a forest.
   * @param graph
   * @return true iff the graph does not contain a simple cycle.
   * @see y.F.U#Ĉ(y.A.E)
   */
  public static boolean isForest(y.A.E graph) {
    return U.Ĉ(graph);
  }

  /**
   * Computes whether the graph is biconnected which means that there are two
   * disjoint paths between each pair of nodes.
   * @param graph
   * @return true iff the graph does not contain an articulation vertex
   * @see y.F.U#ć(y.A.E)
   */
  public static boolean isBiconnected(y.A.E graph) {
    return U.ć(graph);
  }

  /**
   * Checks whether the given graph is bipartite.
   * @return true iff the nodes of this graph can be split into two disjoint
   *     partitions
   * @see y.F.BipartiteChecker
   */
  public static boolean isBipartite(y.A.E graph) {
    return BipartiteChecker.isBipartite(graph);
  }

  /**
   * Checks whether every node of the given graph has at least the <code>
   * lowerBound</code> number of adjacent edges.
   * @param g           the graph to test
   * @param lowerBound  the minimum node degree over all nodes of the given
   * graph
   * @return true iff every node has at least <code>lowerBound</code> adjacent
   *     edges
   * @see #isRegular
   * @see RA#ā(y.A.E,
   *     int)
   */
  public static boolean hasMinDegree(y.A.E g, int lowerBound) {
    return RA.ā(g, lowerBound);
  }

  /**
   * Checks whether the given graph is eulerian.
   * @return true iff the given graph is eulerian
   * @see RA#Ĉ(y.A.E)
   */
  public static boolean isEulerian(y.A.E graph) {
    return RA.Ĉ(graph);
  }

  /**
   * Checks whether the given graph is hamiltonian.
   * @return true iff the given graph is hamiltonian
   * @see RA#Ċ(y.A.E)
   */
  public static boolean isHamiltonian(y.A.E graph) {
    return RA.Ċ(graph);
  }

  /**
   * Checks whether the number of adjacent edges is equal for all nodes of the
   * given graph.
   * @param graph the graph to test
   * @return true iff the node degree for all of the given graph's nodes is the
   *     same.
   * @see #hasMinDegree
   * @see RA#Ć(y.A.E)
   */
  public static boolean isRegular(y.A.E graph) {
    return RA.Ć(graph);
  }

  /**
   * Checks whether the given graph doesn't consist of loop edges.
   * @return true iff the given graph doesn't contain any self loops.
   */
  public static boolean hasNoSelfLoops(y.A.E graph) {
    boolean b = Q.ć;
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      if (it.ċ().isSelfLoop()) {
        return false;
      }
      if (b) {
        break;
      }
    }
    return true;
  }

  /**
   * Checks whether no node of the given graph has two outgoing edges to the
   * same successor.
   * @return true iff no node of the given graph reaches a successor by more
   *     than one edge
   */
  public static boolean hasNoParallelSuccessors(y.A.E graph) {
    boolean b = Q.ć;
    // Marks are indexed by node index and hold the current owner's index + 1, so the array needs
    // no clearing between nodes; 0, the initial value, never matches a node.
    int[] successors = new int[graph.Ĝ()];
    boolean ret = true;
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      y.A.V node = it.ĉ();
      int i = node.index() + 1;
      for (y.A.F sit = node.successors(); sit.ă(); sit.Ă()) {
        int current = sit.ĉ().index();

        //one or more multiple edges found
        if (successors[current] == i) {
          ret = false;
          break;
        }
        successors[current] = i;
        if (b) {
          break;
        }
      }
      if (b) {
        break;
      }
    }
    return ret;
  }

  /**
   * Checks whether the given graph doesn't consist of parallel edges.
   * @return true iff the given graph doesn't contain any parallel edges.
   */
  public static boolean hasNoParallelEdges(y.A.E graph) {
    boolean b = Q.ć;
    boolean ret = true;
    int numberOfNodes = graph.Ĝ();

    // Same marking scheme as hasNoParallelSuccessors, but over all edges, so parallel edges in
    // either direction count.
    int[] nbs = new int[numberOfNodes];
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      y.A.V v = it.ĉ();
      int i = v.index() + 1;
      y.A.J loop = null;
      for (y.A.X ei = v.edges(); ei.ă(); ei.Ă()) {
        y.A.J e = ei.ċ();
        if (!e.isSelfLoop()) {
          int opposite = e.opposite(v).index();
          if (nbs[opposite] == i) { //already a similar neighbor
            ret = false;
            break;
          }
          nbs[opposite] = i;
        } else {
          // Two distinct self loops on one node count as parallel; the same loop edge seen again
          // is allowed.
          if (loop != null && loop != e) {
            //already seen another loop edge, but not the current one
            ret = false;
            break;
          }
          loop = e;
        }
        if (b) {
          break;
        }
      }
      if (b) {
        break;
      }
    }
    return ret;
  }

  /**
   * Calculates the edge density of the given graph.
   * @param graph    the graph to compute the density for
   * @param directed whether the graph is considered directed
   * @return the number of edges per node, doubled if <code>directed</code> is
   *     false
   */
  public static double edgeDensity(y.A.E graph, boolean directed) {
    // An empty graph divides by zero and yields NaN, not an exception.
    return (directed ? 1.0d : 2.0d) * (graph.Ċ() / (double) graph.Ć());
  }


  /**
   * Calculates the edge weight per node of the given graph.
   * @param graph    the graph to compute the weight for.
   * @param directed whether the graph is considered directed.
   * @param weights  A DataProvider which associates a weight with each edge of
   * the given graph.
   * @return the summed edge weight per node, doubled if <code>directed</code>
   *     is false.
   */
  public static double averageWeight(y.A.E graph, boolean directed, y.A.L weights) {
    boolean b = Q.ć;
    double sum = 0.0d;
    y.A.X symmetricalEdges = graph.ą();
    for (; symmetricalEdges.ă(); symmetricalEdges.Ă()) {
      sum += weights.ă(symmetricalEdges.ċ());
      if (b) {
        break;
      }
    }

    // The sum comes from the weights of all edges; for an empty graph this division gives NaN or
    // an infinity.
    return (directed ? 1 : 2) * (sum / graph.Ć());
  }

  /**
   * Calculates the weighted diameter of a graph. Each edge is associated a
   * weight by the given DataProvider. If <code>directed</code> is true, the
   * edges are traversed in their direction only.
   * @param graph    the graph to compute the diameter for
   * @param directed whether the graph is considered directed.
   * @param weights  A DataProvider which associates a weight with each edge of
   * the given graph.
   * @return the largest finite distance between two nodes of the given graph.
   * @see #averageWeight(y.A.E, boolean, y.A.L)
   */
  public static double weightedDiameter(y.A.E graph, boolean directed, y.A.L weights) {
    boolean b = Q.ć;
    // Weights are stored in edge iteration order, so arr[k] belongs to the k-th edge the graph
    // yields.
    double[] arr = new double[graph.Ċ()];
    int index = 0;
    for (y.A.X symmetricalEdges = graph.ą(); symmetricalEdges.ă(); symmetricalEdges.Ă()) {
      arr[index++] = weights.ă(symmetricalEdges.ċ());
      if (b) {
        break;
      }
    }

    int n = graph.Ć();
    double[][] dis = new double[n][n];
    GraphPaths.updateDistanceMatrix(graph, directed, arr, dis);
    // If every distance is infinite the result stays at this tiny negative value; any finite
    // distance, including 0, replaces it.
    double diameter = -Double.MIN_VALUE;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        //unreachable pairs are ignored
        if (!Double.isInfinite(dis[i][j])) {
          diameter = Math.max(diameter, dis[i][j]);
        }
        if (b) {
          break;
        }
      }
      if (b) {
        break;
      }
    }
    return diameter;
  }

  /**
   * Calculates the number of edges that are no self loops relative to
   * n * (n - 1), doubled if <code>directed</code> is false.
   */
  public static double nonLoopEdgeDensity(y.A.E graph, boolean directed) {
    y.E.a xEdges = new y.E.a(graph);
    collectEdges(graph, directed, xEdges);
    //count the edges that are no self loops
    int edgeNumber = countNonLoopEdges(graph);
    xEdges.Ċ();
    // Graphs with fewer than two nodes divide by zero here. xEdges is handled with Ċ() before the
    // return; the count itself comes from the graph.
    return (directed ? 1 : 2) * (edgeNumber / (double) (graph.Ć() * (graph.Ć() - 1)));
  }

  private static int countNonLoopEdges(y.A.E graph) {
    boolean b = Q.ć;
    int count = 0;
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      boolean sl = it.ċ().isSelfLoop();
      count += sl ? 0 : 1;
      if (b) {
        return count;
      }
    }
    return count;
  }

  /**
   * Hands the edges that GA.ā(graph, directed) maps to each edge of the graph
   * to <code>xEdges</code>.
   */
  private static void collectEdges(y.A.E graph, boolean directed, y.E.a xEdges) {
    boolean b = Q.ć;
    y.A.M edges = GA.ā(graph, directed);
    if (edges == null) {
      return;
    }

    for (y.A.X outer = graph.ą(); outer.ă(); outer.Ă()) {
      y.A.J originEdge = outer.ċ();
      if (edges.Ą(originEdge) != null) {
        // Each non-null value of the map is cast to y.A.A_2; another value type would throw
        // ClassCastException.
        for (y.A.X inner = ((y.A.A_2) edges.Ą(originEdge)).ƕ(); inner.ă(); inner.Ă()) {
          xEdges.ă(inner.ċ());
          if (b) {
            break;
          }
        }
        if (b) {
          break;
        }
      }
      if (b) {
        break;
      }
    }
  }
}
