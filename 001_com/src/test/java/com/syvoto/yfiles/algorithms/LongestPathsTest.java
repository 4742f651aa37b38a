/*
 * Checks that a longest path to a node counts only edges reached from the source, even when the
 * edge from an unreachable node is far heavier.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lengths of longest paths come only from paths that start at the source. */
public class LongestPathsTest {

  @Test
  public void unreachedNodeDoesNotLengthenAPath() {
    Graph graph = new Graph();
    Node s = graph.createNode(), u = graph.createNode(), t = graph.createNode();
    Edge st = graph.createEdge(s, t), ut = graph.createEdge(u, t);
    IEdgeMap costs = graph.createEdgeMap();
    costs.setDouble(st, 1);
    // u has no edge from s, so if its edge to t were counted, t would get 500 instead of 1.
    costs.setDouble(ut, 500);
    IEdgeMap traversable = graph.createEdgeMap();
    traversable.setBool(st, true);
    traversable.setBool(ut, true);
    // The result map receives one length per node.
    INodeMap result = graph.createNodeMap();
    Paths.findLongestPaths(graph, s, costs, result, traversable);
    // Only the edge s→t with cost 1 counts toward t.
    assertEquals(1, result.getDouble(t), 0);
  }
}
