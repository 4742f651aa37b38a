package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NetworkFlows;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;

/**
 * The flow solver used when {@link MinCostFlowSolver} cannot follow its shortest paths. It gives
 * each edge the capacity of its augmenting chain and solves a plain min-cost flow problem; the
 * balancing of the chain groups is not done.
 */
class FallbackSolver implements FlowSolver {
  @Override
  public int solve(Graph graph, Node source, Node target, IEdgeMap cost, IEdgeMap flow, int supply,
                   ArrayList chains, ArrayList chainGroups, IEdgeMap chainSources, IEdgeMap chainTargets) {
    // Created here and always disposed in the finally block, also when a solver throws.
    IEdgeMap capacities = graph.createEdgeMap();
    INodeMap supplies = graph.createNodeMap();
    try {
      // edges that belong to no chain keep capacity 0 and carry no flow
      for (Object o : chains) {
        // The list must hold only augmenting chains.
        AugmentingChain chain = (AugmentingChain) o;
        for (IEdgeCursor ec = chain.edges(); ec.ok(); ec.next()) {
          // An edge in several chains keeps the capacity of the last of them in the list.
          capacities.setInt(ec.edge(), chain.getCapacity());
        }
      }
      // push the supply, or as much of it as the capacities allow
      int amount = Math.min(supply, NetworkFlows.calcMaxFlow(graph, source, target, capacities, flow));
      supplies.setInt(source, amount);
      supplies.setInt(target, -amount);
      return new MinCostFlow().solveWithTempNodeMap(graph, capacities, cost, supplies, flow, null);
    } finally {
      graph.disposeNodeMap(supplies);
      graph.disposeEdgeMap(capacities);
    }
  }
}
