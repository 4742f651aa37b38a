package com.syvoto.yfiles.algorithms;

/**
 * Computes a hierarchic aggregation of the nodes of a graph: every node gets an {@link AggregationInfo}, and the
 * infos form a tree whose inner aggregations group nodes that belong together.
 * <p>
 * With the {@link AggregationPolicy#STRUCTURAL structural} policy the hierarchy grows along the edges from
 * top-level nodes (those marked by the provider of {@link #TOP_LEVEL_NODES_DPKEY}, or else the nodes with at least
 * as many neighbors as each of their neighbors). With the {@link AggregationPolicy#GEOMETRIC geometric} policy all
 * nodes start below one root. Afterwards the aggregations are split or merged so that each has between the minimum
 * and the maximum number of children, and nodes of different types are separated as the
 * {@link NodeTypeHandlingPolicy} asks.
 * </p>
 */
public class NodeAggregation {
  /**
   * Key of the data provider that gives the weight of the nodes.
   */
  public static final NodeDpKey<Double> NODE_WEIGHT_DPKEY =
      new NodeDpKey<>(Double.class, NodeAggregation.class, "NodeWeightDpKey");

  /**
   * Key of the data provider that gives the weight of the edges.
   */
  public static final EdgeDpKey<Double> EDGE_WEIGHT_DPKEY =
      new EdgeDpKey<>(Double.class, NodeAggregation.class, "EdgeWeightDpKey");

  /**
   * Key of the data provider that gives the directedness of the edges: 1 along, -1 against and 0 without a
   * direction.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<>(Double.class, NodeAggregation.class, "EdgeDirectednessDpKey");

  /**
   * Key of the data provider that gives the type of the nodes.
   */
  public static final NodeDpKey<Object> NODE_TYPE_DPKEY =
      new NodeDpKey<>(Object.class, NodeAggregation.class, "NodeTypeDpKey");

  /**
   * Key of the data provider that marks the nodes at which the aggregations start.
   */
  public static final NodeDpKey<Boolean> TOP_LEVEL_NODES_DPKEY =
      new NodeDpKey<>(Boolean.class, NodeAggregation.class, "TopLevelNodesDpKey");

  /**
   * Key of the data provider that gives the center of the nodes, a {@link YPoint}.
   */
  public static final NodeDpKey<YPoint> NODE_CENTER_DPKEY =
      new NodeDpKey<>(YPoint.class, NodeAggregation.class, "NodeCenterDpKey");

  private long maximumDuration = Long.MAX_VALUE;
  private int maximumClusterSize = 10;
  private int minimumClusterSize = 5;
  private boolean multiThreadingAllowed;
  private boolean nodesOnlyOnLeaves;
  private AggregationPolicy aggregationPolicy = AggregationPolicy.STRUCTURAL;
  private NodeTypeHandlingPolicy nodeTypeHandlingPolicy = NodeTypeHandlingPolicy.IGNORE;

  /**
   * Sets the time limit in milliseconds; <code>Long.MAX_VALUE</code> for none.
   */
  public void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  /**
   * Sets the largest number of children of an aggregation.
   */
  public void setMaximumClusterSize(int maximumClusterSize) {
    this.maximumClusterSize = maximumClusterSize;
  }

  /**
   * Sets the smallest number of children of an aggregation.
   */
  public void setMinimumClusterSize(int minimumClusterSize) {
    this.minimumClusterSize = minimumClusterSize;
  }

  /**
   * Sets whether the computation may use several threads.
   */
  public void setMultiThreadingAllowed(boolean allowed) {
    this.multiThreadingAllowed = allowed;
  }

  /**
   * Sets whether nodes may only be leaves of the hierarchy; a node whose aggregation has children then gets a new
   * aggregation of its own below it.
   */
  public void setNodesOnlyOnLeaves(boolean nodesOnlyOnLeaves) {
    this.nodesOnlyOnLeaves = nodesOnlyOnLeaves;
  }

  public void setAggregationPolicy(AggregationPolicy policy) {
    this.aggregationPolicy = policy;
  }

