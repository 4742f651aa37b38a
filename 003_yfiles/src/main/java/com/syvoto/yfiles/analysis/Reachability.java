package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Calculates nodes that are reachable from a given set of start nodes.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class Reachability
{
  private ItemCollection<INode> startNodes;
  private boolean directed = true;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Gets the start nodes, which can be set via the collection&#39;s
   * {@link ItemCollection#setMapper(IMapper)}, {@link ItemCollection#setPredicate(Predicate)},
   * {@link ItemCollection#setSource(Iterable)}, or {@link ItemCollection#setItem(Object)}.
   * <p>
   * The start nodes must be specified before running the algorithm.
   * </p>
   * @see #run(IGraph)
   */
  @Nonnull
  public final ItemCollection<INode> getStartNodes()
  {
    ItemCollection<INode> r;
    try {
      if (startNodes != null) {
        return startNodes;
      }
    } catch (RuntimeException e) {
      throw passThrough(e);
    }
    startNodes = r = new ItemCollection<INode>();
    return r;
  }

  /**
   * @param value The new value for {@link #getStartNodes()}.
   */
  public final void setStartNodes(@Nonnull ItemCollection<INode> value)
  {
    // Throws on null, unlike setSubgraphNodes and setSubgraphEdges, which store null as given.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    startNodes = value;
  }

  /**
   * Sets a mapper to the start nodes.
   * @see {@link #getStartNodes()}
   */
  public final void setStartNodes(@Nullable IMapper<INode, Boolean> mapper)
  {
    getStartNodes().setMapper(mapper);
  }

  /**
   * Sets the predicate that selects the start nodes.
   * @see {@link #getStartNodes()}
   */
  public final void setStartNodes(@Nullable Predicate<INode> predicate)
  {
    getStartNodes().setPredicate(predicate);
  }

  /**
   * Sets the only source that provides all start nodes.
   * @see {@link #getStartNodes()}
   */
  public final void setStartNodes(@Nullable Iterable<INode> nodeSource)
  {
    getStartNodes().setSource(nodeSource);
  }

  /**
   * Sets a single item that represents the start nodes.
   * @see {@link #getStartNodes()}
   */
  public final void setStartNodes(@Nullable INode node)
  {
    getStartNodes().setItem(node);
  }

  /**
   * Gets the nodes to consider for this analysis algorithm, which can be set via the collection&#39;s
   * {@link ItemCollection#setMapper(IMapper)}, {@link ItemCollection#setPredicate(Predicate)},
   * {@link ItemCollection#setSource(Iterable)}, or {@link ItemCollection#setItem(Object)}.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes()
  {
    ItemCollection<INode> r;
    try {
      if (subgraphNodes != null) {
        return subgraphNodes;
      }
    } catch (RuntimeException e) {
      throw passThrough(e);
    }
    subgraphNodes = r = new ItemCollection<INode>();
    return r;
  }

  /**
   * @param value The new value for {@link #getSubgraphNodes()}.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value)
  {
    subgraphNodes = value;
  }

  /**
   * Sets a mapper to the subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> mapper)
  {
    getSubgraphNodes().setMapper(mapper);
  }

  /**
   * Sets the predicate that selects the subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> predicate)
  {
    getSubgraphNodes().setPredicate(predicate);
  }

  /**
   * Sets the only source that provides all subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> nodeSource)
  {
    getSubgraphNodes().setSource(nodeSource);
  }

  /**
   * Sets a single item that represents the subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable INode node)
  {
    getSubgraphNodes().setItem(node);
  }

  /**
   * Gets the edges to consider for this analysis algorithm, which can be set via the collection&#39;s
   * {@link ItemCollection#setMapper(IMapper)}, {@link ItemCollection#setPredicate(Predicate)},
   * {@link ItemCollection#setSource(Iterable)}, or {@link ItemCollection#setItem(Object)}.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges()
  {
    ItemCollection<IEdge> r;
    try {
      if (subgraphEdges != null) {
        return subgraphEdges;
      }
    } catch (RuntimeException e) {
      throw passThrough(e);
    }
    subgraphEdges = r = new ItemCollection<IEdge>();
    return r;
  }

  /**
   * @param value The new value for {@link #getSubgraphEdges()}.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value)
  {
    subgraphEdges = value;
  }

  /**
   * Sets a mapper to the subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> mapper)
  {
    getSubgraphEdges().setMapper(mapper);
  }

  /**
   * Sets the predicate that selects the subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> predicate)
  {
    getSubgraphEdges().setPredicate(predicate);
  }

  /**
   * Sets the only source that provides all subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> edgeSource)
  {
    getSubgraphEdges().setSource(edgeSource);
  }

  /**
   * Sets a single item that represents the subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable IEdge edge)
  {
    getSubgraphEdges().setItem(edge);
  }

  /**
   * Specifies whether the analysis on the specified input data is performed in a directed manner.
   * @see {@link #run(IGraph)}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final boolean isDirected()
  {
    return directed;
  }

  /**
   * @param value The new value for {@link #isDirected()}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final void setDirected(boolean value)
  {
    directed = value;
  }

  /**
   * Performs a graph analysis for the specified <code>graph</code> with all algorithmic parameters and mappings
   * that have been configured in this algorithm.
   * @see {@link #runAsync(IGraph)}
   */
  @Nonnull
  public final Reachability.Result run(@Nonnull IGraph graph)
  {
    Reachability.ReachabilityRunState r = new ReachabilityRunState();
    prepareRun(graph, r);
    return computeReachable(graph, r);
  }

  /**
   * Asynchronously performs a graph analysis for the specified <code>graph</code> with all algorithmic parameters and
   * mappings that have been configured in this algorithm.
   * @see {@link #run(IGraph)}
   */
  @Nonnull
  public final CompletionStage<Reachability.Result> runAsync(@Nonnull final IGraph graph)
  {
    final Reachability.ReachabilityRunState r = new ReachabilityRunState();
    prepareRun(graph, r);
    return PromiseLike.create(new Supplier<Result>()
    {
      @Override
      public Result get()
      {
        return computeReachable(graph, r);
      }
    });
  }

  // Checks and collection run on the caller's thread, also for runAsync, so a missing start-node
  // set is thrown directly rather than through the stage. The check also fails when a collection
  // object exists but nothing was set on it.
  private void prepareRun(IGraph graph, ReachabilityRunState r)
  {
    if (startNodes == null || !startNodes.anythingSet()) {
      throw new IllegalStateException("StartNodes must be specified.");
    }
    r.initialize(graph, subgraphNodes, subgraphEdges);
    // Start nodes are resolved against r.nodes and materialized into a list now, so later edits to
    // the start-node collection do not reach a pending run.
    r.startNodeList = IterableExtensions.toList(startNodes.provideCollection(r.nodes));
  }

  // isDirected() is read when the computation runs, not when it is prepared, so for runAsync a
  // later setDirected call can still affect the result.
  private Result computeReachable(IGraph graph, ReachabilityRunState r)
  {
    try {
      //first compute reachable nodes from start nodes
      Iterable<INode> startNodes = r.startNodeList;
      // An empty resolved start set returns an empty result at once, without running the
      // traversal.
      if (IterableExtensions.any(startNodes) == false) {
        Result result = new Result();
        result.setReachableNodes(ResultItemCollection.EMPTY);
        return result;
      }

      Bfs bfs = new Bfs();
      bfs.getCoreNodes().setSource(startNodes);
      bfs.setTraversalDirection(isDirected() ? TraversalDirection.SUCCESSOR : TraversalDirection.UNDIRECTED);
      // Restrictions are passed on only when the node or edge set differs from the graph's own
      // collection; this is an identity comparison, not a content comparison.
      if (r.nodes != graph.getNodes()) {
        bfs.setSubgraphNodes(new ItemCollection<INode>(r.nodes, (ItemCollection) null));
      }
      if (r.edges != graph.getEdges()) {
        bfs.setSubgraphEdges(new ItemCollection<IEdge>(r.edges, (ItemCollection) null));
      }
      HashSet<INode> reachableNodes = new HashSet<INode>();
      // Only nodes that received a layer count as reachable; nodes with a null layer were never
      // reached from any start node.
      for (Map.Entry<INode, Bfs.Layer> entry : bfs.run(graph).getNodeLayers()) {
        if (entry.getValue() != null) {
          reachableNodes.add(entry.getKey());
        }
      }

      Result returnValue = new Result();
      // A HashSet collapses nodes reported more than once, and it gives no traversal order.
      returnValue.setReachableNodes(ResultItemCollection.ofItems(reachableNodes));
      return returnValue;
    } catch (RuntimeException e) {
      // rethrow wrapped in an IllegalStateException
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  private static RuntimeException passThrough(RuntimeException e)
  {
    return e;
  }

  /**
   * Contains results of the reachability analysis algorithm.
   */
  public static final class Result
  {
    private ResultItemCollection<INode> reachableNodes;

    Result()
    {
    }

    final void setReachableNodes(@Nonnull ResultItemCollection<INode> value)
    {
      reachableNodes = value;
    }

    /**
     * Gets the nodes that are reachable from the given set of start nodes.
     */
    @Nonnull
    public final ResultItemCollection<INode> getReachableNodes()
    {
      return reachableNodes;
    }

    /**
     * Retrieves the information about the <code>node</code>.
     * @param node the <code>node</code> whose information is retrieved
     * @return <code>true</code> if <code>node</code> was reachable, <code>false</code> otherwise.
     */
    public final boolean isReachable(@Nonnull INode node)
    {
      // Membership is taken from the stored collection, so a node outside the analysed graph
      // simply yields false.
      return getReachableNodes().contains(node);
    }
  }

  private final static class ReachabilityRunState extends SubgraphAwareData
  {
    public List<INode> startNodeList;
  }
}
