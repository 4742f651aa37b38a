package y.F;

/**
 * This class can be used to determine whether a graph is bipartite and also to
 * determine the two node partitions for a bipartite graph.
 */
public class BipartiteChecker {
  /**
   * Color tokens are compared by reference (==) in ColoringTraversal, not with equals.
   */
  public static final Object RED = "RED";
  public static final Object BLUE = "BLUE";


  /** Private constructor to prevent instantiations. */
  private BipartiteChecker() {
  }

  /**
   * Checks whether the given graph is bipartite.
   * @param graph the graph to test
   * @return true iff the given graph is bipartite
   */
  public static boolean isBipartite(y.A.E graph) {
    // A temporary map is taken from the graph and given back before returning.
    y.A.K colors = graph.ē();
    boolean ret = isBipartite(graph, colors);
    graph.ā(colors);
    return ret;
  }

  /**
   * Checks whether the given graph is bipartite and marks
   * the nodes of each partition with either BipartiteChecker.RED or
   * BipartiteChecker.BLUE.
   * @param graph the graph to test
   * @param colors the map that is used to store the color of each node
   * @return true iff the given graph is bipartite
   * @see #BLUE
   * @see #RED
   */
  public static boolean isBipartite(y.A.E graph, y.A.K colors) {
    ColoringTraversal traversal = new ColoringTraversal(colors);
    traversal.traverse(graph);
    return traversal.bipartite;
  }

  /**
   * Undirected depth first traversal over every node: start nodes get RED, each newly reached node
   * the opposite color of the node it is reached from, and any edge whose ends share a color
   * clears the bipartite flag.
   */
  static class ColoringTraversal extends DfsTraversal {
    y.A.K colors;
    boolean bipartite = true;

    ColoringTraversal(y.A.K nodeMap) {
      this.colors = nodeMap;
    }

    protected void nodeDiscovered(y.A.V node, int index) {
      // Only uncolored nodes get RED; a color already set here, or earlier through edgeTraversed,
      // is kept.
      if (colors.Ą(node) == null) {
        colors.ā(node, RED);
      }
    }

    protected void edgeTraversed(y.A.J e, y.A.V x, boolean inTree) {
      // Here x is the node being reached, so other is the node the edge is traversed from.
      y.A.V other = e.opposite(x);

      // The first edge to reach x decides its color; later edges only check it.
      if (colors.Ą(x) == null) {
        //color other node with the other color
        colors.ā(x, colors.Ą(other) == RED ? BLUE : RED);
        return;
      }
      // A self loop gives x == other and always fails this test.
      if (colors.Ą(x) == colors.Ą(other)) {
        bipartite = false;
      }
    }
  }
}
