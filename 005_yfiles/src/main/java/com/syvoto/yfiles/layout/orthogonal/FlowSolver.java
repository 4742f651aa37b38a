package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;

/**
 * Computes a minimum cost flow of the given supply from a source to a target node, where the edges
 * of augmenting chains carry their flow together.
 */
interface FlowSolver {
  /**
   * Pushes up to <code>supply</code> units of flow from <code>source</code> to <code>target</code>
   * at minimum total cost and stores the flow per edge in <code>flow</code>.
   *
   * @param graph the flow network
   * @param source the node the flow starts at
   * @param target the node the flow ends at
   * @param cost the cost of one unit of flow per edge
   * @param flow receives the flow per edge
   * @param supply the amount of flow to push
   * @param chains the augmenting chains of the network
   * @param chainGroups groups of chains whose ends are balanced against each other
   * @param chainSources the chain source edge per edge
   * @param chainTargets the chain target edge per edge
   * @return the total cost of the flow
   */
  int solve(Graph graph, Node source, Node target, IEdgeMap cost, IEdgeMap flow, int supply,
            ArrayList chains, ArrayList chainGroups, IEdgeMap chainSources, IEdgeMap chainTargets);
}
