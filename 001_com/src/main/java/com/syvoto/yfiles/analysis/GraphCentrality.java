package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Centrality;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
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
 * This algorithm determines the centrality for each node of a graph.
 *
 */
public class GraphCentrality {
  //Variables
  private ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double> weights;
  /**
   * Directed is the default. When it is false, edges count in both directions in every centrality
   * call.
   */
  private boolean directed = true;
  private ItemCollection<com.syvoto.yfiles.graph.INode> subgraphNodes;
  private ItemCollection<com.syvoto.yfiles.graph.IEdge> subgraphEdges;
  //Properties

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its weight.
   * 
   */
  @Nonnull
  public final ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double> getWeights() {
    // Created on first access, so the other setWeights overloads can configure one shared mapping
    // in place.
    if (weights != null) {
      return weights;
    } else {
      weights = new ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double>(java.lang.Double.class);
      return weights;
    }
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its weight.
   * 
   */
  public final void setWeights(@Nonnull final ItemMapping<com.syvoto.yfiles.graph.IEdge, java.lang.Double> value) {
    // Only this overload replaces the mapping, and it rejects null. The others change the existing
    // mapping.
    if (value == null) throw ExceptionHelper.createArgumentNullException("value");
    weights = value;
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its weight.
   * 
   */
  public final void setWeights(@Nullable final Function<com.syvoto.yfiles.graph.IEdge, java.lang.Double> function) {
    getWeights().setFunction(function);
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its weight.
   * 
   */
  public final void setWeights(@Nonnull final IMapper<com.syvoto.yfiles.graph.IEdge, java.lang.Double> value) {
    getWeights().setMapper(value);
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its weight.
   * 
   */
  public final void setWeights(final double value) {
    getWeights().setConstant(value);
  }

  /**
   * <code>IMapper</code> which returns for each <code>IEdge</code> its weight.
   * 
   */
  public final void setWeights(@Nullable final Map<com.syvoto.yfiles.graph.IEdge, java.lang.Double> value) {
    getWeights().setMap(value);
  }

  /**
   * Determines whether only outgoing edges or all edges should be considered. For directed the
   * default is <code>true</code>. For undirected graphs, use <code>false</code> to consider edges in
   * all directions.
   * 
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDirected() {
    return directed;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDirected(final boolean value) {
    directed = value;
  }

  /**
   * Runs this algorithm on a given <tt>Graph</tt> and returns the result.
   * 
   */
  @Nonnull
  public final Result run(@Nonnull final IGraph graph) {
    final CentralityRun centralityRun = new CentralityRun();
    checkWeights(graph, centralityRun);
    return computeCentrality(graph, centralityRun);
  }

  /**
   * Asynchronously runs this algorithm on a given <tt>Graph</tt> and returns a
   * <tt>CompletionStage</tt> that completes with the result.
   * 
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    final CentralityRun runState = new CentralityRun();
    checkWeights(graph, runState);
    // The task uses the run state captured above and reads isDirected() when it runs, not when it
    // is queued.
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return computeCentrality(graph, runState);
      }
    });
  }

  private Result computeCentrality(final IGraph graph, final CentralityRun centralityRun) {
    try {
      //Create the graph
      final Iterable<com.syvoto.yfiles.graph.INode> nodeSubset = (centralityRun.useNodeSubset ? centralityRun.nodes : null);
      final Iterable<com.syvoto.yfiles.graph.IEdge> edgeSubset = (centralityRun.useEdgeSubset ? centralityRun.edges : null);
      final YGraphAdapter adapter = new YGraphAdapter(graph, nodeSubset, edgeSubset);
      final Graph yGraph = adapter.getYGraph();
      //Prepare result mappings. Values initialized 0.0
      final Mapper<com.syvoto.yfiles.graph.INode, java.lang.Double> centralityValues = new Mapper<com.syvoto.yfiles.graph.INode, java.lang.Double>(java.lang.Double.class);
      centralityValues.setDefaultValue(0d);
      final INodeMap yCentrality = adapter.createNodeMap(centralityValues);
      // A null weights mapper yields whatever MappingSupport gives for no weights. Weights are
      // checked for positivity before this point.
      final IEdgeMap yWeights = ItemMapFactory.createEdgeMap(adapter, centralityRun.weights);
      //A graph with a single node gets centrality 1 for that node
      if (yGraph.nodeCount() == 1) {
        centralityValues.setValue(adapter.getOriginalNode(IterableExtensions.first(yGraph.getNodes())), 1d);
      } else {
        //Each connected component is computed separately
        final NodeList[] ccArray = GraphConnectivity.connectedComponents(yGraph);
        // With zero or one component the whole graph is handled in one call, which also covers a
        // graph with no nodes.
        if (ccArray.length <= 1) {
          //Only one component
          Centrality.graphCentrality(yGraph, yCentrality, isDirected(), yWeights);
        } else {
          // Each component is computed on its own, with all other nodes hidden. The per-component
          // values share the same node map and do not overwrite each other, because each call only
          // sees the nodes of its component.
          final LayoutGraphHider hider = new LayoutGraphHider(yGraph);
          for (final NodeList nodeList : ccArray) {
            //Shortcut for singleton-nodes
            if (nodeList.size() == 1) {
              // An isolated node gets centrality 1, the same as a one-node graph, and no hiding is
              // done for it.
              centralityValues.setValue(adapter.getOriginalNode(nodeList.firstNode()), 1d);
            } else {
              // Everything is hidden first, then only this component is shown again. The true
              // argument also restores the edges between these nodes. Without hideAll, nodes from
              // earlier components would stay visible.
              hider.hideAll();
              hider.unhideNodes(nodeList, true);
              Centrality.graphCentrality(yGraph, yCentrality, isDirected(), yWeights);
            }
          }
        }
      }
      //Min/max and normalized mapping
      final Mapper<com.syvoto.yfiles.graph.INode, java.lang.Double> centralityMapper = new Mapper<com.syvoto.yfiles.graph.INode, java.lang.Double>(java.lang.Double.class);
      // Nodes that are missing from centralityValues read as -1 in both results, which sets them
      // apart from a computed 0.
      centralityMapper.setDefaultValue(-1d);
      final Mapper<com.syvoto.yfiles.graph.INode, java.lang.Double> normalizedMapper = new Mapper<com.syvoto.yfiles.graph.INode, java.lang.Double>(java.lang.Double.class);
      normalizedMapper.setDefaultValue(-1d);
      // With no entries the loop does not run, so the reported minimum stays +Infinity and the
      // maximum stays -Infinity.
      double minC = Double.POSITIVE_INFINITY;
      double maxC = Double.NEGATIVE_INFINITY;
      for (final Map.Entry<com.syvoto.yfiles.graph.INode, java.lang.Double> entry : centralityValues.getEntries()) {
        centralityMapper.setValue(entry.getKey(), entry.getValue());
        if (maxC < entry.getValue()) {
          maxC = entry.getValue();
        }
        if (minC > entry.getValue()) {
          minC = entry.getValue();
        }
      }
      for (final Map.Entry<com.syvoto.yfiles.graph.INode, java.lang.Double> entry2 : centralityValues.getEntries()) {
        // Divides by the largest value, so the maximum maps to 1. For example, values 2, 4 and 8
        // become 0.25, 0.5 and 1. If every value is 0, maxC is 0 and the raw values are kept to
        // avoid dividing by zero.
        final Double normalized = ((maxC != 0) ? entry2.getValue() / maxC : entry2.getValue());
        normalizedMapper.setValue(entry2.getKey(), normalized);
      }
      //Result
      final GraphCentrality.Result result = new GraphCentrality.Result();
      // The raw values are copied into a mapper with default -1. They are not handed on as the
      // 0-default mapper used while computing.
      result.setNodeCentrality(new ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double>(java.lang.Double.class, centralityMapper));
      result.setNormalizedNodeCentrality(new ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double>(java.lang.Double.class, normalizedMapper));
      result.setMinimumNodeCentrality(minC);
      result.setMaximumNodeCentrality(maxC);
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
    // Created on first access. While nothing is set in it, every node counts as part of the
    // subgraph.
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
    // Created on first access. While nothing is set in it, every edge counts as part of the
    // subgraph.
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
   * Runs synchronously in both run and runAsync, so invalid weights fail on the caller before any
   * work is queued.
   */
  private void checkWeights(final IGraph graph, final CentralityRun centralityRun) {
    centralityRun.initialize(graph, subgraphNodes, subgraphEdges);
    //Check the weights
    centralityRun.weights = ItemMapFactory.resolveMapper(java.lang.Double.class, weights, centralityRun.edges);
    if (centralityRun.weights != null) {
      for (final com.syvoto.yfiles.graph.IEdge edge : centralityRun.edges) {
        final double value = centralityRun.weights.getValue(edge);
        // The weights must be strictly positive, so a zero weight is rejected as well. Only edges
        // in the resolved subgraph are checked.
        if (value <= 0d) {
          throw new IllegalStateException("Edge weights for graph centrality must be positive.");
        }
      }
    }
  }

  /**
   * Holds the result of a graph centrality run.
   * 
   */
  public static final class Result {

    private ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double> nodeCentrality;
    private ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double> normalizedNodeCentrality;
    private double minimumNodeCentrality;
    private double maximumNodeCentrality;

    /**
     * Package-private constructor.
     */
    Result() {
    }

    /**
     * An <code>IMapper</code> providing for each node its centrality value.
     * 
     */
    @Nonnull
    public final ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double> getNodeCentrality() {
      return this.nodeCentrality;
    }

    /**
     * An <code>IMapper</code> providing for each node its centrality value.
     * 
     */
    final void setNodeCentrality(@Nonnull final ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double> value) {
      this.nodeCentrality = value;
    }

    /**
     * An <code>IMapper</code> providing for each node its centrality value divided by the maximum
     * centrality value.
     * 
     */
    @Nonnull
    public final ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double> getNormalizedNodeCentrality() {
      return this.normalizedNodeCentrality;
    }

    /**
     * An <code>IMapper</code> providing for each node its centrality value divided by the maximum
     * centrality value.
     * 
     */
    final void setNormalizedNodeCentrality(@Nonnull final ResultItemMapping<com.syvoto.yfiles.graph.INode, java.lang.Double> value) {
      this.normalizedNodeCentrality = value;
    }

    /**
     * The minimum centrality value in the graph.
     * 
     */
    public final double getMinimumNodeCentrality() {
      return this.minimumNodeCentrality;
    }

    /**
     * The minimum centrality value in the graph.
     * 
     */
    final void setMinimumNodeCentrality(final double value) {
      this.minimumNodeCentrality = value;
    }

    /**
     * The maximum centrality value in the graph.
     * 
     */
    public final double getMaximumNodeCentrality() {
      return this.maximumNodeCentrality;
    }

    /**
     * The maximum centrality value in the graph.
     * 
     */
    final void setMaximumNodeCentrality(final double value) {
      this.maximumNodeCentrality = value;
    }
  }

  /**
   * Per-run snapshot of the resolved subsets and weights, kept apart from the configurable fields
   * of this instance.
   */
  private static final class CentralityRun extends GraphInput {
    public IMapper<com.syvoto.yfiles.graph.IEdge, java.lang.Double> weights;
  }
}
