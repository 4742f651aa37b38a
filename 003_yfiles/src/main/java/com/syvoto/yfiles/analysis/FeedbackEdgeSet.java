package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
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
 * Finds a feedback edge set.
 * This class calculates an edge set such that its removal from the input graph makes the given graph
 * acyclic. If edge costs are given, they are taken into account.
 * @see com.syvoto.yfiles.algorithms.Cycles
 */
public final class FeedbackEdgeSet {
  private static final class RunState extends SubgraphAwareData {
    public IMapper<IEdge,Double> costs;
  }

  private ItemMapping<IEdge,Double> costs;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  public FeedbackEdgeSet() {
  }

  /**
   * Gets the edge costs mapping.
   * The setters are overloaded and also accept:
   * <ul>
   * <li>a simple function that delivers edge costs,</li>
   * <li>a {@link com.syvoto.yfiles.graph.IMapper} instance, which stores the values for the items,</li>
   * <li>a map of edge costs,</li>
   * <li>or a constant edge cost that is used for all edges.</li>
   * </ul>
   * All costs must be non-negative, otherwise an error is reported.
   * @return the current mapping
   */
  @Nonnull
  public final ItemMapping<IEdge,Double> getCosts() {
    if(costs==null){
      costs = new ItemMapping<>(Double.class);
    }
    return costs;
  }

  /**
   * Sets the edge costs mapping.
   */
  public final void setCosts(final @Nonnull ItemMapping<IEdge, Double> value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    costs = value;
  }

  /**
   * Sets the edge costs mapping.
   */
  public final void setCosts(final @Nullable Function<IEdge, Double> value) {
    getCosts().setFunction(value);
  }

  /**
   * Sets the edge costs mapping.
   */
  public final void setCosts(final @Nonnull IMapper<IEdge, Double> value) {
    getCosts().setMapper(value);
  }

  /**
   * Sets the edge costs mapping.
   */
  public final void setCosts(final double value) {
    getCosts().setConstant(value);
  }

  /**
   * Sets the edge costs mapping.
   */
  public final void setCosts(final @Nullable Map<IEdge, Double> value) {
    getCosts().setMap(value);
  }

  /**
   * Runs the feedback edge set algorithm on the given graph.
   * This returns a result object with the feedback edge set.
   */
  @Nonnull
  public final Result run(final @Nonnull IGraph graph) {
    // A fresh RunState per call keeps concurrent or repeated runs from sharing resolved costs or
    // subgraph data.
    final RunState runState = new RunState();
    prepareRun(graph, runState);
    return computeFeedbackEdges( graph, runState);
  }

  /**
   * Asynchronously runs the feedback edge set algorithm on the given graph.
   * This returns a result object with the feedback edge set.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(final @Nonnull IGraph graph) {
    final RunState runState = new RunState();
    // Preparation and cost validation happen on the calling thread, so a negative cost throws here
    // rather than failing the returned stage.
    prepareRun(graph, runState);
    return PromiseLike.create(new Supplier<Result>(){
      public Result get() {
        return computeFeedbackEdges( graph, runState);
      }
    });
  }

  private Result computeFeedbackEdges(final IGraph graph, final RunState runState) {
    try {
      // Null is passed instead of the subgraph collections when no subgraph was configured, so the
      // adapter then covers the whole graph.
      YGraphAdapter adapter = new YGraphAdapter(graph, runState.useSubgraphNodes ? runState.nodes : null, runState.useSubgraphEdges ? runState.edges : null);
      Mapper<IEdge, Boolean> yCycleEdges = new Mapper<>(Boolean.class);
      // Edges never written by the cycle search read as false, so only edges it marks end up in
      // the result set.
      yCycleEdges.setDefaultValue(false);
      IEdgeMap yCycleEdgeIMap = adapter.createEdgeMap(yCycleEdges); 
      // Without costs the plain DFS variant is used; with costs the cost-aware search receives
      // them through an adapter edge map.
      if (runState.costs != null) {
        IEdgeMap costMap = adapter.createEdgeMap(runState.costs);
        com.syvoto.yfiles.algorithms.Cycles.findCycleEdges(adapter.getYGraph(), yCycleEdgeIMap, costMap);
      }
      else {
        com.syvoto.yfiles.algorithms.Cycles.findCycleEdgesDFS(adapter.getYGraph(), yCycleEdgeIMap);
      }
    
      Result result = new Result();
      // The result is built from the same mapper the adapter map wrote into, so it reflects the
      // marks made by the search.
      result.setFeedbackEdgeSet(ResultItemCollection.<IEdge>ofMapper(yCycleEdges));
      return result;
    } catch(RuntimeException e) {
      // Any runtime failure in adapting or searching is rethrown as IllegalStateException with the
      // original as cause and message.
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
   * Prepare the algorithm run and validate the edge costs.
   */
  private void prepareRun(final IGraph graph, final RunState runState) {
    // The subgraph must be initialized first because the cost mapping and the validation loop both
    // iterate runState.edges.
    runState.initialize(graph, subgraphNodes, subgraphEdges);
    runState.costs = ItemMapFactory.createItemMapping(Double.class, costs, runState.edges);
    if (runState.costs != null) {
      // Only edges in the resolved edge set are checked, so edges outside the subgraph may carry
      // any cost.
      for (IEdge edge : runState.edges) {
        double cost = runState.costs.getValue(edge);
        // Zero is accepted; only strictly negative costs are rejected.
        if (cost < 0) {
          throw new IllegalStateException("Edge costs for feedback edge set must not be negative.");
        }
      }
    }
  }

  /*
   * Contains the result of {@link FeedbackEdgeSet#run run} and {@link FeedbackEdgeSet#runAsync runAsync}.
   */
  public static final class Result {
    private ResultItemCollection<IEdge> feedbackEdgeSet;

    Result() {
      
    }

    /**
     * Gets the set of feedback edges calculated by the feedback edge set algorithm.
     */
    @Nonnull
    public final ResultItemCollection<IEdge> getFeedbackEdgeSet() {
      return feedbackEdgeSet;
    }

    void setFeedbackEdgeSet(final @Nonnull ResultItemCollection<IEdge> value) {
      feedbackEdgeSet = value;
    }
  }
}
