package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NetworkFlows;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Computes the maximum flow of a directed graph with associated capacities. In addition, this
 * algorithm also computes the minimal cut that separates the source and sink nodes.
 */
public class MaximumFlow {
  private ItemMapping<IEdge, Integer> capacities;
  private ItemCollection<INode> sources;
  private ItemCollection<INode> sinks;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Specifies the capacity of each edge.
   * Has to be specified.
   */
  @Nonnull
  public final ItemMapping<IEdge, Integer> getCapacities() {
    return capacities != null ? capacities : (capacities = new ItemMapping<>(Integer.class));
  }

  public final void setCapacities(@Nonnull ItemMapping<IEdge, Integer> value) {
    if (value == null) throw ExceptionHelper.createArgumentNullException("value");
    capacities = value;
  }

  /**
   * Specifies the capacity of each edge. Has to be specified.
   */
  public final void setCapacities(@Nullable Function<IEdge, Integer> function) {
    getCapacities().setFunction(function);
  }

  /**
   * Specifies the capacity of each edge.
   * Has to be specified.
   */
  public final void setCapacities(@Nonnull IMapper<IEdge, Integer> mapper) {
    getCapacities().setMapper(mapper);
  }

  /**
   * Specifies the capacity of each edge.
   * Has to be specified.
   */
  public final void setCapacities(int value) {
    getCapacities().setConstant(value);
  }

  /**
   * Specifies the capacity of each edge.
   * Has to be specified.
   */
  public final void setCapacities(@Nullable Map<IEdge, Integer> map) {
    getCapacities().setMap(map);
  }

  /**
   * Specifies the source (tail) nodes of the flow.
   * Has to be specified.
   */
  @Nonnull
  public final ItemCollection<INode> getSources() {
    return sources != null ? sources : (sources = new ItemCollection<>());
  }

  public final void setSources(@Nonnull ItemCollection<INode> value) {
    if (value == null) throw ExceptionHelper.createArgumentNullException("value");
    sources = value;
  }

  /**
   * Specifies the source (tail) nodes of the flow.
   * Has to be specified.
   */
  public final void setSources(@Nullable IMapper<INode, Boolean> mapper) {
    getSources().setMapper(mapper);
  }

  /**
   * Specifies the source (tail) nodes of the flow.
   * Has to be specified.
   */
  public final void setSources(@Nullable Predicate<INode> predicate) {
    getSources().setPredicate(predicate);
  }

  /**
   * Specifies the source (tail) nodes of the flow.
   * Has to be specified.
   */
  public final void setSources(@Nullable Iterable<INode> sources) {
    getSources().setSource(sources);
  }

  /**
   * Specifies the source (tail) nodes of the flow.
   * Has to be specified.
   */
  public final void setSources(@Nullable INode source) {
    getSources().setItem(source);
  }

  /**
   * Specifies the sink (head) nodes of the flow.
   * Has to be specified.
   */
  @Nonnull
  public final ItemCollection<INode> getSinks() {
    return sinks != null ? sinks : (sinks = new ItemCollection<>());
  }

  public final void setSinks(@Nonnull ItemCollection<INode> value) {
    if (value == null) throw ExceptionHelper.createArgumentNullException("value");
    sinks = value;
  }

  /**
   * Specifies the sink (head) nodes of the flow.
   * Has to be specified.
   */
  public final void setSinks(@Nullable IMapper<INode, Boolean> mapper) {
    getSinks().setMapper(mapper);
  }

  /**
   * Specifies the sink (head) nodes of the flow.
   * Has to be specified.
   */
  public final void setSinks(@Nullable Predicate<INode> predicate) {
    getSinks().setPredicate(predicate);
  }

  /**
   * Specifies the sink (head) nodes of the flow.
   * Has to be specified.
   */
  public final void setSinks(@Nullable Iterable<INode> sinks) {
    getSinks().setSource(sinks);
  }

  /**
   * Specifies the sink (head) nodes of the flow.
   * Has to be specified.
   */
  public final void setSinks(@Nullable INode sink) {
    getSinks().setItem(sink);
  }

