package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.ShortestPaths;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.SingleItem;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Algorithm object that can calculate the shortest path for a graph between a single source node and a single target node.
 * In addition to the standard Dijkstra algorithm
 * it can also run the A* algorithm with a heuristic.
 * <h1>Terminology</h1>
 * In a graph <i>G</i>, a path of length <i>n</i> is a sequence of nodes <i>v<sub>0</sub>,..,v<sub>n-1</sub></i> with
 * edges <i>e<sub>i</sub> = (v<sub>i-1</sub>,v<sub>i</sub>)</i> for <i>i=1,..,n-1</i> between them. This algorithm
 * searches for shortest paths from a source <i>s</i> to a sink <i>t</i>. In undirected graphs, every edge can be
 * traversed in both directions. In directed graphs, only traversals that are compatible with the direction can be
 * used.
 * <p>
 * When a path is given, the length of this path can be computed, when we know the weight of the edges. It is simply the
 * sum of all weights of the edges, along the path. The hop length of the path is the number of
 * edges that lie in the path, and it is equal to <i>n-1</i>, for a path as defined above.
 * </p>
 * <h1>Classic Dijkstra</h1>
 * Whether edges are treated as directed is controlled by the
 * {@link com.syvoto.yfiles.analysis.ShortestPath#setDirected(boolean) directed}
 * flag. The hop length is minimized, unless edge weights are specified via
 * {@link com.syvoto.yfiles.analysis.ShortestPath#getCosts() Costs}.
 * <h1>A* Algorithm</h1>
 * The A* algorithm is used when a
 * {@link com.syvoto.yfiles.analysis.ShortestPath#setHeuristic(BiFunction) heuristic}
 * is set. It estimates the remaining distance from a node to the sink.
 * <h1>Results</h1>
 * A {@link com.syvoto.yfiles.analysis.ShortestPath.Result}
 * object, which holds the
 * {@link com.syvoto.yfiles.analysis.ShortestPath.Result#getPath() Path}
 * from source to sink, and the
 * {@link com.syvoto.yfiles.analysis.ShortestPath.Result#getDistance() Distance}
 * of the path.
 */
public final class ShortestPath {
  private SingleItem<INode> source;
  private SingleItem<INode> sink;
  private ItemMapping<IEdge, Double> costs;
  private boolean directed = true;
  private @Nullable BiFunction<INode, INode, Double> heuristic;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Gets the specification for the source either directly or by resolving the source indirectly via the means
   * provided by the {@link SingleItem} type.
   * @see Specification at {@link ShortestPath}
   */
  public final @Nonnull SingleItem<INode> getSource() {
    // Created lazily so callers can configure the specification through the getter without a
    // separate setter call; the other specification getters follow the same rule.
    if (source != null) {
      return source;
    }

    return source = new SingleItem<INode>();
  }

  /**
   * Sets the specification for the source either directly or by resolving the source indirectly via the means
   * provided by the {@link SingleItem} type.
   * @see Specification at {@link ShortestPath}
   */
  public final void setSource(@Nonnull SingleItem<INode> value) {
    // Null is rejected here, whereas the convenience overloads accept null and forward it into the
    // existing specification.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    source = value;
  }

  /**
   * Specifies directly the source node.
   * Equivalent to <code>getSource().setItem(value)</code>
   * @see Specification at {@link ShortestPath#getSource()}
   */
  public final void setSource(@Nullable INode value) {
    getSource().setItem(value);
  }

  /**
   * Specifies a predicate used to select the source node in the graph.
   * Equivalent to <code>getSource().setPredicate(value)</code>
   * @see Specification at {@link ShortestPath#getSource()}
   */
  public final void setSource(@Nullable Predicate<INode> value) {
    getSource().setPredicate(value);
  }

  /**
   * Specifies a source sequence that contains the source node.
   * Equivalent to <code>getSource().setSource(value)</code>
   * @see Specification at {@link ShortestPath#getSource()}
   */
  public final void setSource(@Nullable Iterable<INode> value) {
    getSource().setSource(value);
  }

  /**
   * Gets the specification for the sink either directly or by resolving the sink indirectly via the means
   * provided by the {@link SingleItem} type.
   * @see Specification at {@link ShortestPath}
   */
  public final @Nonnull SingleItem<INode> getSink() {
    if (sink != null) {
      return sink;
    }

    return sink = new SingleItem<INode>();
  }

  /**
   * Sets the specification for the sink either directly or by resolving the sink indirectly via the means
   * provided by the {@link SingleItem} type.
   * @see Specification at {@link ShortestPath}
   */
  public final void setSink(@Nonnull SingleItem<INode> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    sink = value;
  }

  /**
   * Specifies directly the sink node.
   * Equivalent to <code>getSink().setItem(value)</code>
   * @see Specification at {@link ShortestPath#getSink()}
   */
  public final void setSink(@Nullable INode value) {
    getSink().setItem(value);
  }

  /**
   * Specifies a predicate used to select the sink node in the graph.
   * Equivalent to <code>getSink().setPredicate(value)</code>
   * @see Specification at {@link ShortestPath#getSink()}
   */
  public final void setSink(@Nullable Predicate<INode> value) {
    getSink().setPredicate(value);
  }

  /**
   * Specifies a sink sequence that contains the sink node.
   * Equivalent to <code>getSink().setSource(value)</code>
   * @see Specification at {@link ShortestPath#getSink()}
   */
  public final void setSink(@Nullable Iterable<INode> value) {
    getSink().setSource(value);
  }

  /**
   * Gets the specification for the mapping of edges to costs either directly or by computing the costs indirectly via the means
   * provided by the {@link ItemMapping} type.
   * @see Specification at {@link ShortestPath}
   */
  public final @Nonnull ItemMapping<IEdge, Double> getCosts() {
    if (costs != null) {
      return costs;
    }

    return costs = new ItemMapping<IEdge, Double>(Double.class);
  }

  /**
   * Sets the specification for the mapping of edges to costs either directly or by computing the costs indirectly via the means
   * provided by the {@link ItemMapping} type.
   * @see Specification at {@link ShortestPath}
   */
  public final void setCosts(@Nonnull ItemMapping<IEdge, Double> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    costs = value;
  }

  /**
   * Specifies directly a function that computes the costs.
   * Equivalent to <code>getCosts().setFunction(value)</code>
   * @see Specification at {@link ShortestPath#getCosts()}
   */
  public final void setCosts(@Nullable Function<IEdge, Double> value) {
    getCosts().setFunction(value);
  }

  /**
   * Specifies directly a mapper that computes the costs.
   * Equivalent to <code>getCosts().setMapper(value)</code>
   * @see Specification at {@link ShortestPath#getCosts()}
   */
  public final void setCosts(@Nonnull IMapper<IEdge, Double> value) {
    getCosts().setMapper(value);
  }

  /**
   * Specifies directly a constant value for the costs.
   * Equivalent to <code>getCosts().setConstant(value)</code>
   * @see Specification at {@link ShortestPath#getCosts()}
   */
  public final void setCosts(double value) {
    getCosts().setConstant(value);
  }

  /**
   * Specifies directly a map that holds the costs.
   * Equivalent to <code>getCosts().setMap(value)</code>
   * @see Specification at {@link ShortestPath#getCosts()}
   */
  public final void setCosts(@Nullable Map<IEdge, Double> value) {
    getCosts().setMap(value);
  }

  /**
   * Gets the heuristic function for the A* algorithm.
   * The heuristic function for a given pair of nodes has to estimate the costs between these nodes. Provide null to avoid the usage of the A* algorithm.
   */
  public final @Nullable BiFunction<INode, INode, Double> getHeuristic() {
    return heuristic;
  }

  /**
   * Sets the heuristic function for the A* algorithm.
   * The heuristic function for a given pair of nodes has to estimate the costs between these nodes. Provide null to avoid the usage of the A* algorithm.
   */
  public final void setHeuristic(@Nullable BiFunction<INode, INode, Double> value) {
    heuristic = value;
  }

  /**
   * Gets whether edges are considered to be directed from source to target.
   * Defaults to <code>true</code>.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDirected() {
    return directed;
  }

  /**
   * Sets whether edges are considered to be directed from source to target.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDirected(boolean value) {
    directed = value;
  }

  /**
   * Gets the specification for the nodes in the subgraph on which the algorithm is to be run either directly or by computing the nodes indirectly via the means
   * provided by the {@link ItemCollection} type.
   * <p>
   * The subgraph is defined together with the set of edges defined with {@link ShortestPath#getSubgraphEdges()}.
   * </p>
   * @see Specification at {@link ShortestPath}
   */
  public final @Nonnull ItemCollection<INode> getSubgraphNodes() {
    if (subgraphNodes != null) {
      return subgraphNodes;
    }

    return subgraphNodes = new ItemCollection<INode>();
  }

  /**
   * Sets the specification for the nodes in the subgraph on which the algorithm is to be run either directly or by computing the nodes indirectly via the means
   * provided by the {@link ItemCollection} type.
   * <p>
   * The subgraph is defined together with the set of edges defined with {@link ShortestPath#getSubgraphEdges()}.
   * </p>
   * @see Specification at {@link ShortestPath}
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    // Unlike setSource and setSink this setter does not reject null; a null value makes the next
    // getter call create a fresh empty specification.
    subgraphNodes = value;
  }

  /**
   * Specifies directly a mapper that returns <code>true</code> for items in the collection.
   * Equivalent to <code>getSubgraphNodes().setMapper(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Specifies directly a predicate that selects items to be part of the collection.
   * Equivalent to <code>getSubgraphNodes().setPredicate(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Specifies directly a sequence of items for the collection.
   * Equivalent to <code>getSubgraphNodes().setSource(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Specifies the contents of the collection directly.
   * Equivalent to <code>getSubgraphNodes().setItem(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable INode value) {
    getSubgraphNodes().setItem(value);
  }

  /**
   * Gets the specification for the edges in the subgraph on which the algorithm is to be run either directly or by computing the edges indirectly via the means
   * provided by the {@link ItemCollection} type.
   * <p>
   * The subgraph is defined together with the set of nodes defined with {@link ShortestPath#getSubgraphNodes()}.
   * </p>
   * @see Specification at {@link ShortestPath}
   */
  public final @Nonnull ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges != null) {
      return subgraphEdges;
    }

    return subgraphEdges = new ItemCollection<IEdge>();
  }

  /**
   * Sets the specification for the edges in the subgraph on which the algorithm is to be run either directly or by computing the edges indirectly via the means
   * provided by the {@link ItemCollection} type.
   * <p>
   * The subgraph is defined together with the set of nodes defined with {@link ShortestPath#getSubgraphNodes()}.
   * </p>
   * @see Specification at {@link ShortestPath}
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    // Like setSubgraphNodes, null is accepted and causes the getter to recreate an empty
    // specification later.
    subgraphEdges = value;
  }

  /**
   * Specifies directly a mapper that returns <code>true</code> for items in the collection.
   * Equivalent to <code>getSubgraphEdges().setMapper(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Specifies directly a predicate that selects items to be part of the collection.
   * Equivalent to <code>getSubgraphEdges().setPredicate(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Specifies directly a sequence of items for the collection.
   * Equivalent to <code>getSubgraphEdges().setSource(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Specifies the contents of the collection directly.
   * Equivalent to <code>getSubgraphEdges().setItem(value)</code>
   * @see Specification at {@link ShortestPath#getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable IEdge value) {
    getSubgraphEdges().setItem(value);
  }

  /**
   * Applies the algorithm to the given graph and the subgraph specification which is optional.
   * @param graph the graph to operate on.
   * @return result object.
   */
  public final @Nonnull Result run(@Nonnull IGraph graph) {
    RunState state = new RunState();
    prepare(graph, state);
    return compute(graph, state);
  }

  /**
   * Asynchronously applies the algorithm to the given graph.
   * @param graph the graph to operate on.
   * @return a future instance of the result object.
   */
  public final @Nonnull CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    // The state is filled synchronously before the supplier is created, so configuration changes
    // made after this call do not alter the pending computation's source, sink or costs.
    final RunState state = new RunState();
    prepare(graph, state);
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return compute(graph, state);
      }
    });
  }

  /**
   * Resolves source, sink and costs before compute runs; in runAsync this happens on the calling
   * thread, so a missing source or sink throws immediately instead of failing the returned stage.
   */
  private void prepare(IGraph graph, RunState state) {
    state.init(graph, subgraphNodes, subgraphEdges);
    // The source is resolved against the node set built from the subgraph specification, so a node
    // outside that subgraph does not count as a valid source.
    INode source1 = source != null ? source.resolve(state.nodes) : null;
    state.source = source1;
    if (state.source == null) {
      throw new IllegalStateException("Source has to specify a node.");
    }
    INode sink1 = sink != null ? sink.resolve(state.nodes) : null;
    state.sink = sink1;
    if (state.sink == null) {
      throw new IllegalStateException("Sink has to specify a node.");
    }
    // Costs are resolved against the edge set of the subgraph; when no costs are specified the
    // compute step sees yCosts as null and minimizes hop length.
    state.costs = ItemMapFactory.createMapper(Double.class, costs, state.edges);
  }

  private Result compute(IGraph graph, RunState state) {
    try {
      // The adapter is built over only the subsets the caller actually specified; passing null for
      // an unspecified side lets it copy all nodes or edges of that kind, so an empty
      // specification does not shrink the graph to nothing.
      YGraphAdapter adapter = new YGraphAdapter(graph, state.hasNodeSubset ? state.nodes : null, state.hasEdgeSubset ? state.edges : null);
      final Node s = adapter.getCopiedNode(state.source);
      final Node t = adapter.getCopiedNode(state.sink);
      IEdgeMap yCosts = ItemMapFactory.createEdgeMap(adapter, state.costs);
      double d;
      Mapper<INode, IEdge> predecessors = new Mapper<INode,IEdge>(IEdge.class);
      // Predecessors are written by the algorithm as copied edges; CopiedEdgeMapper maps them back
      // to original edges so the predecessors mapper always holds edges of the input graph.
      INodeMap nodePreds = adapter.createNodeMap(new CopiedEdgeMapper(
          predecessors, adapter));
      // A heuristic selects A*, which runs even without costs by passing unit edge costs in place
      // of missing weights.
      if (getHeuristic() != null) {
        IDataProvider distances = adapter.createDataProvider(INode.class,
            new HeuristicMapper(getHeuristic(), state.sink));
        d = ShortestPaths.aStar(adapter.getYGraph(), s, t,
                                this.directed, yCosts != null ? yCosts : DataProviders.createConstantDataProvider(1.0),
                                distances, nodePreds);
      } else {
        // With neither heuristic nor costs, the uniform variant computes hop distances from the
        // source to every node, and only the entry for the sink is read.
        if (yCosts == null) {
          INodeMap distances = adapter.getYGraph().createNodeMap();
          com.syvoto.yfiles.algorithms.ShortestPaths.uniform(adapter.getYGraph(), s, this.directed, distances, nodePreds);
          d = distances.getDouble(t);
        } else {
          d = com.syvoto.yfiles.algorithms.ShortestPaths.singleSourceSingleSink(adapter.getYGraph(), s, t,
                                                                                this.directed, yCosts, nodePreds);
        }
      }
      // An infinite distance means the sink is unreachable; the result then has no path, so its
      // distance reads as positive infinity and its node and edge sequences are empty.
      if (Double.isInfinite(d)) {
        Result result = new Result();
        result.setPredecessors(ResultItemMapping.create(IEdge.class));
        return result;
      }

      INode source = state.source;
      INode sink = state.sink;

      // backtrace from the sink to get the path
      Path path = new Path(d, ResultItemCollection.ofList(Path.collectEdges(sink, predecessors)),
          ResultItemCollection.ofList(Path.collectNodes(sink, predecessors)), source, sink);
      // The default is set to null only after the path has been collected, so nodes without a
      // recorded predecessor read as null in the exposed mapping.
      predecessors.setDefaultValue(null);
      Result result = new Result();
      result.setPath(path);
      result.setPredecessors(new ResultItemMapping<INode, IEdge>(IEdge.class, predecessors, state.nodes));
      return result;
    } catch (RuntimeException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }


  /**
   * Holds the per-run values resolved in prepare, so a single ShortestPath configuration can start
   * several runs without sharing mutable state between them.
   */
  private static final class RunState extends SubgraphAwareData {
    public INode source;
    public INode sink;
    public IMapper<IEdge, Double> costs;
  }

  /**
   * Contains the result, i.e. the path from source to sink, and the complete distance, if path exists.
   */
  public static final class Result {

    Result() {
    }

    private Path path;

    /**
     * Gets the path object, if a path exists in the graph, <code>null</code> otherwise.
     */
    public final @Nullable Path getPath() {
      return path;
    }

    final void setPath(@Nullable Path value) {
      this.path = value;
    }

    /**
     * Gets the sequence of path nodes.
     * Provides support for accessing path nodes as graph objects.
     * For further access options of path nodes, use {@link ShortestPath.Result#getPath()} and
     * call {@link Path#getNodes()} there.
     */
    public final @Nonnull ResultItemCollection<INode> getNodes() {
      // Falls back to the shared empty collection when no path was found, so callers never receive
      // null here.
      return getPath() != null ? getPath().getNodes() : ResultItemCollection.EMPTY;
    }

    /**
     * Gets the sequence of path edges.
     * Provides support for accessing path edges as graph objects.
     * For further access options of path edges, use {@link ShortestPath.Result#getPath()} and
     * call {@link Path#getEdges()} there.
     */
    public final @Nonnull ResultItemCollection<IEdge> getEdges() {
      return getPath() != null ? getPath().getEdges() : ResultItemCollection.EMPTY;
    }

    /**
     * Gets the distance of the path of all edge costs from source to sink, if there exists a path, <code>Double.POSITIVE_INFINITY</code> otherwise.
     */
    public final double getDistance() {
      return getPath() != null ? getPath().getDistance() : Double.POSITIVE_INFINITY;
    }

    private ResultItemMapping<INode, IEdge> predecessors;

    /**
     * An {@link ResultItemMapping} that returns for a node the predecessor edge in the shortest path tree of the source.
     */
    public final @Nonnull ResultItemMapping<INode, IEdge> getPredecessors() {
      // Set on every result returned by compute, including the one for an unreachable sink.
      return predecessors;
    }

    final void setPredecessors(@Nonnull ResultItemMapping<INode, IEdge> value) {
      this.predecessors = value;
    }
  }

  /**
   * Translates between original and copied edges in both directions so the graph algorithm can
   * store predecessors in a map keyed by original items.
   */
  static class CopiedEdgeMapper<K> implements IMapper<K, Edge> {

    private final IMapper<K, IEdge> edgeMapper;
    private final YGraphAdapter adapter;

    public CopiedEdgeMapper(IMapper<K, IEdge> edgeMapper, YGraphAdapter adapter) {
      this.edgeMapper = edgeMapper;
      this.adapter = adapter;
    }

    @Override
    public final Edge getValue(K key) {
      // Reads go from the stored original edge to its copy in the adapter's graph.
      return adapter.getCopiedEdge(edgeMapper.getValue(key));
    }

    @Override
    public final void setValue(K item, Edge value) {
      // Writes convert the copied edge back to the original before storing it.
      edgeMapper.setValue(item, adapter.getOriginalEdge(value));
    }
  }

  /**
   * Adapts the two-argument heuristic into a per-node estimate by fixing the sink as the second
   * argument, matching the form the A* call expects.
   */
  private static class HeuristicMapper implements IMapper<INode, Double> {

    private final BiFunction<INode, INode, Double> heuristic;
    private final INode target;

    public HeuristicMapper(BiFunction<INode, INode, Double> heuristic, INode target) {
      this.heuristic = heuristic;
      this.target = target;
    }

    @Override
    public final Double getValue(INode key) {
      return heuristic.apply(key, target);
    }

    @Override
    public final void setValue(INode item, Double value) {
    }
  }
}
