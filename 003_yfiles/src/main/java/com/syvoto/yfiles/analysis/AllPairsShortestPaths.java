package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ShortestPaths;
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

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AllPairsShortestPaths {
  private ItemCollection<INode> sources;
  private ItemCollection<INode> sinks;
  private ItemMapping<IEdge, Double> costs;
  private boolean directed = true;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Gets the source nodes for which the shortest path to each of the targets, as returned by {@link #getSinks}, will be calculated.
   */
  @Nonnull
  public ItemCollection<INode> getSources() {
    // Created lazily, so the getter never returns null and the overloaded setters below always
    // have a collection to configure.
    if (sources == null) {
      sources = new ItemCollection<>();
    }
    return sources;
  }

  public void setSources(@Nonnull ItemCollection<INode> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    sources = value;
  }
  
  /**
   * These overloads change the existing collection instead of replacing it, so a collection
   * obtained earlier from getSources sees the change.
   */
  public void setSources(@Nullable IMapper<INode, Boolean> value) {
    getSources().setMapper(value);
  }
  
  public void setSources(@Nullable Predicate<INode> value) {
    getSources().setPredicate(value);
  }
  
  public void setSources(@Nullable Iterable<INode> value) {
    getSources().setSource(value);
  }

  public void setSources(@Nullable INode value) {
    getSources().setItem(value);
  }

  /**
   * Gets the target nodes for which the shortest path from each of the sources, as returned by {@link #getSources}, will be calculated.
   */
  @Nonnull
  public ItemCollection<INode> getSinks() {
    if (sinks == null) {
      sinks = new ItemCollection<>();
    }
    return sinks;
  }

  public void setSinks(@Nonnull ItemCollection<INode> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    sinks = value;
  }
  
  public void setSinks(@Nullable IMapper<INode, Boolean> value) {
    getSinks().setMapper(value);
  }
  
  public void setSinks(@Nullable Predicate<INode> value) {
    getSinks().setPredicate(value);
  }
  
  public void setSinks(@Nullable Iterable<INode> value) {
    getSinks().setSource(value);
  }

  public void setSinks(@Nullable INode value) {
    getSinks().setItem(value);
  }

  /**
   * Gets the edge costs. Edge costs represent the "effort" to go from the source node of an edge to its target node.
   */
  @Nonnull
  public ItemMapping<IEdge, Double> getCosts() {
    if (costs == null) {
      // Double.class gives the mapping its value type; it starts empty until one of the setCosts
      // overloads configures it.
      costs = new ItemMapping<>(Double.class);
    }
    return costs;
  }

  public void setCosts(@Nonnull ItemMapping<IEdge, Double> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.costs = value;
  }

  public void setCosts(@Nullable Function<IEdge, Double> value) {
    getCosts().setFunction(value);
  }

  public void setCosts(@Nonnull IMapper<IEdge, Double> value) {
    getCosts().setMapper(value);
  }

  public void setCosts(double value) {
    getCosts().setConstant(value);
  }

  public void setCosts(@Nullable Map<IEdge, Double> value) {
    getCosts().setMap(value);
  }

  /**
   * Specifies whether to calculate the shortest paths in directed mode or not.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public boolean isDirected() {
    return directed;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public void setDirected(boolean value) {
    directed = value;
  }

  /**
   * Gets the subgraph nodes.
   * This specifies an optional subgraph, based on a subset of nodes, of the complete graph to which the algorithm should be applied.
   */
  @Nonnull
  public ItemCollection<INode> getSubgraphNodes() {
    if (subgraphNodes == null) {
      subgraphNodes = new ItemCollection<>();
    }
    return subgraphNodes;
  }

  /**
   * Unlike setSources, null is not rejected here; a later getter call then creates a fresh empty
   * collection.
   */
  public void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    subgraphNodes = value;
  }
  
  public void setSubgraphNodes(@Nullable IMapper<INode, Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }
  
  public void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }
  
  public void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  public void setSubgraphNodes(@Nullable INode value) {
    getSubgraphNodes().setItem(value);
  }

  /**
   * Gets the subgraph edges.
   * This specifies an optional subgraph, based on a subset of edges, of the complete graph to which the algorithm should be applied.
   */
  @Nonnull
  public ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges == null) {
      subgraphEdges = new ItemCollection<>();
    }
    return subgraphEdges;
  }

  /**
   * Null is accepted as for setSubgraphNodes; getSubgraphEdges then lazily creates an empty
   * collection.
   */
  public void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    subgraphEdges = value;
  }
  
  public void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }
  
  public void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }
  
  public void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  public void setSubgraphEdges(@Nullable IEdge value) {
    getSubgraphEdges().setItem(value);
  }

  /**
   * Calculates the all-pairs shortest paths.
   */
  @Nonnull
  public Result run(@Nonnull final IGraph graph) {
    RunState state = new RunState();
    prepare(graph, state);
    return compute(graph, state);
  }

  /**
   * Calculates the all-pairs shortest paths in an asynchronous fashion.
   */
  @Nonnull
  public CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    RunState runState = new RunState();
    prepare(graph, runState);
    // prepare runs on the calling thread, so missing sources or sinks throw here at once rather
    // than failing the returned stage.
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return compute(graph, runState);
      }
    });
  }

  private void prepare(IGraph graph, RunState state) {
    // Must run first: it fills state.nodes and state.edges, which the cost mapper and both node
    // lists below are resolved against.
    state.initialize(graph, subgraphNodes, subgraphEdges);
    state.edgeCosts = ItemMapFactory.createMapper(Double.class, costs, state.edges);

    state.sourceNodes = ItemMapFactory.toList(sources, state.nodes);
    state.sinkNodes = ItemMapFactory.toList(sinks, state.nodes);

    // Both lists are resolved above, before these checks; a missing collection therefore yields an
    // empty list, and only these checks turn that into an error.
    if (sources == null || !sources.anythingSet()) {
      throw new IllegalStateException("Sources have to be specified.");
    }
    if (sinks == null || !sinks.anythingSet()) {
      throw new IllegalStateException("Sinks have to be specified.");
    }
  }

  private Result compute(final IGraph graph, RunState state) {
    try {
      // A null node or edge set tells the adapter to take the whole graph; the subgraph sets are
      // passed only when one was given.
      YGraphAdapter adapter = new YGraphAdapter(graph,
                                               state.useSubgraphNodes ? state.nodes : null,
                                               state.useSubgraphEdges ? state.edges : null);
      ArrayList<INode> sources = state.sourceNodes;
      ArrayList<INode> targets = state.sinkNodes;

      // Convert the edge costs into an edge map of the adapter graph.
      IEdgeMap costs = ItemMapFactory.createEdgeMap(adapter, state.edgeCosts);

      // The raw Class cast is needed because a generic type such as ResultItemMapping<INode,
      // IEdge> has no class literal of its own.
      Mapper<INode, ResultItemMapping<INode, IEdge>> predecessorMap = new Mapper<>((Class) ResultItemMapping.class);
      Mapper<INode, Mapper<INode, Path>> pathMap = new Mapper<>((Class) Mapper.class);
      ArrayList<Path> paths = new ArrayList<>();

      // One Bellman-Ford run per source, each with fresh distance and predecessor maps, so results
      // of earlier sources are never overwritten.
      for (INode source : sources) {
        Mapper<INode, Double> distanceMap = new Mapper<>(Double.class);
        // Zero is the default for nodes never written by the search; distances of unreachable
        // targets are never read because those pairs get no Path.
        distanceMap.setDefaultValue(0d);
        INodeMap distances = adapter.createNodeMap(distanceMap);
        Mapper<INode, IEdge> predecessorEdgeMap = new Mapper<>(IEdge.class);
        INodeMap predecessorEdges = adapter.createNodeMap(new ShortestPath.CopiedEdgeMapper(predecessorEdgeMap, adapter));

        // A false return from bellmanFord means a negative-cost cycle is reachable from this
        // source, so no distances are defined.
        boolean error = !ShortestPaths.bellmanFord(adapter.getYGraph(), adapter.getCopiedNode(source), isDirected(),
                costs, distances, predecessorEdges);
        if (error) {
          throw new IllegalStateException("Graph contains a negative-costs cycle");
        }

        // Reset after the search so that a node Bellman-Ford never reached reads back as null
        // instead of whatever default the mapper held.
        predecessorEdgeMap.setDefaultValue(null);
        ResultItemMapping<INode, IEdge> originalPredecessors = new ResultItemMapping<>(IEdge.class, predecessorEdgeMap, state.nodes);
        Mapper<INode, Path> pathsPerSource = new Mapper<>(Path.class);
        for (INode target : targets) {
          ResultItemCollection<IEdge> pathSegmentsOriginal = ResultItemCollection.ofList(Path.collectEdges(target, predecessorEdgeMap));
          // An empty edge list means the target was unreachable or is the source itself; no Path
          // is stored then, and lookups for that pair yield null or infinity.
          if (pathSegmentsOriginal.size() > 0) {
            Path copiedPath = new Path(distanceMap.getValue(target),
                    pathSegmentsOriginal,
                    ResultItemCollection.ofList(Path.collectNodes(target, predecessorEdgeMap)),
                    source,
                    target);
            pathsPerSource.setValue(target, copiedPath);
            paths.add(copiedPath);
          }
        }
        pathMap.setValue(source, pathsPerSource);
        predecessorMap.setValue(source, originalPredecessors);
      }

      Result result = new Result();
      result.setPathMap(pathMap);
      result.setPredecessorMap(predecessorMap);
      result.setPaths(ResultItemCollection.ofList(paths));
      return result;
    } catch (RuntimeException ex) {
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  /**
   * Result information for the {@link com.syvoto.yfiles.analysis.AllPairsShortestPaths} algorithm.
   */
  public static final class Result {
    private Mapper<INode, Mapper<INode, Path>> pathMap;
    private Mapper<INode, ResultItemMapping<INode, IEdge>> predecessorMap;
    private ResultItemCollection<Path> paths;

    Result() {
    }

    Mapper<INode, Mapper<INode, Path>> getPathMap() {
      return pathMap;
    }

    void setPathMap(Mapper<INode, Mapper<INode, Path>> value) {
      pathMap = value;
    }

    Mapper<INode, ResultItemMapping<INode, IEdge>> getPredecessorMap() {
      return predecessorMap;
    }

    void setPredecessorMap(Mapper<INode, ResultItemMapping<INode, IEdge>> value) {
      predecessorMap = value;
    }

    /**
     * A collection of all the paths between all sources and targets that have been considered during the algorithm's
     * run.
     */
    @Nonnull
    public ResultItemCollection<Path> getPaths() {
      return paths;
    }

    void setPaths(@Nonnull ResultItemCollection<Path> value) {
      paths = value;
    }

    /**
     * Gets the shortest path between a source node and a target node.
     */
    @Nullable
    public Path getPathBetween(@Nonnull INode source, @Nonnull INode target) {
      // Returns null when the node was not a source or the target had no path from it.
      Mapper<INode, Path> pathsPerSource = getPathMap().getValue(source);
      return pathsPerSource != null ? pathsPerSource.getValue(target) : null;
    }

    /**
     * Gets the predecessor edges of the shortest paths from the given source to all other nodes in the
     * graph.
     * To find the shortest path from one source to a target node, use {@link #getPathBetween(INode, INode)}.
     */
    @Nullable
    public ResultItemMapping<INode, IEdge> getPredecessorsForSource(@Nonnull INode source) {
      // Null for nodes that were not among the sources of the run.
      return getPredecessorMap().getValue(source);
    }

    /**
     * Gets the distance between two particular nodes, if it has been computed, or positive infinity otherwise.
     */
    public double getDistanceBetween(@Nonnull INode source, @Nonnull INode target) {
      // A node is at distance 0 from itself even though no Path is stored for that pair.
      if (source == target) {
        return 0;
      }
      Mapper<INode, Path> pathsPerSource = getPathMap().getValue(source);
      // Pairs without a stored Path, such as unreachable targets or nodes that were no source,
      // report positive infinity.
      return pathsPerSource != null && pathsPerSource.getValue(target) != null
              ? pathsPerSource.getValue(target).getDistance()
              : Double.POSITIVE_INFINITY;
    }
  }

  /**
   * Holds per-run data, so repeated or concurrent runs of one instance do not share these lists.
   */
  private static final class RunState extends SubgraphAwareData {
    public IMapper<IEdge, Double> edgeCosts;

    public ArrayList<INode> sourceNodes;

    public ArrayList<INode> sinkNodes;
  }
}