  /**
   * Runs the algorithm for the specified graph.
   */
  @Nonnull
  public final Result run(@Nonnull IGraph graph) {
    // Inputs are validated and resolved before the flow is computed, so configuration errors
    // surface here as IllegalStateException.
    FlowState state = new FlowState();
    prepareInput(graph, state);
    return computeFlow(graph, state);
  }

  /**
   * Runs the algorithm asynchronously.
   * @param graph The graph whose maximum flow is sought.
   * @return A completion stage that will be resolved when the algorithm has finished. The result
   * of the completion stage represents the results of the algorithm run.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    // Validation and input resolution run on the calling thread, before the stage is created.
    // Errors are thrown directly instead of failing the stage, and later changes to this instance
    // do not affect the pending run, which reads only the state.
    final FlowState state = new FlowState();
    prepareInput(graph, state);
    return PromiseLike.create(() -> computeFlow(graph, state));
  }

  /**
   * Performs the actual algorithm run.
   * This method takes the graph and the prepared inputs as arguments and may be safely executed
   * asynchronously.
   */
  private static Result computeFlow(IGraph graph, FlowState state) {
    int sourceCount = state.sourceNodes.size();
    int sinkCount = state.sinkNodes.size();

    // With no source or no sink inside the considered nodes, the result reports a maximum flow of
    // 0 and empty partitions and cut, and no adapter is built.
    if (sourceCount == 0 || sinkCount == 0) {
      Result result = new Result();
      result.setFlow(ResultItemMapping.create(Integer.class));
      result.setSourcePartition(ResultItemCollection.EMPTY);
      result.setSinkPartition(ResultItemCollection.EMPTY);
      result.setMinimumCut(ResultItemCollection.EMPTY);
      result.setMaximumFlow(0);
      return result;
    }

    try {
      final YGraphAdapter adapter = new YGraphAdapter(graph,
              // if there is a subgraph given use it
              state.useSubgraphNodes ? state.nodes : null,
              state.useSubgraphEdges ? state.edges : null);

      boolean addedEdges = false;
      final Node source;
      // A single source is used directly, so no artificial edges are needed.
      if (sourceCount == 1) {
        source = adapter.getCopiedNode(IterableExtensions.first(state.sourceNodes));
      } else {
        // several sources are joined by an artificial super source
        Iterable<Node> sources = IterableExtensions.select(state.sourceNodes,
                new Function<INode, Node>() {
                  public Node apply(INode node) {
                    return adapter.getCopiedNode(node);
                  }
                });
        // The super source is created only in the adapter's copy; the input graph is never
        // modified.
        source = adapter.getYGraph().createNode();
        ArrayList _tmp = new ArrayList<>();
        for (Node node : sources) {
          // One artificial edge runs from the super source to each real source. Two sources
          // therefore add one node and two edges.
          _tmp.add(adapter.getYGraph().createEdge(source, node));
          addedEdges = true;
        }
      }

      final Node sink;
      if (sinkCount == 1) {
        sink = adapter.getCopiedNode(IterableExtensions.first(state.sinkNodes));
      } else {
        // several sinks are joined by an artificial super sink
        Iterable<Node> sinks = IterableExtensions.select(state.sinkNodes,
                new Function<INode, Node>() {
                  public Node apply(INode node) {
                    return adapter.getCopiedNode(node);
                  }
                });
        // The super sink is created only in the adapter's copy, like the super source.
        sink = adapter.getYGraph().createNode();
        ArrayList _tmp = new ArrayList<>();
        for (Node node : sinks) {
          // Artificial edges point from each real sink into the super sink, so flow can leave
          // through any sink.
          _tmp.add(adapter.getYGraph().createEdge(node, sink));
          addedEdges = true;
        }
      }

      IEdgeMap capacityMap;
      // The artificial edges have no entry in the capacity mapper, so they fall back to
      // Integer.MAX_VALUE and never limit the flow. Without artificial edges the plain mapper is
      // sufficient.
      if (addedEdges) {
        // artificial edges get the largest possible capacity
        capacityMap = ItemMapFactory.createEdgeMap(adapter, state.capacityMapper, Integer.MAX_VALUE, false);
      } else {
        capacityMap = adapter.createEdgeMap(state.capacityMapper);
      }
      // Per-edge flow values written by the algorithm through flowEdgeMap land in this mapper,
      // keyed by the original edges.
      Mapper flowMapper = new Mapper<>(Integer.class);
      IEdgeMap flowEdgeMap = adapter.createEdgeMap(flowMapper);
      INodeMap nodeMap = adapter.getYGraph().createNodeMap();
      int maxFlow = NetworkFlows.calcMaxFlowMinCut(adapter.getYGraph(), source, sink,
              capacityMap, flowEdgeMap, nodeMap);

      // Exposes the node partition per original node. Nodes marked true form the source partition.
      final IMapper mapper = adapter.createMapper(Boolean.class, nodeMap);
      Mapper edgeMapping = new Mapper<>(Integer.class);
      // Edges outside the considered subgraph report -1 rather than a flow value.
      edgeMapping.setDefaultValue(-1);
      // Only edges of the considered subgraph are copied, so the artificial edges never appear in
      // the result.
      for (IEdge edge : state.edges) {
        edgeMapping.setValue(edge, flowMapper.getValue(edge));
      }

      ResultItemMapping<IEdge, Integer> flow = new ResultItemMapping<>(Integer.class, edgeMapping,
              state.edges);


      Result result = new Result();
      result.setFlow(flow);
      result.setSourcePartition(ResultItemCollection.ofFiltered(mapper, state.nodes));
      result.setSinkPartition(ResultItemCollection.ofList(IterableExtensions.toList(
              IterableExtensions.<INode>where(state.nodes,
                      new Function<INode, Boolean>() {
                        public Boolean apply(INode node) {
                          // The sink partition is the complement of the source partition within
                          // the considered nodes.
                          return !(Boolean) mapper.getValue(node);
                        }
                      }))));
      result.setMinimumCut(ResultItemCollection.ofList(IterableExtensions.toList(
              IterableExtensions.<IEdge>where(state.edges,
                      new Function<IEdge, Boolean>() {
                        public Boolean apply(IEdge edge) {
                          // An edge is in the cut when it runs from the source partition into
                          // the sink partition. Only edges of the considered subgraph are
                          // checked.
                          return (Boolean) mapper.getValue(GraphExtensions.getSourceNode(edge))
                                  && !(Boolean) mapper.getValue(GraphExtensions.getTargetNode(edge));
                        }
                      }))));
      result.setMaximumFlow(maxFlow);

      return result;
    } catch (RuntimeException ex) {
      // Any runtime failure during the computation is rethrown as IllegalStateException, keeping
      // the message and the cause.
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    return subgraphNodes != null ? subgraphNodes : (subgraphNodes = new ItemCollection<>());
  }

  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> subgraphNodes) {
    this.subgraphNodes = subgraphNodes;
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> mapper) {
    getSubgraphNodes().setMapper(mapper);
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> predicate) {
    getSubgraphNodes().setPredicate(predicate);
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> subgraphNodes) {
    getSubgraphNodes().setSource(subgraphNodes);
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphNodes(@Nullable INode node) {
    getSubgraphNodes().setItem(node);
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    return subgraphEdges != null ? subgraphEdges : (subgraphEdges = new ItemCollection<>());
  }

  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> subgraphEdges) {
    this.subgraphEdges = subgraphEdges;
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> mapper) {
    getSubgraphEdges().setMapper(mapper);
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> predicate) {
    getSubgraphEdges().setPredicate(predicate);
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> subgraphEdges) {
    getSubgraphEdges().setSource(subgraphEdges);
  }

