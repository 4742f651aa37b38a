package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Centrality;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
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
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * This algorithm calculates the betweenness centrality for nodes of a graph and the betweenness centrality for edges of
 * a graph.
 * <p>
 * The <em>betweenness</em> of an object <code>o</code> is defined as the ratio of shortest paths from
 * <code>s</code> to <code>t</code>, <code>s != t != o</code>, that pass through <code>o</code>, over all shortest
 * paths from <code>s</code> to <code>t</code>. The betweenness centrality is the total betweenness of an object.
 * </p>
 * <p>
 * Setting the {@link #getSubgraphNodes() } and {@link #getSubgraphEdges() } of this algorithm restricts the
 * calculation to the given nodes and edges.
 * </p>
 * <h2 id="settings">Options</h2>
 *
 * <dl class="props">
 *
 * <dt id="weights">
 * <span class="name">Edge Weights </span>
 * </dt>
 *
 * <dd>This field provides weights for weighted graphs. The default is <code>null</code>, i.e. unweighted betweenness
 * centrality is calculated. If a mapper with keys of type {@link IEdge} and  values of type {@link Double}
 * is provided then those weights are used.</dd>
 *
 * <dt id="-">
 * <span class="name">Direction Sensitive Weighting </span>
 * </dt>
 *
 * <dd>Whether or not to take edge direction into consideration. The default is <code>true</code>.</dd>
 *
 * <dt id="-">
 * <span class="name">Network </span>
 * </dt>
 *
 * <dd>Collections of nodes and edges that represent the network for which betweenness centrality values will be
 * calculated.</dd>
 *
 * </dl>
 */
public class BetweennessCentrality {
  private ItemMapping<IEdge, Double> weights;
  private boolean directed = true;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Returns the edge weights for the algorithm.
   * <p>
   * The
   * standard returned mapping is a proper {@link IMapper}. By default it is initialized such that it always evaluates
   * to
   * <code>null</code>, i.e., no custom weights are used. To use custom weights, provide the keys and the weight values
   * for all edges of
   * the graph, e.g. by calling {@link #setWeights(IMapper)} with a hash table of objects.
   * </p>
   * <p>
   * <b>Note</b>: Edges and custom weights are bound with this collection, and all values stored in the collection
   * have to be {@link Double} values.
   * </p>
   *
   */
  @Nonnull
  public final ItemMapping<IEdge, Double> getWeights() {
    if (weights != null) {
      return weights;
    }
    // Created lazily on first access and then reused. The setWeights overloads that take a
    // function, mapper, constant or map all configure this same instance instead of replacing it.
    return weights = new ItemMapping<>(Double.class);
  }

  /**
   * Sets the edge weights for the algorithm.
   *
   */
  public final void setWeights(@Nonnull ItemMapping<IEdge, Double> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // Replaces the whole mapping object. Any weights configured earlier through the other
    // overloads are discarded.
    weights = value;
  }

  /**
   * Sets the edge weights for the algorithm.
   *
   */
  public final void setWeights(@Nullable Function<IEdge, Double> value) {
    // Configures the existing mapping, creating it if needed.
    getWeights().setFunction(value);
  }

  /**
   * Sets the edge weights for the algorithm.
   *
   */
  public final void setWeights(@Nonnull IMapper<IEdge, Double> value) {
    getWeights().setMapper(value);
  }

  /**
   * Sets the edge weights for the algorithm.
   *
   */
  public final void setWeights(double value) {
    // A constant weight applies to every edge. It must still be finite and greater than 0, or the
    // run throws.
    getWeights().setConstant(value);
  }

  /**
   * Sets the edge weights for the algorithm.
   *
   */
  public final void setWeights(@Nullable Map<IEdge, Double> value) {
    getWeights().setMap(value);
  }

  /**
   * Indicates whether to take direction of edges into account when calculating betweenness values,
   * see <a href="#-">Direction-Sensitive Weighting</a>.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDirected() {
    return directed;
  }

  /**
   * Sets the flag indicating whether to take direction of edges into account when calculating betweenness values,
   * see <a href="#-">Direction-Sensitive Weighting</a>.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDirected(boolean value) {
    directed = value;
  }


  /**
   * Returns the collection of nodes for which the betweenness centrality shall be calculated.
   *
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    if (subgraphNodes != null) {
      return subgraphNodes;
    }
    // Created lazily, so the setSubgraphNodes overloads that take a mapper, predicate, source or
    // item share and configure one collection.
    return subgraphNodes = new ItemCollection<>();
  }

  /**
   * Sets the collection of nodes for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all nodes of the network are
   * considered.
   * </p>
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    // The field is assigned without a null check, unlike setWeights. A null here leads to null
    // being passed to context.init on the next run.
    subgraphNodes = value;
  }

  /**
   * Sets the collection of nodes for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all nodes of the network are
   * considered.
   * </p>
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Sets the collection of nodes for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all nodes of the network are
   * considered.
   * </p>
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Sets the collection of nodes for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all nodes of the network are
   * considered.
   * </p>
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Sets the collection of nodes for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all nodes of the network are
   * considered.
   * </p>
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable INode value) {
    getSubgraphNodes().setItem(value);
  }


  /**
   * Returns the collection of edges for which the betweenness centrality shall be calculated.
   *
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges != null) {
      return subgraphEdges;
    }
    // Created lazily, so the setSubgraphEdges overloads that take a mapper, predicate, source or
    // item share and configure one collection.
    return subgraphEdges = new ItemCollection<>();
  }

  /**
   * Sets the collection of edges for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all edges of the network are
   * considered.
   * </p>
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    // The field is assigned without a null check. A null here leads to null being passed to
    // context.init on the next run.
    subgraphEdges = value;
  }

  /**
   * Sets the collection of edges for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all edges of the network are
   * considered.
   * </p>
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Sets the collection of edges for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all edges of the network are
   * considered.
   * </p>
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Sets the collection of edges for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all edges of the network are
   * considered.
   * </p>
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Sets the collection of edges for which the betweenness centrality shall be calculated.
   * <p>
   * The default is an empty source collection, which means all edges of the network are
   * considered.
   * </p>
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable IEdge value) {
    getSubgraphEdges().setItem(value);
  }


  /**
   * Each instance stores all data needed for a single algorithm run.
   */
  private static final class RunContext extends GraphInput {
    public IMapper<IEdge, Double> edgeWeights;
  }


  /**
   * Runs the algorithm on the given graph.
   *
   * @param graph The graph to run the algorithm on.
   * @return The results of the calculations.
   */
  @Nonnull
  public final Result run(@Nonnull final IGraph graph) {
    // A fresh context per call means concurrent runs do not share state.
    final RunContext context = new RunContext();
    validateWeights(graph, context);
    return computeResult(graph, context);
  }

  /**
   * Asynchronously runs the algorithm on the given graph.
   *
   * @param graph The graph to run the algorithm on.
   * @return The results of the calculations.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    final RunContext context = new RunContext();
    // Validation runs on the calling thread, so invalid weights throw from runAsync itself rather
    // than failing the returned stage.
    validateWeights(graph, context);
    // Only the calculation is deferred. It reads isDirected() when it runs, so changing that flag
    // before the task executes changes the result.
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
          return computeResult(graph, context);
      }
    });
  }

  private void validateWeights(IGraph graph, RunContext context) {
    // Snapshots the node and edge subsets chosen at this moment. Later changes to the subgraph
    // collections only affect the next run.
    context.init(graph, subgraphNodes, subgraphEdges);
    // The result is null when no weights are configured. In that case the check below is skipped
    // and the calculation runs unweighted.
    context.edgeWeights = ItemMapFactory.resolveMapper(Double.class, weights, context.edges);
    if (context.edgeWeights != null) {
      for (IEdge edge : context.edges) {
        double value = context.edgeWeights.getValue(edge);
        // Rejects zero, negative and infinite weights before the run starts. A NaN weight gets
        // through, because both comparisons are false for NaN.
        if (value <= 0 || Double.isInfinite(value)) {
          throw new IllegalStateException("Edge weights for betweenness centrality must be finite and positive.");
        }
      }
    }
  }

  private Result computeResult(IGraph graph, RunContext context) {
    IEdge edge;
    INode node;

    try {
      // Passing null instead of the collection makes the adapter include every node. The same
      // applies to edges on the next line.
      final Iterable<INode> tempNodes = context.filterNodes ? context.nodes : null;
      final Iterable<IEdge> edges = context.filterEdges ? context.edges : null;
      // yFiles for Java has a GraphAdapter which can be used to work on subgraphs
      final YGraphAdapter adapter = new YGraphAdapter(graph, tempNodes, edges);
      final Mapper<INode, Double> nodeCentralityMapper = new Mapper<INode, Double>(Double.class);
      // A default of 0 keeps the node-map reads from yielding null during the calculation.
      nodeCentralityMapper.setDefaultValue(0d);
      final INodeMap nodeCentrality = adapter.createNodeMap(nodeCentralityMapper);
      final Mapper<IEdge, Double> edgeCentralityMapper = new Mapper<IEdge, Double>(Double.class);
      // A default of 0 keeps the edge-map reads from yielding null during the calculation.
      edgeCentralityMapper.setDefaultValue(0d);
      final IEdgeMap edgeCentrality = adapter.createEdgeMap(edgeCentralityMapper);
      // A null weight mapping is passed through as is. The call below then gets the weights from
      // this adapter, or none.
      final IEdgeMap weightsAdapter = ItemMapFactory.toEdgeMap(adapter, context.edgeWeights);

      // do the betweenness centrality calculation
      Centrality.nodeEdgeBetweenness(adapter.getYGraph(), nodeCentrality, edgeCentrality, isDirected(), weightsAdapter);

      // create the result mappers
      Mapper<INode, Double> nodemap = new Mapper<INode, Double>(Double.class);
      Mapper<IEdge, Double> edgemap = new Mapper<IEdge, Double>(Double.class);
      Mapper<INode, Double> normalizedNodemap = new Mapper<INode, Double>(Double.class);
      Mapper<IEdge, Double> normalizedEdgemap = new Mapper<IEdge, Double>(Double.class);

      // The minimum starts at positive infinity and the maximum at negative infinity, so any real
      // value replaces them. If the mapper holds no entries, such as for an empty graph, these
      // infinities are what the result reports.
      double minNodeCount = Double.POSITIVE_INFINITY;
      double minEdgeCount = Double.POSITIVE_INFINITY;
      double maxNodeCount = Double.NEGATIVE_INFINITY;
      double maxEdgeCount = Double.NEGATIVE_INFINITY;

      // copy the edge values into the result maps
      for (Map.Entry<IEdge, Double> entry : edgeCentralityMapper.getEntries()) {
        edge = entry.getKey();
        edgemap.setValue(edge, entry.getValue());
        if (maxEdgeCount < entry.getValue()) {
          maxEdgeCount = entry.getValue();
        }
        if (minEdgeCount > entry.getValue()) {
          minEdgeCount = entry.getValue();
        }
      }
      // copy the node values into the result maps
      for (Map.Entry<INode, Double> entry : nodeCentralityMapper.getEntries()) {
        node = entry.getKey();
        nodemap.setValue(node, entry.getValue());
        if (maxNodeCount < entry.getValue()) {
          maxNodeCount = entry.getValue();
        }
        if (minNodeCount > entry.getValue()) {
          minNodeCount = entry.getValue();
        }
      }


      //normalize values
      for (Map.Entry<IEdge, Double> entry : edgeCentralityMapper.getEntries()) {
        edge = entry.getKey();
        // When the maximum is 0, every value is 0, so 0 is stored instead of dividing by zero.
        // With no entries this loop does not run.
        normalizedEdgemap.setValue(edge, maxEdgeCount != 0
            ? entry.getValue() / maxEdgeCount : 0);
      }

      for (Map.Entry<INode, Double> entry : nodeCentralityMapper.getEntries()) {
        node = entry.getKey();
        normalizedNodemap.setValue(node, maxNodeCount != 0
            ? entry.getValue() / maxNodeCount : 0);
      }

      // provide all result values
      Result result = new Result();
      result.setNodeCentrality(new ResultItemMapping<INode, Double>(Double.class, nodemap));
      result.setNormalizedNodeCentrality(new ResultItemMapping<INode, Double>(Double.class, normalizedNodemap));
      result.setMinimumNodeCentrality(minNodeCount);
      result.setMaximumNodeCentrality(maxNodeCount);
      result.setEdgeCentrality(new ResultItemMapping<IEdge, Double>(Double.class, edgemap));
      result.setNormalizedEdgeCentrality(new ResultItemMapping<IEdge, Double>(Double.class, normalizedEdgemap));
      result.setMinimumEdgeCentrality(minEdgeCount);
      result.setMaximumEdgeCentrality(maxEdgeCount);

      return result;
    } catch (RuntimeException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }


  /**
   * The results for the betweenness centrality.
   * <p>
   * In particular, for each node and each edge the number of shortest paths passing through that object is
   * tracked and stored.
   * </p>
   */
  public static final class Result {

    private ResultItemMapping<INode, Double> nodeCentrality;
    private ResultItemMapping<INode, Double> normalizedNodeCentrality;
    /**
     * This holds positive infinity when the network has no nodes with a stored value.
     */
    private double minimumNodeCentrality;
    /**
     * This holds negative infinity when the network has no nodes with a stored value.
     */
    private double maximumNodeCentrality;
    private ResultItemMapping<IEdge, Double> edgeCentrality;
    private ResultItemMapping<IEdge, Double> normalizedEdgeCentrality;
    /**
     * This holds positive infinity when the network has no edges with a stored value.
     */
    private double minimumEdgeCentrality;
    /**
     * This holds negative infinity when the network has no edges with a stored value.
     */
    private double maximumEdgeCentrality;

    /**
     * Only code in this package creates results, and it sets every field.
     */
    Result() {
    }

    /**
     * Returns the centrality values for the nodes of the network.
     *
     */
    @Nonnull
    public final ResultItemMapping<INode, Double> getNodeCentrality() {
      return nodeCentrality;
    }

    /**
     * Sets the centrality values for the nodes of the network.
     *
     * @see #getNodeCentrality()
     */
    final void setNodeCentrality(@Nonnull ResultItemMapping<INode, Double> value) {
      nodeCentrality = value;
    }

    /**
     * Returns the normalized centrality values for the nodes of the network.
     *
     */
    @Nonnull
    public final ResultItemMapping<INode, Double> getNormalizedNodeCentrality() {
      return normalizedNodeCentrality;
    }

    /**
     * Sets the normalized centrality values for the nodes of the network.
     *
     * @see #getNormalizedNodeCentrality()
     */
    final void setNormalizedNodeCentrality(@Nonnull ResultItemMapping<INode, Double> value) {
      normalizedNodeCentrality = value;
    }

    /**
     * Returns the minimum centrality value for the nodes of the network.
     *
     */
    public final double getMinimumNodeCentrality() {
      return minimumNodeCentrality;
    }

    /**
     * Sets the minimum centrality value for the nodes of the network.
     *
     * @see #getMinimumNodeCentrality()
     */
    final void setMinimumNodeCentrality(double value) {
      minimumNodeCentrality = value;
    }

    /**
     * Returns the maximum centrality value for the nodes of the network.
     *
     */
    public final double getMaximumNodeCentrality() {
      return maximumNodeCentrality;
    }

    /**
     * Sets the maximum betweenness centrality value for the nodes of the network.
     *
     * @see #getMaximumNodeCentrality()
     */
    final void setMaximumNodeCentrality(double value) {
      maximumNodeCentrality = value;
    }

    /**
     * Returns the centrality values for the edges of the network.
     *
     */
    @Nonnull
    public final ResultItemMapping<IEdge, Double> getEdgeCentrality() {
      return edgeCentrality;
    }

    /**
     * Sets the centrality values for the edges of the network.
     *
     * @see #getEdgeCentrality()
     */
    final void setEdgeCentrality(@Nonnull ResultItemMapping<IEdge, Double> value) {
      edgeCentrality = value;
    }

    /**
     * Returns the normalized centrality values for the edges of the network.
     *
     */
    @Nonnull
    public final ResultItemMapping<IEdge, Double> getNormalizedEdgeCentrality() {
      return normalizedEdgeCentrality;
    }

    /**
     * Sets the normalized centrality values for the edges of the network.
     *
     * @see #getNormalizedEdgeCentrality()
     */
    final void setNormalizedEdgeCentrality(@Nonnull ResultItemMapping<IEdge, Double> value) {
      normalizedEdgeCentrality = value;
    }

    /**
     * Returns the minimum centrality value for the edges of the network.
     *
     */
    public final double getMinimumEdgeCentrality() {
      return minimumEdgeCentrality;
    }

    /**
     * Sets the minimum centrality value for the edges of the network.
     *
     * @see #getMinimumEdgeCentrality()
     */
    final void setMinimumEdgeCentrality(double value) {
      minimumEdgeCentrality = value;
    }

    /**
     * Returns the maximum centrality value for the edges of the network.
     *
     */
    public final double getMaximumEdgeCentrality() {
      return maximumEdgeCentrality;
    }

    /**
     * Sets the maximum total betweenness centrality value for the edges of the network.
     *
     * @see #getMaximumEdgeCentrality()
     */
    final void setMaximumEdgeCentrality(double value) {
      maximumEdgeCentrality = value;
    }

  }

}
