package com.syvoto.yfiles.algorithms;

/**
 * A step of the node aggregation: builds or changes the hierarchy of {@link AggregationInfo}s of the nodes of a graph.
 */
interface AggregationAlgorithm
{
  /**
   * Returns whether the algorithm can work with the given settings.
   */
  boolean accepts(AggregationContext context);

  /**
   * Builds or changes the aggregation hierarchy of the graph.
   * @param graph the graph
   * @param aggregations maps each node to its {@link AggregationInfo}; the algorithm updates it
   * @param context the settings
   * @return <code>false</code> if the algorithm failed; the map may then be partly changed
   */
  boolean acceptsGraph(Graph graph, INodeMap aggregations, AggregationContext context);
}