  /**
   * Optional, a subgraph of the actual graph instance.
   */
  public final void setSubgraphEdges(@Nullable IEdge edge) {
    getSubgraphEdges().setItem(edge);
  }

  private void prepareInput(IGraph graph, FlowState state) {
    // The fields are passed as they stand, so a subgraph that was never accessed stays null. This
    // must run first because the source, sink and capacity lookups below are restricted to the
    // resolved nodes and edges.
    state.initialize(graph, subgraphNodes, subgraphEdges);

    // The field is read directly so that a collection that was never configured is reported
    // instead of being created empty.
    if (this.sources == null || !this.sources.anythingSet()) {
      throw new IllegalStateException("Sources has to be specified.");
    }
    if (sinks == null || !sinks.anythingSet()) {
      throw new IllegalStateException("Sinks has to be specified.");
    }
    // A null result means no capacities are configured.
    state.capacityMapper = ItemMapFactory.resolveMapper(Integer.class, capacities, state.edges);
    if (state.capacityMapper == null) {
      throw new IllegalStateException("Capacities has to be specified.");
    }

    // Sources and sinks are drawn from the considered nodes and copied into lists. Nodes outside
    // the subgraph are dropped, and later changes to the collections do not affect this run.
    state.sourceNodes = IterableExtensions.toList(this.sources.provideCollection(state.nodes));
    state.sinkNodes = IterableExtensions.toList(sinks.provideCollection(state.nodes));

    // A node that is both source and sink is rejected, because the two partitions must be
    // disjoint.
    HashSet<INode> set = IterableExtensions.createHashSet(state.sourceNodes);
    for (final INode sink : state.sinkNodes) {
      if (set.contains(sink)) {
        throw new IllegalStateException("There must be no intersection between sources and " +
                "sinks.");
      }
    }
  }

