/*
 * Enumerates the k shortest paths between two nodes joined only by parallel edges and checks that
 * they come out sorted by cost.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The k shortest paths come out in order of their cost. */
public class KShortestPathsOrderTest {

  @Test
  public void parallelEdgesAreEnumeratedByCost() {
    Graph graph = new Graph();
    Node s = graph.createNode(), t = graph.createNode();
    IEdgeMap costs = graph.createEdgeMap();
    // Five parallel s→t edges are added with costs 1, 2, 5, 6, 4, so insertion order differs from
    // cost order.
    for (double cost : new double[] {1, 2, 5, 6, 4}) {
      costs.setDouble(graph.createEdge(s, t), cost);
    }
    StringBuilder order = new StringBuilder();
    for (Object path : ShortestPaths.kShortestPaths(graph, costs, s, t, 5)) {
      // Each path is a single edge, so the cost of its first edge identifies it. Appending the
      // costs should give "12456".
      order.append((int) costs.getDouble(((EdgeList) path).firstEdge()));
    }
    assertEquals("12456", order.toString());
  }
}
