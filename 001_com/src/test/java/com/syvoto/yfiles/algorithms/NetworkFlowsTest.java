/*
 * Checks the push-relabel max-flow routine on two small networks. It reads per-edge capacities
 * from one edge map and writes the computed flow into a second map. The first test builds a
 * four-node diamond and compares the returned value with the smaller cut, then sums in- and
 * out-flow at the inner nodes. The second test gives the sink no incoming edge.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The push-relabel max-flow solver, run on the graph base types. */
public class NetworkFlowsTest {

  @Test
  public void maxFlowIsLimitedByTheMinimumCutAndConservesFlow() {
    Graph graph = new Graph();
    Node s = graph.createNode(), a = graph.createNode(), b = graph.createNode(), t = graph.createNode();
    Edge[] edges = {graph.createEdge(s, a), graph.createEdge(s, b), graph.createEdge(a, b),
        graph.createEdge(a, t), graph.createEdge(b, t)};
    IEdgeMap capacities = graph.createEdgeMap();
    // Capacities follow the order of the edges array: s→a 3, s→b 2, a→b 1, a→t 2, b→t 3.
    int[] caps = {3, 2, 1, 2, 3};
    for (int i = 0; i < edges.length; i++) {
      capacities.setInt(edges[i], caps[i]);
    }
    IEdgeMap flow = graph.createEdgeMap();

    // The cut leaving s (3 + 2) and the cut entering t (2 + 3) both total 5, so no more than 5 can
    // reach t, and this network reaches exactly that.
    assertEquals(5, NetworkFlows.calcMaxFlow(graph, s, t, capacities, flow));
    // Conservation is only checked at a and b, because the source and the sink are the only nodes
    // allowed an imbalance.
    for (Node v : new Node[] {a, b}) {
      int in = 0, out = 0;
      for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        in += flow.getInt(e);
      }
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        out += flow.getInt(e);
      }
      assertEquals(in, out);
    }
  }

  @Test
  public void noEdgeIntoTheSinkGivesNoFlow() {
    Graph graph = new Graph();
    Node s = graph.createNode(), t = graph.createNode();
    // The only edge runs from t to s, so no path leads from s to t and the flow value must be 0.
    graph.createEdge(t, s);
    assertEquals(0, NetworkFlows.calcMaxFlow(graph, s, t, graph.createEdgeMap(), graph.createEdgeMap()));
  }
}
