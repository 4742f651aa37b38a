package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Centrality;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Calculates the closeness centrality for the nodes of a graph.
 * Disconnected graphs are processed component by component; nodes that form a component on their own get the
 * value 1.
 * When no <em><tt>subgraphNodes</tt></em> and no <em><tt>subgraphEdges</tt></em> are explicitly defined, the results
 * obtained by the algorithm will reflect the centrality values for the entire graph. Setting <em><tt>subgraphNodes</tt></em>
 * and/or <em><tt>subgraphEdges</tt></em> restricts the output to the sources of the item collections.
 */
public class ClosenessCentrality {
  private ItemMapping<IEdge,Double> weights;
  private boolean directed = true;

  /**
   * Stores the edge weights for weighted closeness centrality.
   */
  @Nonnull
  public final ItemMapping<IEdge,Double> getWeights() {
    // Created on first access, so this getter never returns null. The function, mapper, constant
    // and map overloads all configure this one mapping.
    return weights != null ? weights : (weights = new ItemMapping<>(Double.class));
  }

  /**
   * Stores the edge weights for weighted closeness centrality.
   */
  public final void setWeights(@Nonnull ItemMapping<IEdge,Double> value) {
    // An explicit null is rejected here, although the field itself starts out null until first
    // use.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    weights = value;
  }

  /**
   * Sets the edge weights by a function.
   */
  public final void setWeights(@Nullable Function<IEdge,Double> weightFunction) {
    getWeights().setFunction(weightFunction);
  }

  /**
   * Sets the edge weights by a mapper.
   */
  public final void setWeights(@Nonnull IMapper<IEdge,Double> mapper) {
    getWeights().setMapper(mapper);
  }

  /**
   * Sets a constant edge weights value.
   */
  public final void setWeights(double constant) {
    getWeights().setConstant(constant);
  }

  /**
   * Sets edge weights by a map.
   */
  public final void setWeights(@Nullable Map<IEdge,Double> dictionary) {
    getWeights().setMap(dictionary);
  }

  /**
   * If this option is set to <code>true</code>, a directed analysis is run.
   * <p>
   * If set to <code>false</code>, an undirected analysis is run, discarding edge directions.
   * </p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDirected() {
    return directed;
  }

  /**
   * If this option is set to <code>true</code>, a directed analysis is run.
   * <p>
   * If set to <code>false</code>, an undirected analysis is run, discarding edge directions.
   * </p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDirected(boolean value) {
    directed = value;
  }

  /**
   * Runs this algorithm on the specified graph synchronously.
   */
  @Nonnull
  public final Result run(@Nonnull IGraph graph) {
    ClosenessInput input = new ClosenessInput();
    checkWeights(graph, input);
    return computeCentrality(graph, input);
  }

