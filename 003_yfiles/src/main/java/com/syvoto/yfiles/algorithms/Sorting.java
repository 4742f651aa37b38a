package com.syvoto.yfiles.algorithms;

/**
 * Sorting of graph elements.
 */
public final class Sorting {

  private Sorting() {
  }

  /**
   * Returns the nodes of the graph ordered by decreasing degree; nodes of equal degree keep the
   * order of the node list.
   */
  public static Node[] sortNodesByDegree(Graph graph) {
    Node[] nodes = graph.getNodeArray();
    // Comparing b to a reverses the order, so the highest degree comes first.
    Comparators.sort(nodes, (a, b) -> Comparators.compare(((Node) b).degree(), ((Node) a).degree()));
    return nodes;
  }
}