  /**
   * The result object for the maximum flow computation.
   */
  public static final class Result {
    /**
     * Instances are created only inside this package and filled by computeFlow. When there are no
     * sources or sinks, every collection is empty and the maximum flow is 0.
     */
    private int maximumFlow;
    private ResultItemMapping<IEdge, Integer> flow;
    private ResultItemCollection<INode> sourcePartition;
    private ResultItemCollection<INode> sinkPartition;
    private ResultItemCollection<IEdge> minimumCut;

    Result() {
    }

    /**
     * The maximum flow through the graph.
     */
    public final int getMaximumFlow() {
      return maximumFlow;
    }

    final void setMaximumFlow(int value) {
      maximumFlow = value;
    }

    /**
     * The final flow value for each edge.
     */
    @Nonnull
    public final ResultItemMapping<IEdge, Integer> getFlow() {
      return flow;
    }

    final void setFlow(@Nonnull ResultItemMapping<IEdge, Integer> value) {
      flow = value;
    }

    /**
     * The nodes in the flow's source partition after the minimal cut has been made.
     */
    @Nonnull
    public final ResultItemCollection<INode> getSourcePartition() {
      return sourcePartition;
    }

    final void setSourcePartition(@Nonnull ResultItemCollection<INode> value) {
      sourcePartition = value;
    }

    /**
     * The nodes in the flow's sink partition after the minimal cut has been made.
     */
    @Nonnull
    public final ResultItemCollection<INode> getSinkPartition() {
      return sinkPartition;
    }

    final void setSinkPartition(@Nonnull ResultItemCollection<INode> value) {
      sinkPartition = value;
    }

    /**
     * The edges that form the minimal cut.
     */
    @Nonnull
    public final ResultItemCollection<IEdge> getMinimumCut() {
      return minimumCut;
    }

    final void setMinimumCut(@Nonnull ResultItemCollection<IEdge> value) {
      minimumCut = value;
    }

  }

  /**
   * Holds everything resolved for one run. Each run gets its own instance, so concurrent or
   * asynchronous runs of the same MaximumFlow do not share state.
   */
  private static final class FlowState extends SubgraphAwareData {
    public ArrayList<INode> sourceNodes;
    public ArrayList<INode> sinkNodes;
    public IMapper<IEdge, Integer> capacityMapper;
  }
}