  public void setNodeTypeHandlingPolicy(NodeTypeHandlingPolicy policy) {
    this.nodeTypeHandlingPolicy = policy;
  }

  /**
   * Computes the aggregation of the nodes of the graph.
   * @param graph the graph
   * @param result receives the {@link AggregationInfo} of each node
   */
  public void aggregate(Graph graph, INodeMap result) {
    // An empty graph returns before any hierarchy is built, so the result map gets no entries.
    if (graph.nodeCount() == 0) {
      return;
    }
    if (aggregationPolicy == AggregationPolicy.STRUCTURAL) {
      buildStructuralHierarchy(graph, result);
    } else {
      buildFlatHierarchy(graph, result);
    }

    // The fifth argument is true when the whole graph fits into one aggregation, for example 8
    // nodes with the default maximum of 10; the sixth is the negation of nodesOnlyOnLeaves. The
    // node type policy is narrowed to a byte, which holds its values 0 to 2.
    final AggregationContext context = new AggregationContext((byte) nodeTypeHandlingPolicy.value(),
        (byte) aggregationPolicy.value(), minimumClusterSize, maximumClusterSize,
        graph.nodeCount() <= maximumClusterSize, !nodesOnlyOnLeaves, maximumDuration);
    AggregationAlgorithm algorithm = new PreconditionAlgorithm(new FilteredAlgorithm((AggregationAlgorithm) null));
    if (nodesOnlyOnLeaves) {
      algorithm = new NegatedAlgorithm(algorithm);
    }
    if (algorithm.accepts(context)) {
      algorithm.acceptsGraph(graph, result, context);
    }
  }

  /**
   * Puts every node in an aggregation of its own below one common root.
   */
  private static void buildFlatHierarchy(Graph graph, INodeMap result) {
    final AggregationInfo root = new AggregationInfo(null, true);
    // Each node gets its own info below the shared root; the root itself is never stored in the
    // result.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      result.set(nc.node(), new AggregationInfo(root));
    }
  }

  /**
   * Grows the aggregations along the edges from the top-level nodes.
   */
  private void buildStructuralHierarchy(Graph graph, INodeMap result) {
    // Without a provider for top-level nodes, a temporary map marks the nodes chosen by isHub; it
    // is disposed in the finally block.
    IDataProvider topLevel = graph.getDataProvider(TOP_LEVEL_NODES_DPKEY);
    INodeMap chosen = null;
    if (topLevel == null) {
      chosen = graph.createNodeMap();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        chosen.setBool(nc.node(), isHub(nc.node()));
      }
      topLevel = chosen;
    }
    final NodeAggregationComputer computer = new NodeAggregationComputer();
    // Both limits are at least 2 even when the maximum cluster size is set to 0 or 1, for example
    // 1 becomes 2.
    computer.setMaxAggregationSize(Math.max(2, maximumClusterSize));
    computer.setMaxChildCount(Math.max(2, maximumClusterSize));
    // The providers are attached only while the computer runs and are removed in the finally
    // block, so they do not stay on the graph when aggregate throws.
    graph.addDataProvider(NodeAggregationComputer.aggregationInfoKey, result);
    graph.addDataProvider(NodeAggregationComputer.topLevelNodesKey, topLevel);
    try {
      computer.aggregate(graph);
    } finally {
      graph.removeDataProvider(NodeAggregationComputer.aggregationInfoKey);
      graph.removeDataProvider(NodeAggregationComputer.topLevelNodesKey);
      if (chosen != null) {
        graph.disposeNodeMap(chosen);
      }
    }
  }

  /**
   * Returns whether the node has at least one neighbor and at least as many neighbors as each of its neighbors.
   */
  private static boolean isHub(Node node) {
    // Ties count as hubs: in a cycle every node is one, and in a path a-b-c only b is. A node
    // without edges never is.
    final int degree = node.degree();
    if (degree == 0) {
      return false;
    }
    for (INodeCursor nc = node.getNeighborCursor(); nc.ok(); nc.next()) {
      if (nc.node().degree() > degree) {
        return false;
      }
    }
    return true;
  }
}
