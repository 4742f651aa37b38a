package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * An extension of the layer sequencers that is registered with the graph under {@link #CROSSING_EVALUATOR_DPKEY}.
 * It adds its own costs to the crossing count of a layer order and may adjust the order of each layer, and it may
 * take over the routing of special edges, for which it computes the paths.
 * <p>
 * Without a registered evaluator the sequencers work on their own.
 * </p>
 */
interface CrossingEvaluator
{
  /**
   * Key of the graph data provider that holds the evaluator.
   */
  GraphDpKey<CrossingEvaluator> CROSSING_EVALUATOR_DPKEY =
      new GraphDpKey<>(CrossingEvaluator.class, CrossingEvaluator.class, "CrossingEvaluatorDpKey");

  /**
   * Returns the evaluator registered with the graph, or <code>null</code> if there is none.
   */
  static CrossingEvaluator fromGraph(LayoutGraph graph) {
    // A graph without this provider has no evaluator.
    final IDataProvider dp = graph.getDataProvider(CROSSING_EVALUATOR_DPKEY);
    final Object evaluator = dp != null ? dp.get(graph) : null;
    // A registered value of another type is treated as no evaluator, not as an error.
    return evaluator instanceof CrossingEvaluator ? (CrossingEvaluator) evaluator : null;
  }

  /**
   * Returns the evaluator that takes part in the sequencing of the graph, i.e. the one registered with the graph,
   * or <code>null</code> if there is none.
   */
  static CrossingEvaluator create(LayoutGraph graph) {
    // No new instance is made; the result is the registered evaluator or null, as with fromGraph.
    return fromGraph(graph);
  }

  /**
   * Returns whether the evaluator computes paths.
   */
  boolean isEnabled();

  /**
   * Returns whether the evaluator routes the given edge.
   */
  boolean isHandled(Edge edge);

  /**
   * Returns the kind of the given routed edge; the kinds 4 and 5 mark edges whose end nodes the evaluator places.
   */
  int getEdgeType(Edge edge);

  /**
   * Computes the paths of the routed edges and stores them in the given map.
   * @param graph the graph
   * @param provider the layout data of the nodes and edges
   * @param edgePaths receives the paths of the edges
   * @param layerTop the top coordinate of each layer
   * @param layerBottom the bottom coordinate of each layer
   * @param layers the layers
   * @param floatSplits whether split edges may float
   */
  void computePaths(LayoutGraph graph, ILayoutDataProvider provider, IEdgeMap edgePaths, double[] layerTop,
      double[] layerBottom, ILayers layers, boolean floatSplits);

  /**
   * Returns whether a path was computed for the given edge.
   */
  boolean hasPrecomputedPath(Edge edge);

  /**
   * Returns the computed path of the edge for a bend at the given position, based on the given current path.
   */
  YList getPathForPosition(Edge edge, byte position, YList path);

  /**
   * Releases the data of the current run.
   */
  void cleanUp();

  /**
   * Returns the cost the evaluator adds to the crossing count of the given layer order.
   */
  double additionalCost(YList[] layers, int[] layerCounts, ILayoutDataProvider provider);

  /**
   * Evaluates the final layer order.
   */
  void evaluate(ILayoutDataProvider provider, int[] layerCounts, YList[] layers, Object context);

  /**
   * Adjusts the order of a layer after it was sorted.
   */
  void processLayer(YList layer, int[] positions, ILayoutDataProvider provider);
}
