package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.SpanningTrees;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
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
 * A configurable algorithm for the Minimum Spanning Tree problem.
 * <p>
 * This is the general interface to the functionality provided by the
 * {@link com.syvoto.yfiles.algorithms.SpanningTrees} class. In contrast to that class, this class can be used to run
 * the algorithm asynchronously so that long running computations do not block the UI thread.
 * </p>
 */
public class SpanningTree {
  private ItemMapping<IEdge, Double> costs;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Gets the cost mapping that is used by the minimum spanning tree algorithm.
   * @return The cost mapping that is used by this algorithm.
   * @see #setCosts(ItemMapping)
   */
  @Nonnull
  public final ItemMapping<IEdge, Double> getCosts() {
    if (costs != null) {
      return costs;
    }

    // The mapping is created lazily and kept, so the function, mapper, constant and map setters
    // below all configure this one shared instance.
    return costs = new ItemMapping<IEdge, Double>(Double.class);
  }

  /**
   * Sets the cost mapping that is used by the minimum spanning tree algorithm.
   * <p>
   * In general, the cost mapping should assign a cost value (given as <code>double</code>) to each edge in the input
   * graph so that the minimum spanning tree algorithm will choose edges whose sum over all costs is minimal. Default
   * is a {@link ItemMapping#setConstant(double) constant mapping} with value <code>1</code>, meaning that the minimum
   * spanning tree algorithm will select the spanning tree that connects all nodes by means of the least number of
   * edges.
   * </p>
   * @param value The cost mapping that will be used by this algorithm.
   * @see #getCosts()
   * @see #setCosts(double)
   * @see #setCosts(java.util.Map)
   */
  public final void setCosts(@Nonnull ItemMapping<IEdge, Double> value) {
    // A null mapping is rejected, because getCosts is declared to return a non-null value.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    costs = value;
  }

  /**
   * Assigns a cost mapping in the form of a function.
   * <p>
   * In general, the cost mapping should assign a cost value (given as <code>double</code>) to each edge in the input
   * graph so that the minimum spanning tree algorithm will choose edges whose sum over all costs is minimal. Default
   * is a {@link ItemMapping#setConstant(double) constant mapping} with value <code>1</code>, meaning that the minimum
   * spanning tree algorithm will select the spanning tree that connects all nodes by means of the least number of
   * edges.
   * </p>
   * @param value The cost mapping that will be used by this algorithm.
   * @see #getCosts()
   * @see #setCosts(ItemMapping)
   * @see #setCosts(double)
   */
  public final void setCosts(@Nullable Function<IEdge, Double> value) {
    // This replaces how the existing mapping computes values; it does not install a new mapping
    // object.
    getCosts().setFunction(value);
  }

  /**
   * Assigns a cost mapping in the form of an {@link IMapper}.
   * <p>
   * In general, the cost mapping should assign a cost value (given as <code>double</code>) to each edge in the input
   * graph so that the minimum spanning tree algorithm will choose edges whose sum over all costs is minimal. Default
   * is a {@link ItemMapping#setConstant(double) constant mapping} with value <code>1</code>, meaning that the minimum
   * spanning tree algorithm will select the spanning tree that connects all nodes by means of the least number of
   * edges.
   * </p>
   * @param value The cost mapping that will be used by this algorithm.
   * @see #getCosts()
   * @see #setCosts(ItemMapping)
   * @see #setCosts(double)
   */
  public final void setCosts(@Nonnull IMapper<IEdge, Double> value) {
    getCosts().setMapper(value);
  }

  /**
   * Assigns a constant cost mapping.
   * <p>
   * In general, the cost mapping should assign a cost value (given as <code>double</code>) to each edge in the input
   * graph so that the minimum spanning tree algorithm will choose edges whose sum over all costs is minimal. Default
   * is a constant mapping with value <code>1</code>, meaning that the minimum spanning tree algorithm will select the
   * spanning tree that connects all nodes by means of the least number of edges.
   * </p>
   * @param value The cost to be applied to all edges in the graph.
   * @see #getCosts()
   * @see #setCosts(ItemMapping)
   */
  public final void setCosts(double value) {
    getCosts().setConstant(value);
  }

