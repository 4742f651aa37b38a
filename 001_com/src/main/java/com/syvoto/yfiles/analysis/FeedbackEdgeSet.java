package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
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
 * This algorithm determines a Feedback-Edge-Set of a <tt>Graph</tt>. This is a subset
 * of edges that eliminates all directed cycles of the graph.
 *
 */
public final class FeedbackEdgeSet {
  //Variables
  private ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double> costs;
  private ItemCollection<com.syvoto.yfiles.graph.INode> subgraphNodes;
  private ItemCollection<com.syvoto.yfiles.graph.IEdge> subgraphEdges;
  //Properties

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its costs. The costs for each edge
   * must be non negative.
   * 
   */
  @Nonnull
  public final ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double> getCosts() {
    // Created on first access, so callers can configure the mapping in place without setting it
    // first.
    if (costs != null) {
      return costs;
    } else {
      costs = new ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double>(java.lang.Double.class);
      return costs;
    }
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its costs. The costs for each edge
   * must be non negative.
   * 
   */
  public final void setCosts(@Nonnull final ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double> value) {
    // An explicit null is rejected. The other setCosts overloads always reuse the existing mapping
    // instead of replacing it.
    if (value == null) throw ExceptionHelper.createArgumentNullException("value");
    costs = value;
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its costs. The costs for each edge
   * must be non negative.
   * 
   */
  public final void setCosts(@Nullable final Function<com.syvoto.yfiles.graph.IEdge, java.lang.Double> function) {
    getCosts().setFunction(function);
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its costs. The costs for each edge
   * must be non negative.
   * 
   */
  public final void setCosts(@Nonnull final IMapper<com.syvoto.yfiles.graph.IEdge, java.lang.Double> value) {
    getCosts().setMapper(value);
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its costs. The costs for each edge
   * must be non negative.
   * 
   */
  public final void setCosts(final double value) {
    getCosts().setConstant(value);
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its costs. The costs for each edge
   * must be non negative.
   * 
   */
  public final void setCosts(@Nullable final Map<com.syvoto.yfiles.graph.IEdge, java.lang.Double> value) {
    getCosts().setMap(value);
  }

  /**
   * Runs this algorithm on a given <tt>Graph</tt> and returns the result.
   * 
   */
  @Nonnull
  public final Result run(@Nonnull final IGraph graph) {
    final FeedbackRun feedbackRun = new FeedbackRun();
    checkCosts(graph, feedbackRun);
    return findFeedbackEdges(graph, feedbackRun);
  }

  /**
   * Asynchronously runs this algorithm on a given <tt>Graph</tt> and returns a
   * <tt>CompletionStage</tt> that completes with the result.
   * 
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    final FeedbackRun runState = new FeedbackRun();
    checkCosts(graph, runState);
    // The run state was filled in synchronously above. The task only reads it and the graph, so
    // changes to this instance after the call do not affect this run.
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return findFeedbackEdges(graph, runState);
      }
    });
  }

  /**
   * Builds the adapter graph from the subsets resolved in checkCosts, so it runs on exactly the
   * edges whose costs were validated. Any runtime failure is rethrown as IllegalStateException
   * that keeps the original message and cause.
   */
  private Result findFeedbackEdges(final IGraph graph, final FeedbackRun feedbackRun) {
    try {
      //Create graph
      final Iterable<com.syvoto.yfiles.graph.INode> nodeSubset = (feedbackRun.useNodeSubset ? feedbackRun.nodes : null);
      final Iterable<com.syvoto.yfiles.graph.IEdge> edgeSubset = (feedbackRun.useEdgeSubset ? feedbackRun.edges : null);
      final YGraphAdapter adapter = new YGraphAdapter(graph, nodeSubset, edgeSubset);
      //Prepare results maps
      final Mapper<com.syvoto.yfiles.graph.IEdge, java.lang.Boolean> cycleEdges = new Mapper<com.syvoto.yfiles.graph.IEdge, java.lang.Boolean>(java.lang.Boolean.class);
      //Initialize with values of false
      cycleEdges.setDefaultValue(false);
      // The adapter writes into cycleEdges through this map. Edges the algorithm never marks keep
      // the default false and so stay out of the result.
      final IEdgeMap feedbackMap = adapter.createEdgeMap(cycleEdges);
      //Algorithm
      if (feedbackRun.costs != null) {
        final IEdgeMap yCosts = adapter.createEdgeMap(feedbackRun.costs);
        Cycles.findCycleEdges(adapter.getYGraph(), feedbackMap, yCosts);
      } else {
        Cycles.findCycleEdgesDFS(adapter.getYGraph(), feedbackMap);
      }
      //Result
      final FeedbackEdgeSet.Result result = new FeedbackEdgeSet.Result();
      // The result is built from the mapper itself, so its content is whatever the algorithm
      // marked true.
      result.setFeedbackEdgeSet(ResultItemCollection.fromMapper(cycleEdges));
      return result;
    } catch (final RuntimeException exception) {
      throw new IllegalStateException(exception.getMessage(), exception);
    }
  }

  /**
   * Subset of nodes to consider. When the <tt>subgraphNodes</tt> are set, all other nodes are not in
   * the subset of nodes. If no node is explicitly specified to be a subgraph node, all nodes are
   * assumed to be part of the subgraph.
   * 
   */
  @Nonnull
  public final ItemCollection<com.syvoto.yfiles.graph.INode> getSubgraphNodes() {
    if (subgraphNodes != null) {
      return subgraphNodes;
    } else {
      subgraphNodes = new ItemCollection<com.syvoto.yfiles.graph.INode>();
      return subgraphNodes;
    }
  }

  /**
   * Subset of nodes to consider. When the <tt>subgraphNodes</tt> are set, all other nodes are not in
   * the subset of nodes. If no node is explicitly specified to be a subgraph node, all nodes are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphNodes(@Nonnull final ItemCollection<com.syvoto.yfiles.graph.INode> value) {
    subgraphNodes = value;
  }

  /**
   * Subset of nodes to consider. When the <tt>subgraphNodes</tt> are set, all other nodes are not in
   * the subset of nodes. If no node is explicitly specified to be a subgraph node, all nodes are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphNodes(@Nullable final IMapper<com.syvoto.yfiles.graph.INode, java.lang.Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Subset of nodes to consider. When the <tt>subgraphNodes</tt> are set, all other nodes are not in
   * the subset of nodes. If no node is explicitly specified to be a subgraph node, all nodes are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphNodes(@Nullable final Predicate<com.syvoto.yfiles.graph.INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Subset of nodes to consider. When the <tt>subgraphNodes</tt> are set, all other nodes are not in
   * the subset of nodes. If no node is explicitly specified to be a subgraph node, all nodes are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphNodes(@Nullable final Iterable<com.syvoto.yfiles.graph.INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Subset of nodes to consider. When the <tt>subgraphNodes</tt> are set, all other nodes are not in
   * the subset of nodes. If no node is explicitly specified to be a subgraph node, all nodes are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphNodes(@Nullable final com.syvoto.yfiles.graph.INode item) {
    getSubgraphNodes().setItem(item);
  }

  /**
   * Subset of edges to consider. When the <tt>subgraphEdges</tt> are set, the edges are the subset of
   * the input graph edges. If no edges are explicitly specified to be a subgraph edge, all edges are
   * assumed to be part of the subgraph.
   * 
   */
  @Nonnull
  public final ItemCollection<com.syvoto.yfiles.graph.IEdge> getSubgraphEdges() {
    if (subgraphEdges != null) {
      return subgraphEdges;
    } else {
      subgraphEdges = new ItemCollection<com.syvoto.yfiles.graph.IEdge>();
      return subgraphEdges;
    }
  }

  /**
   * Subset of edges to consider. When the <tt>subgraphEdges</tt> are set, the edges are the subset of
   * the input graph edges. If no edges are explicitly specified to be a subgraph edge, all edges are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphEdges(@Nonnull final ItemCollection<com.syvoto.yfiles.graph.IEdge> value) {
    subgraphEdges = value;
  }

  /**
   * Subset of edges to consider. When the <tt>subgraphEdges</tt> are set, the edges are the subset of
   * the input graph edges. If no edges are explicitly specified to be a subgraph edge, all edges are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphEdges(@Nullable final IMapper<com.syvoto.yfiles.graph.IEdge, java.lang.Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Subset of edges to consider. When the <tt>subgraphEdges</tt> are set, the edges are the subset of
   * the input graph edges. If no edges are explicitly specified to be a subgraph edge, all edges are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphEdges(@Nullable final Predicate<com.syvoto.yfiles.graph.IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Subset of edges to consider. When the <tt>subgraphEdges</tt> are set, the edges are the subset of
   * the input graph edges. If no edges are explicitly specified to be a subgraph edge, all edges are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphEdges(@Nullable final Iterable<com.syvoto.yfiles.graph.IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Subset of edges to consider. When the <tt>subgraphEdges</tt> are set, the edges are the subset of
   * the input graph edges. If no edges are explicitly specified to be a subgraph edge, all edges are
   * assumed to be part of the subgraph.
   * 
   */
  public final void setSubgraphEdges(@Nullable final com.syvoto.yfiles.graph.IEdge item) {
    getSubgraphEdges().setItem(item);
  }

  /**
   * Runs before any asynchronous work starts, so bad input fails on the calling thread. This also
   * fixes the node and edge subsets and the cost mapper that the run will use.
   */
  private void checkCosts(final IGraph graph, final FeedbackRun feedbackRun) {
    feedbackRun.initialize(graph, subgraphNodes, subgraphEdges);
    //Check costs
    feedbackRun.costs = ItemMapFactory.resolveMapper(java.lang.Double.class, costs, feedbackRun.edges);
    if (feedbackRun.costs != null) {
      for (final com.syvoto.yfiles.graph.IEdge edge : feedbackRun.edges) {
        final double value = feedbackRun.costs.getValue(edge);
        // Zero is allowed here. Only strictly negative costs are rejected, and one such edge fails
        // the whole run before the graph is built.
        if (value < 0d) {
          throw new IllegalStateException("Edge costs for feedback edge set must not be negative.");
        }
      }
    }
  }

  /**
   * Holds the result of a feedback edge set run.
   * 
   */
  public static final class Result {

    private ResultItemCollection<com.syvoto.yfiles.graph.IEdge> feedbackEdgeSet;

    /**
     * Package-private constructor.
     */
    Result() {
    }

    /**
     * The set of feedback-edges.
     * 
     */
    @Nonnull
    public final ResultItemCollection<com.syvoto.yfiles.graph.IEdge> getFeedbackEdgeSet() {
      return this.feedbackEdgeSet;
    }

    /**
     * The set of feedback-edges.
     * 
     */
    final void setFeedbackEdgeSet(@Nonnull final ResultItemCollection<com.syvoto.yfiles.graph.IEdge> value) {
      this.feedbackEdgeSet = value;
    }
  }

  /**
   * Per-run copy of the resolved input, separate from the configurable fields so that concurrent
   * runs do not share state.
   */
  private static final class FeedbackRun extends GraphInput {
    public IMapper<com.syvoto.yfiles.graph.IEdge, java.lang.Double> costs;
  }
}
