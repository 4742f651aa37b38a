package y.F;

/**
 * Class that allows to query <code>Node</code> layers in undirected and
 * directed graphs.
 */
public class GraphLayers {
  /**
   * Flag used by {@link #ā(y.A.E, y.A.W, byte, y.A.K, int)} to define
   * what kind of adjacent <code>Node</code>s should be considered during the
   * calculation of layers. Here the layers will consist of <code>
   * Node</code> predecessors.
   */
  public static final byte PREDECESSORS = 1;

  /**
   * Flag used by {@link #ā(y.A.E, y.A.W, byte, y.A.K, int)} to define
   * what kind of adjacent <code>Node</code>s should be considered during the
   * calculation of layers. Here the layers will consist of <code>
   * Node</code> successors.
   */
  public static final byte SUCCESSORS = 2;

  /**
   * Flag used by {@link #ā(y.A.E, y.A.W, byte, y.A.K,
   * int)}to define what kind of adjacent <code>Node</code>s should be
   * considered during the calculation of layers. Here the layers will consist
   * of <code>Node</code> neighbors.
   */
  public static final byte NEIGHBORS = 3;

  //suppress public default constructor
  private GraphLayers() {
  }

  /**
   * Obtain an array containing all referenced node layers. The layers will
   * contain <code>Node</code> neighbors.
   * @param g        the graph to analyze
   * @param firstSet the initial <code>Node</code> layer set
   * @return an array containing all layers referenced by <code>firstSet</code>
   */
  public static y.A.W[] getLayers(y.A.E g, y.A.W firstSet) {
    // The int array gives the default layer order; its length must be at least the node count.
    return ā(g, firstSet, y.E.g.ā(new int[g.Ĝ()]));
  }

  /**
   * Obtain an array containing all referenced node layers. The initial layer
   * is built from the nodes of the graph and the given data provider.
   * @param g     the graph to analyze
   * @param order the data provider used to build the initial layer
   * @see #ā(y.A.E, y.A.L, y.A.K)
   */
  public static y.A.W[] getLayers(y.A.E g, y.A.L order) {
    return getLayers(g, new y.A.W(g.Ď(), order));
  }

  public static y.A.W[] ā(y.A.E g,
                                        y.A.L order,
                                        y.A.K nodeDepth) {
    return ā(g, new y.A.W(g.Ď(), order), nodeDepth);
  }

  /**
   * Obtain an array containing all referenced node layers. The first layer
   * is <code>firstSet</code>; each further layer contains the not yet
   * discovered neighbors of the nodes of the previous layer.
   * @param g         the graph to analyze
   * @param firstSet  the initial <code>Node</code> layer set
   * @param nodeDepth the map that will store the distance to the initial
   * layer's node for each node referenced by the
   *                  given graph
   * @return an array containing all layers referenced by <code>firstSet</code>
   * @see #ā(y.A.E, y.A.W, boolean, y.A.K, int)
   */
  public static y.A.W[] ā(y.A.E g,
                                        y.A.W firstSet,
                                        y.A.K nodeDepth) {
    return ā(g, firstSet, false, nodeDepth);
  }

  public static y.A.W[] ā(y.A.E g,
                                        y.A.W firstSet,
                                        boolean directed,
                                        y.A.K nodeDepth) {
    return ā(g, firstSet, directed, nodeDepth, 0);
  }

  public static y.A.W[] ā(y.A.E g,
                                        y.A.W firstSet,
                                        boolean directed,
                                        y.A.K nodeDepth,
                                        int maxTraversalDepth) {
    return ā(g,
            firstSet,
            directed ? SUCCESSORS : NEIGHBORS,
            nodeDepth,
            maxTraversalDepth);
  }

  public static y.A.W[] ā(y.A.E g,
                                        y.A.W firstSet,
                                        byte kind,
                                        y.A.K nodeDepth,
                                        int maxTraversalDepth) {
    boolean b = Q.ć;
    if ((kind == PREDECESSORS) || (kind == SUCCESSORS) || (kind == NEIGHBORS)) {
      y.A.b result = new y.A.b();
      // An empty graph gives an empty array without touching nodeDepth.
      if (g.Ę()) {
        return new y.A.W[0];
      }

      y.A.W currentList = new y.A.W();

      //assign all nodes "unvisited" depth
      int depth = 0;
      for (y.A.F it = g.Ď(); it.ă(); it.Ă()) {
        y.A.V node = it.ĉ();
        // -1 marks a node as undiscovered; the later test depends on every node being reset first,
        // so an earlier result in nodeDepth cannot leak in.
        nodeDepth.ā(node, -1);
        if (b) {
          break;
        }
      }

      //prepare initial node set
      y.A.F it = firstSet.Ƙ();
      while (it.ă()) {
        y.A.V node = it.ĉ();
        // Start nodes get depth 0 and form the first layer; a duplicate in firstSet is added to
        // that layer twice.
        nodeDepth.ā(node, depth);

        //add all of the start nodes to the current node list
        currentList.ĕ(node);
        it.Ă();
        if (b) {
          break;
        }
      }

      // A non-positive limit means no depth limit.
      boolean unbounded = maxTraversalDepth <= 0;
        //traverse layer by layer until no new nodes are found or the maximum
        // depth is reached
        while (!currentList.isEmpty()) {
          y.A.W oldNodes = currentList;
          result.ĕ(oldNodes);
          currentList = new y.A.W();
          if (b) {
            return (y.A.W[]) currentList.toArray(new y.A.W[result.size()]);
          }

          depth++;
          // Stops after maxTraversalDepth layers; a limit of 2 returns the start layer and one
          // more layer.
          if (!unbounded && depth == maxTraversalDepth) {
            break;
          }

          for (it = oldNodes.Ƙ(); it.ă(); it.Ă()) {
            //get next node
            y.A.V node = it.ĉ();

            //now locate its neighbors, which is determined by the kind flag
            y.A.F ait;
            switch (kind) {
              case PREDECESSORS:
                ait = node.predecessors();
                break;
              case SUCCESSORS:
                ait = node.successors();
                break;
              default:
                ait = node.neighbors();
                break;
            }
            for (; ait.ă(); ait.Ă()) {
              y.A.V adjacent = ait.ĉ();

              //assign the depth to this node if not yet discovered
              if (nodeDepth.ā(adjacent) == -1) {
                nodeDepth.ā(adjacent, depth);

                //put node to list
                currentList.ĕ(adjacent);
              }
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
        //transform to array
        return (y.A.W[]) result.toArray(new y.A.W[result.size()]);
    }
    // Reached only for a kind other than PREDECESSORS, SUCCESSORS or NEIGHBORS.
    throw new IllegalArgumentException("Unsupported direction: " + kind);
  }
}