  /**
   * Assigns a cost mapping in the form of a generic Java Map.
   * <p>
   * In general, the cost mapping should assign a cost value (given as <code>double</code>) to each edge in the input
   * graph so that the minimum spanning tree algorithm will choose edges whose sum over all costs is minimal. Default
   * is a {@link ItemMapping#setConstant(double) constant mapping} with value <code>1</code>, meaning that the minimum
   * spanning tree algorithm will select the spanning tree that connects all nodes by means of the least number of
   * edges.
   * </p>
   * @param value The cost mapping that will be used by this algorithm.
   * @see #getCosts()
   * @see #setCosts(ItemMapping)
   * @see #setCosts(double)
   */
  public final void setCosts(@Nullable Map<IEdge, Double> value) {
    getCosts().setMap(value);
  }

  /**
   * Runs the minimum spanning tree algorithm for the given graph.
   * <p>
   * This method runs the algorithm synchronously, i.e., it will block until the result has been computed. The
   * computation can be performed asynchronously on a background by using the {@link #runAsync(com.syvoto.yfiles.graph.IGraph)}
   * method. The algorithm will be run on all edges in the given graph unless the subset of edges and nodes has been
   * restricted via the {@link #setSubgraphNodes(Iterable)} and {@link #setSubgraphEdges(Iterable)} methods.
   * </p>
   * @param graph The input graph for the algorithm.
   * @return An object representing the result of the algorithm.
   * @see #runAsync(com.syvoto.yfiles.graph.IGraph)
   * @see #setSubgraphNodes(Iterable)
   * @see #setSubgraphEdges(Iterable)
   */
  @Nonnull
  public final Result run(@Nonnull IGraph graph) {
    // The synchronous path does the same two steps as runAsync, but both run on the calling
    // thread.
    RunSettings settings = new RunSettings();
    prepare(graph, settings);
    return buildResult(graph, settings);
  }

