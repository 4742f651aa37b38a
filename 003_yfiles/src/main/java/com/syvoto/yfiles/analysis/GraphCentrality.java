package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Graph;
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
 * Calculates the graph centrality values for a given input graph.
 * The algorithm calculates a centrality value for every node. Optionally, weights can be assigned to edges.
 * The behavior of the algorithm can also be restricted to consider only a supplied subgraph.
 * Use {@link GraphCentrality#setDirected directed} to specify if edge directions should be taken into account and
 * {@link GraphCentrality#setWeights EdgeWeights} to provide edge weights.
 * @see com.syvoto.yfiles.algorithms.Centrality
 */
public class GraphCentrality {
  /**
   * Per-run snapshot of subgraph data plus the resolved weights, created anew by each run call.
   */
  private static final class RunState extends SubgraphAwareData {
    /**
     * The weights for the centrality algorithm.
     */
    public IMapper<IEdge,Double> weights;
  }

  private ItemMapping<IEdge,Double> weights;
  /**
   * Directed centrality is the default, matching the DefaultValue annotations.
   */
  private boolean directed = true;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  public GraphCentrality() {
  }

  /**
   * Gets the edge weights mapping.
   * The setters are overloaded and also accept:
   * <ul>
   * <li>a simple function that delivers edge weights,</li>
   * <li>a {@link com.syvoto.yfiles.graph.IMapper} instance, which stores the values for the items,</li>
   * <li>a map of edge weights,</li>
   * <li>or a constant edge weight that is used for all edges.</li>
   * </ul>
   * Edge weights must be positive, otherwise an error is reported.
   * @return the current mapping
   */
  @Nonnull
  public final ItemMapping<IEdge,Double> getWeights() {
    if(weights==null){
      weights = new ItemMapping<>(Double.class);
    }
    return weights;
  }

  /**
   * Sets the edge weights mapping.
   */
  public final void setWeights(final @Nonnull ItemMapping<IEdge, Double> value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    weights = value;
  }

  /**
   * Sets the edge weights mapping.
   */
  public final void setWeights(final @Nullable Function<IEdge, Double> value) {
    getWeights().setFunction(value);
  }

  /**
   * Sets the edge weights mapping.
   */
  public final void setWeights(final @Nonnull IMapper<IEdge, Double> value) {
    getWeights().setMapper(value);
  }

  /**
   * Sets the edge weights mapping.
   */
  public final void setWeights(final double value) {
    getWeights().setConstant(value);
  }

  /**
   * Sets the edge weights mapping.
   */
  public final void setWeights(final @Nullable Map<IEdge, Double> value) {
    getWeights().setMap(value);
  }

  /**
   * Determines whether the directed or undirected centrality should be calculated.
   * @return whether directed centrality should be calculated by this instance.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDirected() {
    return directed;
  }

  /**
   * Determines whether the directed or undirected centrality should be calculated.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDirected(boolean value) {
    directed = value;
  }

  /**
   * Runs the centrality algorithm on the given graph.
   * This returns a result object with the centrality values.
   */
  @Nonnull
  public final Result run(final @Nonnull IGraph graph) {
    final RunState runState = new RunState();
    prepareRun(graph, runState);
    return computeCentrality(graph, runState);
  }

  /**
   * Asynchronously runs the centrality algorithm on the given graph.
   * This returns a result object with the centrality values.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(final @Nonnull IGraph graph) {
    // Preparation and weight validation run synchronously, so a non-positive weight throws from
    // runAsync itself instead of inside the stage.
    final RunState runState = new RunState();
    prepareRun(graph, runState);
    return PromiseLike.create(new Supplier<Result>(){
      public Result get() {
        return computeCentrality(graph, runState);
      }
    });
  }

  private Result computeCentrality(final IGraph graph, final RunState runState) {
    try {
      Result result;   
      YGraphAdapter adapter = new YGraphAdapter(graph, runState.useSubgraphNodes ? runState.nodes : null, runState.useSubgraphEdges ? runState.edges : null);
      Graph graph2D = adapter.getYGraph();
    
      var nodeCentrality = new Mapper<INode, Double>(Double.class);
      nodeCentrality.setDefaultValue(0.0);
      var yCentrality = adapter.createNodeMap(nodeCentrality);
    
      // The edge map is created whether or not weights were configured, and is handed to every
      // centrality call below.
      var weightMap = ItemMapFactory.createEdgeMap(adapter, runState.weights);
    
      // A graph with exactly one node gets centrality 1.0 directly instead of running the
      // algorithm.
      if (graph2D.nodeCount() == 1) {
        var node = IterableExtensions.first(graph2D.getNodes());
        nodeCentrality.setValue(adapter.getOriginalNode(node), 1.0);
      } else {
        var connectedComponents = com.syvoto.yfiles.algorithms.GraphConnectivity.connectedComponents(graph2D);
        // With zero or one component the algorithm runs once on the whole graph; an empty graph
        // also takes this path.
        if (connectedComponents.length <= 1) {
          com.syvoto.yfiles.algorithms.Centrality.graphCentrality(graph2D, yCentrality, isDirected(), weightMap);
        } else {
          // With several components each one is computed in isolation by hiding all other nodes,
          // all writing into the same yCentrality map.
          var hider = new com.syvoto.yfiles.algorithms.LayoutGraphHider(graph2D);
          for (var component : connectedComponents) {
            // A single-node component is set to 1.0 directly, matching the single-node graph case
            // above.
            if (component.size() == 1) {
              nodeCentrality.setValue(adapter.getOriginalNode(component.firstNode()), 1.0);
              continue;
            }
            hider.hideAll();
            // The second argument also restores the edges of the component, so it is processed
            // with its own connections.
            hider.unhideNodes(component, true);
            com.syvoto.yfiles.algorithms.Centrality.graphCentrality(graph2D, yCentrality, isDirected(), weightMap);
          }
        }
      }
    
      // Default of -1 marks nodes that never received a value, such as nodes outside the subgraph.
      var normalizedNodeCentrality = new Mapper<INode, Double>(Double.class);
      normalizedNodeCentrality.setDefaultValue(-1d);
    
      var unnormalizedNodeCentrality = new Mapper<INode, Double>(Double.class);
      unnormalizedNodeCentrality.setDefaultValue(-1d);
    
      // Start at the opposite infinities so the first entry always replaces both bounds; with no
      // entries they stay infinite in the result.
      double minimumDistance = Double.POSITIVE_INFINITY;
      double maximumDistance = Double.NEGATIVE_INFINITY;
      var iterator = nodeCentrality.getEntries().iterator();
    
      // First pass copies every value and tracks the extremes, since normalization needs the
      // maximum before any value is divided.
      for(;iterator.hasNext();){
        var entry = iterator.next();
        unnormalizedNodeCentrality.setValue(entry.getKey(), entry.getValue());
        if (maximumDistance < entry.getValue()) {
          maximumDistance = entry.getValue();
        }
    
        if (minimumDistance > entry.getValue()) {
          minimumDistance = entry.getValue();
        }
      }
    
      // Second pass divides by the maximum, e.g. values 2, 4 and 8 normalize to 0.25, 0.5 and 1.0.
      iterator = nodeCentrality.getEntries().iterator();
      for(;iterator.hasNext();){
        var entry = iterator.next();
        double value;
        // A maximum of zero means all values are zero or negative, so the raw value is kept as is.
        if (maximumDistance != 0) {
          value = entry.getValue() / maximumDistance;
        } else {
          // avoid dividing by zero
          value = entry.getValue();
        }
    
        normalizedNodeCentrality.setValue(entry.getKey(), value);
      }
    
      result = new Result();
      result.setNodeCentrality(new ResultItemMapping<INode, Double>(Double.class, unnormalizedNodeCentrality));
      result.setNormalizedNodeCentrality(new ResultItemMapping<INode, Double>(Double.class, normalizedNodeCentrality));
      result.setMinimumNodeCentrality(minimumDistance);
      result.setMaximumNodeCentrality(maximumDistance);
    
      return result;
    } catch(RuntimeException e) {
      // Runtime failures from adaptation, hiding or centrality computation are rethrown as
      // IllegalStateException with the cause attached.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Gets the subgraph nodes that limit the scope of this algorithm.
   * @return an item collection implementation that stores the desired nodes.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    if(subgraphNodes==null){
      subgraphNodes = new ItemCollection<>();
    }
    return subgraphNodes;
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    subgraphNodes = value;
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode,Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphNodes(@Nullable INode value) {
    getSubgraphNodes().setItem(value);
  }

  /**
   * Gets the subgraph edges that limit the scope of this algorithm.
   * @return an item collection implementation that stores the desired edges.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    if(subgraphEdges==null){
      subgraphEdges = new ItemCollection<>();
    }
    return subgraphEdges;
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    subgraphEdges = value;
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge,Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Sets the subgraph that limits the scope of this algorithm.
   */
  public final void setSubgraphEdges(@Nullable IEdge value) {
    getSubgraphEdges().setItem(value);
  }

  /**
   * Prepare the algorithm run and validate the edge weights.
   */
  private void prepareRun(final IGraph graph, final RunState runState) {
    // Subgraph initialization must precede weight resolution because the mapping and the check are
    // bound to runState.edges.
    runState.initialize(graph, subgraphNodes, subgraphEdges);
    runState.weights = ItemMapFactory.createItemMapping(Double.class, this.weights, runState.edges);
    if (runState.weights != null) {
      for (IEdge edge : runState.edges) {
        double length = runState.weights.getValue(edge);
        // Zero is rejected along with negative values; weights must be strictly positive, unlike
        // the costs in feedback edge set.
        if (length <= 0) {
          throw new IllegalStateException("Edge weights for graph centrality must be positive.");
        }
      }
    }
  }

  /*
   * Contains the results of {@link GraphCentrality#run run} and {@link GraphCentrality#runAsync runAsync}.
   */
  public static final class Result {
    private ResultItemMapping<INode, Double> nodeCentrality;
    private ResultItemMapping<INode, Double> normalizedNodeCentrality;
    /**
     * Named minimum and maximum centrality but filled from minimumDistance and maximumDistance,
     * the bounds of the unnormalized values.
     */
    private double minimumNodeCentrality;
    private double maximumNodeCentrality;

    Result() {
      
    }

    /**
     * Returns the mapping of nodes to their centrality values.
     */
    @Nonnull
    public final ResultItemMapping<INode, Double> getNodeCentrality() {
      return nodeCentrality;
    }

    void setNodeCentrality(final @Nonnull ResultItemMapping<INode, Double> value) {
      nodeCentrality = value;
    }

    /**
     * Returns the mapping of nodes to their normalized centrality values.
     * The normalized centrality value is the centrality value of a node divided by the maximum node centrality in
     * the graph.
     */
    @Nonnull
    public final ResultItemMapping<INode, Double> getNormalizedNodeCentrality() {
      return normalizedNodeCentrality;
    }

    void setNormalizedNodeCentrality(final @Nonnull ResultItemMapping<INode, Double> value) {
      normalizedNodeCentrality = value;
    }

    /**
     * Returns the minimum centrality value.
     */
    public final double getMinimumNodeCentrality() {
      return minimumNodeCentrality;
    }

    void setMinimumNodeCentrality(double value) {
      minimumNodeCentrality = value;
    }

    /**
     * Returns the maximum centrality value.
     */
    public final double getMaximumNodeCentrality() {
      return maximumNodeCentrality;
    }

    void setMaximumNodeCentrality(double value) {
      maximumNodeCentrality = value;
    }
  }
}
