/*
 * Checks that a component which closes into a cycle is not reported as a chain.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A component that is a simple cycle is no chain. */
public class SubstructuresChainsTest {

  @Test
  public void triangleIsNoChain() {
    Graph graph = new Graph();
    Node a = graph.createNode(), b = graph.createNode(), c = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(c, a);
    // The three edges a→b→c→a form a closed triangle, so no chain should be found and the list is
    // empty.
    assertEquals(0, Substructures.getChains(graph, 2, null, null).size());
  }
}