  /**
   * Runs the minimum spanning tree algorithm asynchronously for the given graph.
   * <p>
   * This method will run the algorithm in background thread and returns immediately. The resulting {@link
   * CompletionStage} will provide the result object for the MST once it is finished. The
   * computation can be performed synchronously by using the {@link #run(com.syvoto.yfiles.graph.IGraph)} method. The
   * algorithm will be run on all edges in the given graph unless the subset of edges and nodes has been restricted via
   * the {@link #setSubgraphNodes(Iterable)} and {@link #setSubgraphEdges(Iterable)} methods.
   * </p>
   * @param graph The input graph for the algorithm.
   * @return An object representing the (possibly not yet completely available) result of the algorithm.
   * @see #run(com.syvoto.yfiles.graph.IGraph)
   * @see #setSubgraphNodes(Iterable)
   * @see #setSubgraphEdges(Iterable)
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    // Each run gets its own settings object, so concurrent runs of the same instance do not share
    // resolved state.
    final RunSettings settings = new RunSettings();
    // prepare runs on the calling thread before the task is created. The subgraph and the cost
    // mapper are therefore resolved from the configuration at call time, and only buildResult runs
    // in the background.
    prepare(graph, settings);
    return PromiseLike.<Result>create(new Supplier<Result>() {
      @Override
      public Result get() {
        // Only the settings captured above are used here, not the current fields of this instance.
        return SpanningTree.this.buildResult(graph, settings);
      }
    });
  }

  /**
   * Builds the tree and its total cost from settings that prepare has already resolved, so it
   * reads no fields of this instance. It is the only part that runs inside the supplier of
   * runAsync.
   */
  private Result buildResult(IGraph graph, RunSettings settings) {

    try {
      // A subset is handed to the adapter only when one was configured, so null here means the
      // whole graph is used.
      YGraphAdapter adapter = new YGraphAdapter(graph, settings.hasNodeSubset ? settings.nodes : null, settings.hasEdgeSubset ? settings.edges : null);

      Result result;
      // When all considered edges share one cost, every spanning tree has the same total, so the
      // cheaper unweighted routine is enough and no edge map has to be built.
      if (isUniformCost(settings, settings.costMapper)) {
        // no algorithm necessary
        EdgeList spanningTree = SpanningTrees.uniform(adapter.getYGraph());

        // determine cost
        double constCost = settings.costMapper == null || !IterableExtensions.any(settings.edges) ? 1 : settings.costMapper.getValue(IterableExtensions.first(settings.edges));
        // Example: a connected subgraph of 5 nodes gives a tree of 4 edges, and with a shared cost
        // of 2.5 the total is 4 * 2.5 = 10.0. An empty tree gives 0.
        double totalCosts = spanningTree.size() * constCost;

        result = new Result();
        result.setEdges(ResultItemCollection.<IEdge>ofEnumerable(adapter.createEdgeEnumerable(spanningTree)));
        result.setTotalCost(totalCosts);

        return result;

      } else {
        // create mapping
        IEdgeMap costMap = ItemMapFactory.createEdgeMap(adapter, settings.costMapper);

        EdgeList spanningTree = SpanningTrees.minimum(adapter.getYGraph(), costMap);

        // The total is summed from the same map the algorithm used, so it always matches the costs
        // the tree was chosen by.
        double totalCosts = 0;
        IEdgeCursor spanningTreeEdges = spanningTree.edges();
        // The cursor has to be advanced by hand; leaving out next() would loop forever on the
        // first edge.
        while (spanningTreeEdges.ok()) {

          totalCosts += costMap.getDouble(spanningTreeEdges.edge());

          spanningTreeEdges.next();
        }

        result = new Result();
        result.setEdges(ResultItemCollection.<IEdge>ofEnumerable(adapter.createEdgeEnumerable(spanningTree)));
        result.setTotalCost(totalCosts);

        return result;
      }
    } catch (RuntimeException e) {
      // Every runtime failure from the adapter, the mapping or the spanning tree code reaches
      // callers as an IllegalStateException. The original message and cause are kept, so code
      // catching a more specific type here will not see it directly.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * The result for the Minimum Spanning Tree algorithm.
   * <p>
   * This class allows to retrieve the set of edges that form the resulting Minimum Spanning Tree and the total cost
   * that has been computed by combining all costs as {@link #setCosts(ItemMapping) configured} for the algorithm.
   * </p>
   */
  public final static class Result {
    private ResultItemCollection<IEdge> edges;
    private double totalCost;

    /**
     * This constructor is package-private, so results come only from buildResult, which always
     * sets both the edges and the total cost.
     */
    Result() {
    }

    /**
     * Gets the edges of the minimum spanning tree.
     * @return The set of edges of the spanning tree.
     */
    @Nonnull
    public final ResultItemCollection<IEdge> getEdges() {
      return edges;
    }

    /**
     * This setter is package-private, which keeps the result read-only for callers outside the
     * package.
     */
    final void setEdges(@Nonnull ResultItemCollection<IEdge> value) {
      edges = value;
    }

    /**
     * Gets the sum of the total costs for the edges of the minimum spanning tree according to the assigned
     * {@link #setCosts cost mapping}.
     * @return The combined cost for all edges of the spanning tree.
     */
    public final double getTotalCost() {
      return totalCost;
    }

    final void setTotalCost(double value) {
      totalCost = value;
    }
  }

  /**
   * Decides whether the general weighted algorithm can be skipped. A null mapper or an empty edge
   * set counts as uniform.
   */
  private boolean isUniformCost(@Nonnull RunSettings settings, IMapper<IEdge, Double> costs) {
    if (costs == null || !IterableExtensions.any(settings.edges)) {
      return true;
    } else {
      // The first edge's cost is the reference value that every other edge is compared against.
      double constCost = costs.getValue(IterableExtensions.first(settings.edges));
      for (IEdge e : settings.edges) {
        // The comparison is exact, so costs such as 1.0 and 1.0000001 count as different and send
        // the run to the weighted algorithm.
        if (costs.getValue(e) != constCost) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Gets the collection of nodes that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> nodes of the input graph will be considered. By adding individual nodes, or whole
   * collections of nodes selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @return An collection of nodes. By default, this will be an adaptive collection that refers to <em>all</em> nodes
   * of the input graph.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    if (subgraphNodes != null) {
      return subgraphNodes;
    }

    // The collection is created lazily and kept, so the mapper, predicate, iterable and
    // single-node setters all configure this one instance.
    return subgraphNodes = new ItemCollection<INode>();
  }

  /**
   * Sets the collection of nodes that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> nodes of the input graph will be considered. By adding individual nodes, or whole
   * collections of nodes selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value A node collection. By default, this will be an adaptive collection that refers to <em>all</em> nodes
   * of the input graph.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    // Unlike setCosts, no null check is made here.
    subgraphNodes = value;
  }

  /**
   * Sets the collection of nodes that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> nodes of the input graph will be considered. By adding individual nodes, or whole
   * collections of nodes selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value The selection function to determine the nodes of the subgraph. By default, this will be configured so
   * that <em>all</em> nodes of the input graph will be considered.
   * @see #getSubgraphNodes()
   * @see #setSubgraphNodes(Iterable)
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Sets the collection of nodes that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> nodes of the input graph will be considered. By adding individual nodes, or whole
   * collections of nodes selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value The selection function to determine the nodes of the subgraph by using the nodes of a given input
   * graph. By default, this will be configured so that <em>all</em> nodes of the input graph will be considered.
   * @see #getSubgraphNodes()
   * @see #setSubgraphNodes(Iterable)
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Sets the collection of nodes that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> nodes of the input graph will be considered. By adding individual nodes, or whole
   * collections of nodes selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value An iterable collection of nodes. By default, this will be configured so that <em>all</em> nodes of
   * the input graph will be considered.
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Sets the collection of nodes that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> nodes of the input graph will be considered. By adding individual nodes, or whole
   * collections of nodes selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value A {@link INode node} of the input graph.
   * @see #getSubgraphNodes()
   * @see #setSubgraphNodes(Iterable)
   */
  public final void setSubgraphNodes(@Nullable INode value) {
    getSubgraphNodes().setItem(value);
  }

  /**
   * Gets the collection of edges that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> edges of the input graph will be considered. By adding individual edges, or whole
   * collections of edges selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @return An collection of edges. By default, this will be an adaptive collection that refers to <em>all</em> edges
   * of the input graph.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges != null) {
      return subgraphEdges;
    }

    // The collection is created lazily and kept, so the mapper, predicate, iterable and
    // single-edge setters all configure this one instance.
    return subgraphEdges = new ItemCollection<IEdge>();
  }

  /**
   * Sets the collection of edges that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> edges of the input graph will be considered. By adding individual edges, or whole
   * collections of edges selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value An collection of edges. By default, this will be an adaptive collection that refers to <em>all</em>
   * edges of the input graph.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    // Unlike setCosts, no null check is made here.
    subgraphEdges = value;
  }

  /**
   * Sets the collection of edges that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> edges of the input graph will be considered. By adding individual edges, or whole
   * collections of edges selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value The selection function to determine the edges of the subgraph. By default, this will be configured so
   * that <em>all</em> edges of the input graph will be considered.
   * @see #getSubgraphEdges()
   * @see #setSubgraphEdges(Iterable)
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Sets the collection of edges that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> edges of the input graph will be considered. By adding individual edges, or whole
   * collections of edges selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value The selection function to determine the edges of the subgraph by using the edges of a given input
   * graph. By default, this will be configured so that <em>all</em> edges of the input graph will be considered.
   * @see #getSubgraphEdges()
   * @see #setSubgraphEdges(Iterable)
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Sets the collection of edges that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> edges of the input graph will be considered. By adding individual edges, or whole
   * collections of edges selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value An iterable collection of edges. By default, this will be configured so that <em>all</em> edges of
   * the input graph will be considered.
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Sets the collection of edges that are considered by the algorithm.
   * <p>
   * By default, <em>all</em> edges of the input graph will be considered. By adding individual edges, or whole
   * collections of edges selected by a {@link IMapper mapping} or a {@link Predicate predicate},
   * the algorithm can be configured to run only on the so-defined subgraph, i.e., the one defined by the given set of
   * {@link #getSubgraphNodes() nodes} and {@link #getSubgraphEdges() edges}. Edges can be considered only if
   * their source and target nodes are {@link #getSubgraphNodes() nodes} of the subset, as well.
   * </p>
   * @param value An {@link IEdge edge} of the input graph.
   * @see #getSubgraphEdges()
   * @see #setSubgraphEdges(Iterable)
   */
  public final void setSubgraphEdges(@Nullable IEdge value) {
    getSubgraphEdges().setItem(value);
  }

  /**
   * Resolves the node and edge subsets for this graph and derives the cost mapper over the
   * resolved edge set.
   */
  private void prepare(IGraph graph, RunSettings settings) {
    // The fields are passed as they are rather than through the lazy getters, so running never
    // creates empty collections that were not configured.
    settings.initialize(graph, subgraphNodes, subgraphEdges);

    // The mapper is built after initialize, because it depends on settings.edges being filled in
    // first.
    settings.costMapper = ItemMapFactory.createMapper(Double.class, costs, settings.edges);
  }

  /**
   * Holds the per-run state: the resolved subgraph from the base class and the cost mapper derived
   * from the configured costs.
   */
  private static final class RunSettings extends SubgraphAwareData {
    public IMapper<IEdge, Double> costMapper;
  }
}
