/*
 * Runs the min-cost flow solver on two small graphs whose optimum can be worked out by hand. The
 * tests check the total cost and the flow on every edge.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

import org.junit.Test;

/** The min-cost flow solver the orthogonal layout's bend minimisation runs on. */
public class MinCostFlowTest {

  @Test
  public void sendsTheSupplyAlongTheCheapestPathsWithinTheCapacities() {
    Graph graph = new Graph();
    Node s = graph.createNode(), a = graph.createNode(), b = graph.createNode(), t = graph.createNode();
    Edge[] edges = {graph.createEdge(s, a), graph.createEdge(s, b), graph.createEdge(a, t),
        graph.createEdge(b, t), graph.createEdge(a, b)};
    // The edges are, in order, s-a, s-b, a-t, b-t and a-b; caps and costs are listed in that same
    // order.
    int[] caps = {2, 2, 1, 2, 2};
    int[] costs = {1, 3, 1, 1, 1};
    // The lower bound map is never filled in this test.
    IEdgeMap lower = graph.createEdgeMap(), upper = graph.createEdgeMap(), cost = graph.createEdgeMap();
    for (int i = 0; i < edges.length; i++) {
      upper.setInt(edges[i], caps[i]);
      cost.setInt(edges[i], costs[i]);
    }
    INodeMap supply = graph.createNodeMap();
    // Three units leave s and three arrive at t, so the supplies sum to zero.
    supply.setInt(s, 3);
    supply.setInt(t, -3);
    IEdgeMap flow = graph.createEdgeMap();

    // one unit s-a-t (cost 2), one s-a-b-t (3), one s-b-t (4)
    assertEquals(9, new MinCostFlow().solve(graph, lower, upper, cost, supply, flow, graph.createNodeMap()));
    // The flows are: a-t is capped at 1, so one unit takes s-a-t. The second unit fills s-a to its
    // cap of 2 by going s-a-b-t. The third must use s-b-t. This gives s-a 2, s-b 1, a-t 1, b-t 2
    // and a-b 1, costing 2 + 3 + 4 = 9.
    int[] expected = {2, 1, 1, 2, 1};
    for (int i = 0; i < edges.length; i++) {
      assertEquals(expected[i], flow.getInt(edges[i]));
    }
  }

  @Test
  public void theFeasibilityCheckAcceptsAFlowThatSitsAtItsLowerBound() {
    Graph graph = new Graph();
    Node s = graph.createNode(), t = graph.createNode();
    Edge bounded = graph.createEdge(s, t), cheap = graph.createEdge(s, t);
    IEdgeMap lower = graph.createEdgeMap(), upper = graph.createEdgeMap(), cost = graph.createEdgeMap();
    // The bounded edge must carry between 2 and 5 units at cost 5. The parallel cheap edge allows
    // up to 5 at cost 1, with no lower bound set.
    lower.setInt(bounded, 2);
    upper.setInt(bounded, 5);
    cost.setInt(bounded, 5);
    upper.setInt(cheap, 5);
    cost.setInt(cheap, 1);
    INodeMap supply = graph.createNodeMap();
    // Only 2 units are to be sent, so the lower bound alone uses up all of the supply.
    supply.setInt(s, 2);
    supply.setInt(t, -2);
    IEdgeMap flow = graph.createEdgeMap();
    MinCostFlow solver = new MinCostFlow();
    // Switching on potentials makes the solver run the feasibility check that the test name refers
    // to.
    solver.setComputePotentials(true);

    // the bounded edge must carry its 2 units; its flow cannot be moved onto the cheap edge
    assertEquals(10, solver.solve(graph, lower, upper, cost, supply, flow, graph.createNodeMap()));
    // The result is 2 units × cost 5 = 10, with nothing left for the cheap edge.
    assertEquals(2, flow.getInt(bounded));
    assertEquals(0, flow.getInt(cheap));
  }
}
