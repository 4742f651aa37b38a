package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;

/**
 * Network flow algorithms.
 */
public final class NetworkFlows {

  private NetworkFlows() {
  }

  /**
   * Computes a maximum flow from <code>source</code> to <code>sink</code> and stores the flow on
   * each edge in <code>flow</code>.
   * @param capacities the capacity of each edge (<code>getInt</code>; <code>Integer.MAX_VALUE</code>
   * for unbounded capacity)
   * @return the value of the maximum flow (<code>Integer.MAX_VALUE</code> if it is unbounded)
   */
  public static int calcMaxFlow(Graph graph, Node source, Node sink, IDataProvider capacities, IEdgeMap flow) {
    // Each call uses a fresh solver, so no state is shared between calls.
    return new MaxFlowSolver().computeMaxFlow(graph, source, sink, capacities, flow);
  }

  /**
   * Computes a maximum flow like {@link #calcMaxFlow} and marks in <code>sourceCut</code> (with
   * <code>true</code>) the nodes on the source side of a minimum cut: the nodes the source reaches
   * over edges that could carry more flow or edges that carry flow backwards.
   * @return the value of the maximum flow (<code>Integer.MAX_VALUE</code> if it is unbounded)
   */
  public static int calcMaxFlowMinCut(Graph graph, Node source, Node sink, IDataProvider capacities, IEdgeMap flow,
                                      INodeMap sourceCut) {
    // The cut search reads the flow values that were just written into flow.
    int value = calcMaxFlow(graph, source, sink, capacities, flow);
    // The array is indexed by node index, so indices must be 0 to nodeCount() - 1.
    boolean[] reached = new boolean[graph.nodeCount()];
    ArrayDeque<Node> queue = new ArrayDeque<Node>();
    reached[source.index()] = true;
    queue.add(source);
    while (!queue.isEmpty()) {
      Node v = queue.poll();
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        int cap = capacities.getInt(e);
        // A forward edge is usable when it is unbounded or not saturated. With capacity 5 and flow
        // 5 it is not followed.
        if ((cap == Integer.MAX_VALUE || flow.getInt(e) < cap) && !reached[e.target().index()]) {
          reached[e.target().index()] = true;
          queue.add(e.target());
        }
      }
      for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        // A backward edge is usable when its flow is positive, since that flow could be reduced.
        if (flow.getInt(e) > 0 && !reached[e.source().index()]) {
          reached[e.source().index()] = true;
          queue.add(e.source());
        }
      }
    }
    // Every node is written, unreached ones with false, so earlier values in sourceCut are
    // overwritten.
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      sourceCut.setBool(v, reached[v.index()]);
    }
    return value;
  }
}
