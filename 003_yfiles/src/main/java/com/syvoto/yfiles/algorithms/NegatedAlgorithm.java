package com.syvoto.yfiles.algorithms;

import java.util.HashSet;

/**
 * Wraps another aggregation algorithm and afterwards marks the aggregations that are parents of other aggregations.
 * Nodes holding such an aggregation get a new aggregation info.
 */
class NegatedAlgorithm implements AggregationAlgorithm
{
  private final AggregationAlgorithm core;


  NegatedAlgorithm(AggregationAlgorithm core)
  {
    this.core = core;
  }


  /**
   * Delegates this method to the core.
   */
  @Override
  public boolean accepts(AggregationContext context)
  {
    return core.accepts(context);
  }


  /**
   * Lets the core aggregate the graph with a node limit lowered by one and replaces the aggregation info of each
   * node whose aggregation is the parent of another aggregation.
   */
  @Override
  public boolean acceptsGraph(Graph graph, INodeMap aggregations, AggregationContext context)
  {
    int[] savedYList = YList.getCheckFlags();
    if (context.isDirectMode()) {
      return core.acceptsGraph(graph, aggregations, context);
    }

    int nodesBefore = context.getNodeLimit();
    int maxIndex = graph.nodeCount();

    // The limit is lowered only while it is below the node count and above the minimum, e.g. limit
    // 10, minimum 2, 20 nodes: the core runs with 9.
    if (nodesBefore < maxIndex && nodesBefore > context.getMinNodeLimit()) {
      context.setNodeLimit(nodesBefore - 1);
    }

    boolean result = core.acceptsGraph(graph, aggregations, context);

    // restore the value
    context.setNodeLimit(nodesBefore);

    // The limit is restored before this return, so the context is unchanged on both success and
    // failure.
    if (!result) {
      return false;
    }

    // collect all ancestors of the nodes' aggregations
    HashSet aggInfos = new HashSet();
    for(INodeCursor nit = graph.getNodeCursor(); nit.ok(); nit.next()) {
      Node n = nit.node();
      AggregationInfo agg = ((AggregationInfo) aggregations.get(n)).getParentAggregation();
      while (agg != null) {
        // add returns false for an ancestor already collected, whose chain above was then
        // collected too, so the walk stops there.
        if (aggInfos.add(agg)) {
          agg = agg.getParentAggregation();
        } else {
          break;
        }
      }
    }
    for(INodeCursor nit = graph.getNodeCursor(); nit.ok(); nit.next()) {
      Node root = nit.node();
      AggregationInfo agg = (AggregationInfo) aggregations.get(root);
      // Only nodes whose own aggregation is an ancestor of another node's aggregation get a new
      // info; the old one is marked first.
      if (aggInfos.contains(agg)) {
        agg.marked = true;
        aggregations.set(root, new AggregationInfo(agg));
      }
    }
    return true;
  }


  @Override
  public String toString()
  {
    return "ReplaceInnerOrigNodes{" +
        "core=" + core +
        '}';
  }
}