  /**
   * Runs this algorithm on the specified graph asynchronously.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull IGraph graph) {
    // Input preparation and weight validation run on the calling thread. A non-positive weight
    // therefore throws from runAsync itself rather than failing the returned stage.
    ClosenessInput input = new ClosenessInput();
    checkWeights(graph, input);
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return computeCentrality(graph, input);
      }
    });
  }

  private Result computeCentrality(final IGraph graph, final ClosenessInput input) {
    try {
      YGraphAdapter adapter = new YGraphAdapter(graph,
          input.hasNodes ? input.nodes : null,
          input.hasEdges ? input.edges : null);
      Graph yGraph = adapter.getYGraph();

      final Mapper<INode, Double> closenessCentralityMap = new Mapper<>(Double.class);
      INodeMap yClosenessCentralityMap = adapter.createNodeMap(closenessCentralityMap);
      IEdgeMap yEdgeWeights = ItemMapFactory.createEdgeMap(adapter, input.edgeWeights);
      // A lone node gets 1 directly instead of going through the centrality routine. This matches
      // the value given to single-node components below.
      if (yGraph.nodeCount() == 1) {
        closenessCentralityMap.setValue(adapter.getOriginalNode(IterableExtensions.first(yGraph.getNodes())), 1d);
      } else {
        // An empty graph has no components, so it also takes the whole-graph branch, and the
        // result maps stay empty.
        NodeList[] connectedComponents = GraphConnectivity.connectedComponents(yGraph);
        if (connectedComponents.length <= 1) {
          Centrality.closenessCentrality(yGraph, yClosenessCentralityMap, directed, yEdgeWeights);
        } else {
          // compute each component separately by hiding all other nodes
          LayoutGraphHider hider = new LayoutGraphHider(yGraph);
          for (NodeList connectedComponentNodes : connectedComponents) {
            // Single-node components skip the hider and receive 1, the same value a one-node graph
            // gets.
            if (connectedComponentNodes.size() == 1) {
              INode connectedComponentNode = adapter.getOriginalNode(connectedComponentNodes.firstNode());
              closenessCentralityMap.setValue(connectedComponentNode, 1d);
            } else {
              // Everything must be hidden first. Otherwise the nodes unhidden for the previous
              // component would stay visible, and the next call would measure both components
              // together.
              hider.hideAll();
              hider.unhideNodes(connectedComponentNodes, true);
              Centrality.closenessCentrality(yGraph, yClosenessCentralityMap, directed, yEdgeWeights);
            }
          }
        }
      }

      // Only nodes that received a value get an entry. Any other node read from the result yields
      // the default -1.
      final Mapper<INode, Double> closenessCentralityMapFiltered = new Mapper<>(Double.class);
      closenessCentralityMapFiltered.setDefaultValue(-1d);
      final Mapper<INode, Double> normalizedClosenessCentralityMapFiltered = new Mapper<>(Double.class);
      normalizedClosenessCentralityMapFiltered.setDefaultValue(-1d);
      // With no entries both loops do nothing, so the result reports a minimum of +Infinity and a
      // maximum of -Infinity.
      double minimum = Double.POSITIVE_INFINITY;
      double maximum = Double.NEGATIVE_INFINITY;
      for (Map.Entry<INode, Double> entry : closenessCentralityMap.getEntries()) {
        closenessCentralityMapFiltered.setValue(entry.getKey(), entry.getValue());
        if (maximum < entry.getValue()) {
          maximum = entry.getValue();
        }
        if (minimum > entry.getValue()) {
          minimum = entry.getValue();
        }
      }
      // normalize by the maximum value unless it is zero
      for (Map.Entry<INode, Double> entry : closenessCentralityMap.getEntries()) {
        INode key = entry.getKey();
        // Example: raw values 0.2, 0.4 and 0.5 become 0.4, 0.8 and 1.0. With a maximum of 0 the
        // raw values are kept, because 0 / 0 would give NaN.
        double centrality = (maximum != 0.0) ? entry.getValue() / maximum : entry.getValue();
        normalizedClosenessCentralityMapFiltered.setValue(key, centrality);
      }

      Result result = new Result();
      result.setNodeCentrality(new ResultItemMapping<>(Double.class, closenessCentralityMapFiltered));
      result.setNormalizedNodeCentrality(new ResultItemMapping<>(Double.class, normalizedClosenessCentralityMapFiltered));
      result.setMinimumNodeCentrality(minimum);
      result.setMaximumNodeCentrality(maximum);
      return result;
    } catch (RuntimeException ex) {
      // Any runtime failure in the computation surfaces as IllegalStateException, keeping the
      // message and the original exception as cause. For runAsync this happens inside the returned
      // stage.
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  private ItemCollection<INode> subgraphNodes;

  /**
   * Defines which nodes should be considered in the closeness centrality calculation. If not set, all nodes will be
   * considered.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    // Created on first access so the overloads below all configure one collection; this getter
    // never returns null.
    return subgraphNodes != null ? subgraphNodes : (subgraphNodes = new ItemCollection<>());
  }

  /**
   * Defines which nodes should be considered in the closeness centrality calculation. If not set, all nodes will be
   * considered.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    subgraphNodes = value;
  }

  /**
   * Sets the nodes of the subgraph by a mapper.
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode,Boolean> predicate) {
    getSubgraphNodes().setMapper(predicate);
  }

  /**
   * Sets the nodes of the subgraph by a predicate.
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> predicate) {
    getSubgraphNodes().setPredicate(predicate);
  }

  /**
   * Sets the nodes of the subgraph by a collection.
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> nodes) {
    getSubgraphNodes().setSource(nodes);
  }

  /**
   * Sets the node of the subgraph.
   */
  public final void setSubgraphNodes(@Nullable INode node) {
    getSubgraphNodes().setItem(node);
  }

  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Defines which edges should be considered in the closeness centrality calculation. If not set, all edges will be
   * considered.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    return subgraphEdges != null ? subgraphEdges : (subgraphEdges = new ItemCollection<>());
  }

  /**
   * Defines which edges should be considered in the closeness centrality calculation. If not set, all edges will be
   * considered.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    subgraphEdges = value;
  }

  /**
   * Sets the edges of the subgraph by a mapper.
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge,Boolean> predicate) {
    getSubgraphEdges().setMapper(predicate);
  }

  /**
   * Sets the edges of the subgraph by a predicate.
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> predicate) {
    getSubgraphEdges().setPredicate(predicate);
  }

  /**
   * Sets the edges of the subgraph by a collection.
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> edges) {
    getSubgraphEdges().setSource(edges);
  }

  /**
   * Sets the edge of the subgraph.
   */
  public final void setSubgraphEdges(@Nullable IEdge edge) {
    getSubgraphEdges().setItem(edge);
  }

  /**
   * Reads the weights and subgraph fields directly, not through the lazy getters. Settings that
   * were never touched therefore reach resolve and initialize as null.
   */
  private void checkWeights(IGraph graph, ClosenessInput input) {
    input.initialize(graph, subgraphNodes, subgraphEdges);
    input.edgeWeights = ItemMapFactory.resolveMapper(Double.class, this.weights, input.edges);
    // When resolve yields null, no check runs and null is handed on to the edge map creation.
    if (input.edgeWeights != null) {
      for (IEdge e : input.edges) {
        double w = input.edgeWeights.getValue(e);
        // A weight of 0.0 is rejected just like a negative one. Every edge in the input is
        // checked, so a single bad weight aborts the whole run.
        if (w <= 0.0) {
          throw new IllegalStateException("Edge weights for closeness centrality must be positive.");
        }
      }
    }
  }

  /**
   * Contains the result values of the calculation by the {@link ClosenessCentrality} algorithm.
   */
  public static final class Result {
    /**
     * Filled once by computeCentrality through the package-private setters. The constructor is
     * package-private too, so instances only come from this package.
     */
    private ResultItemMapping<INode, Double> nodeCentrality;
    private ResultItemMapping<INode, Double> normalizedNodeCentrality;
    private double minimumNodeCentrality;
    private double maximumNodeCentrality;

    Result() {
    }

    /**
     * Gets a map which assigns each node to its closeness centrality value.
     */
    @Nonnull
    public final ResultItemMapping<INode, Double> getNodeCentrality() {
      return nodeCentrality;
    }

    void setNodeCentrality(@Nonnull ResultItemMapping<INode, Double> value) {
      nodeCentrality = value;
    }

    /**
     * Gets a map which assigns each node to its normalized closeness centrality value.
     */
    @Nonnull
    public final ResultItemMapping<INode, Double> getNormalizedNodeCentrality() {
      return normalizedNodeCentrality;
    }

    void setNormalizedNodeCentrality(@Nonnull ResultItemMapping<INode, Double> value) {
      normalizedNodeCentrality = value;
    }

    /**
     * Gets the minimum closeness centrality value of any node in the previously evaluated subgraph.
     */
    public final double getMinimumNodeCentrality() {
      return minimumNodeCentrality;
    }

    void setMinimumNodeCentrality(double value) {
      minimumNodeCentrality = value;
    }

    /**
     * Gets the maximum closeness centrality value of any node in the previously evaluated subgraph.
     */
    public final double getMaximumNodeCentrality() {
      return maximumNodeCentrality;
    }

    void setMaximumNodeCentrality(double value) {
      maximumNodeCentrality = value;
    }
  }

  /**
   * Carries the resolved edge weights from checkWeights to computeCentrality, together with the
   * node and edge selection.
   */
  private static final class ClosenessInput extends GraphInput {
    public IMapper<IEdge, Double> edgeWeights;
  }
}
