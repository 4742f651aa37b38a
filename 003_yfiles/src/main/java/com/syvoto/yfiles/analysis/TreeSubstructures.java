package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Substructures;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Algorithm that identifies subgraphs that have the topology of a tree.
 * <p>
 * The work is delegated to {@link Substructures#getTrees}.
 */
public class TreeSubstructures {
  private int minimumSize = 3;
  private ItemMapping<INode, Object> nodeTypes;
  private ItemMapping<IEdge, Double> edgeDirectedness;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Minimum number of nodes of reported trees.
   * The default value is 3.
   */
  @DefaultValue(intValue = 3, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getMinimumSize() {
    return minimumSize;
  }

  /**
   * Minimum number of nodes of reported trees.
   * The default value is 3.
   */
  @DefaultValue(intValue = 3, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setMinimumSize(int minimumSize) {
    this.minimumSize = minimumSize;
  }

  /**
   * The assignment for the node topology type.
   * Two nodes are considered to be of a pair-wise compatible type
   * if the values returned by this mapper are the same for both nodes.
   */
  @Nonnull
  public final ItemMapping<INode, Object> getNodeTypes() {
    if (nodeTypes != null) {
      return nodeTypes;
    }
    // Created on first access, so getNodeTypes never returns null and the convenience setters
    // below always have a mapping to configure.
    return nodeTypes = new ItemMapping<>(Object.class);
  }

  /**
   * The assignment for the node topology type.
   * Two nodes are considered to be of a pair-wise compatible type
   * if the values returned by this mapper are the same for both nodes.
   */
  public final void setNodeTypes(@Nonnull ItemMapping<INode, Object> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    nodeTypes = value;
  }

  /**
   * Sets a callback that will be invoked to obtain the current data for this item.
   * @param value A callback delegate that queries the current data for this item.
   */
  @SuppressWarnings("unchecked")
  public final void setNodeTypes(@Nullable Function<INode, ?> value) {
    // The cast only widens the declared type argument; values returned by the callback are stored
    // as Object.
    getNodeTypes().setFunction((Function<INode, Object>) value);
  }

  /**
   * Replaces the current source of the node-type mapping with the given mapper.
   */
  @SuppressWarnings("unchecked")
  public final void setNodeTypes(@Nonnull IMapper<INode, ?> value) {
    getNodeTypes().setMapper((IMapper<INode, Object>) value);
  }

  /**
   * Every node receives this same value, so all nodes count as pair-wise compatible in type.
   */
  public final void setNodeTypes(@Nullable Object value) {
    getNodeTypes().setConstant(value);
  }

  @SuppressWarnings("unchecked")
  public final void setNodeTypes(@Nullable Map<INode, ?> value) {
    getNodeTypes().setMap((Map<INode, Object>) value);
  }

  /**
   * The assignment for the edge directedness.
   */
  @Nonnull
  public final ItemMapping<IEdge, Double> getEdgeDirectedness() {
    if (edgeDirectedness != null) {
      return edgeDirectedness;
    }
    // Created on first access, like getNodeTypes, so the directedness setters below never work on
    // a null mapping.
    return edgeDirectedness = new ItemMapping<>(Double.class);
  }

  /**
   * The assignment for the edge directedness.
   */
  public final void setEdgeDirectedness(@Nonnull ItemMapping<IEdge, Double> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }

    edgeDirectedness = value;
  }

  /**
   * Sets a callback that will be invoked to obtain the current data for this item.
   * @param value A callback delegate that queries the current data for this item.
   */
  public final void setEdgeDirectedness(@Nullable Function<IEdge, Double> value) {
    getEdgeDirectedness().setFunction(value);
  }

  public final void setEdgeDirectedness(@Nonnull IMapper<IEdge, Double> value) {
    getEdgeDirectedness().setMapper(value);
  }

  /**
   * Every edge receives the same directedness value.
   */
  public final void setEdgeDirectedness(double value) {
    getEdgeDirectedness().setConstant(value);
  }

  public final void setEdgeDirectedness(@Nullable Map<IEdge, Double> value) {
    getEdgeDirectedness().setMap(value);
  }

  /**
   * Executes this algorithm with the given parameters.
   */
  @Nonnull
  public final Result run(@Nonnull final IGraph graph) {
    Data data = new Data();
    prepare(graph, data);

    return compute(graph, data);
  }

  /**
   * Executes this algorithm with the given parameters asynchronously.
   * The input data is collected before this method returns.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    // Input collection happens synchronously in prepare; only compute runs inside the supplier, so
    // later changes to this instance's settings do not affect a pending run.
    final Data data = new Data();
    prepare(graph, data);

    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return compute(graph, data);
      }
    });
  }

  private Result compute(final IGraph graph, Data data) {
    try {
      // The adapter is limited to the collected subgraph only when the matching flag on data is
      // set; otherwise null is passed and the whole graph is adapted.
      final YGraphAdapter adapter = new YGraphAdapter(graph,
          data.d ? data.nodes : null,
          data.c ? data.edges : null);

      Graph yGraph = adapter.getYGraph();
      // Copied into a local so the value read is the one current when compute starts, not on each
      // access.
      int minimumSize = this.minimumSize;
      // When no node-type mapper was collected, null is passed and getTrees runs without type
      // compatibility checks; the same holds for edge directedness below.
      IDataProvider nodeTypes = data.nodeTypeMapper != null ? adapter.createDataProvider(INode.class, data.nodeTypeMapper) : null;
      IDataProvider edgeDirectedness = data.edgeDirectednessMapper != null ? adapter.createDataProvider(IEdge.class, data.edgeDirectednessMapper) : null;

      // Nodes, edges and inter-edges of each result still refer to yGraph and are mapped back to
      // the original graph items in toSubstructure.
      List<com.syvoto.yfiles.algorithms.Substructure> substructures = Substructures.getTrees(yGraph, minimumSize, nodeTypes, edgeDirectedness);

      return new Result(IterableExtensions.select(substructures, new Function<com.syvoto.yfiles.algorithms.Substructure, Substructure>() {
        @Override
        public Substructure apply(com.syvoto.yfiles.algorithms.Substructure substructure) {
          return toSubstructure(substructure, adapter);
        }
      }));
    } catch (RuntimeException e) {
      // Every runtime failure, including one raised by a user-supplied mapper or predicate,
      // reaches the caller as an IllegalStateException that keeps the original message and cause.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Converts one result in terms of the adapted graph back to IGraph items; it must use the same
   * adapter that built yGraph, or the lookups do not match.
   */
  private Substructure toSubstructure(com.syvoto.yfiles.algorithms.Substructure substructure, final YGraphAdapter adapter) {
    return new Substructure(
      ResultItemCollection.d(IterableExtensions.select(substructure.getNodes(), new Function<Object, INode>() {
        @Override
        public INode apply(Object node) {
          return adapter.getOriginalNode((Node) node);
        }
      })),
      ResultItemCollection.d(IterableExtensions.select(substructure.getEdges(), new Function<Object, IEdge>() {
        @Override
        public IEdge apply(Object edge) {
          return adapter.getOriginalEdge((Edge) edge);
        }
      })),
      ResultItemCollection.d(IterableExtensions.select(substructure.getInterEdges(), new Function<Object, IEdge>() {
        @Override
        public IEdge apply(Object edge) {
          return adapter.getOriginalEdge((Edge) edge);
        }
      }))
    );
  }

  /**
   * The nodes of the subgraph to analyze.
   * @see #setSubgraphNodes(ItemCollection)
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    if (subgraphNodes != null)
      return subgraphNodes;
    // Created on first access so the convenience setters always have a collection to configure.
    return subgraphNodes = new ItemCollection<INode>();
  }

  /**
   * Sets the ItemCollection used for the subgraph nodes.
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    // Unlike setNodeTypes, a null value is not rejected here; getSubgraphNodes then creates a
    // fresh, empty collection on its next call.
    subgraphNodes = value;
  }

  /**
   * Defines the subgraph nodes by the specified mapper.
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Defines the subgraph nodes by the specified predicate.
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Defines the subgraph nodes as the given items.
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Defines the subgraph nodes as the single item.
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable INode value) {
    getSubgraphNodes().setItem(value);
  }

  /**
   * The edges of the subgraph to analyze.
   * @see #setSubgraphEdges(ItemCollection)
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges != null)
      return subgraphEdges;
    return subgraphEdges = new ItemCollection<IEdge>();
  }

  /**
   * Sets the ItemCollection used for the subgraph edges.
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    // A null value is accepted here too; getSubgraphEdges then replaces it with a fresh
    // collection.
    subgraphEdges = value;
  }

  /**
   * Defines the subgraph edges by the specified mapper.
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Defines the subgraph edges by the specified predicate.
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Defines the subgraph edges as the given items.
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Defines the subgraph edges as the single item.
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable IEdge value) {
    getSubgraphEdges().setItem(value);
  }

  private void prepare(IGraph graph, Data data) {
    // Collects the subgraph restriction first because the two mapper snapshots below are taken
    // over data.nodes and data.edges, which this call fills in.
    data.c(graph, subgraphNodes, subgraphEdges);
    // Node types are read into data here, on the calling thread, so runAsync works on input
    // captured before it returns; a null nodeTypes field is passed through unchanged.
    data.nodeTypeMapper = ItemMapFactory.resolveMapper(Object.class, nodeTypes, data.nodes);
    data.edgeDirectednessMapper = ItemMapFactory.resolveMapper(Double.class, edgeDirectedness, data.edges);
  }

  /**
   * Holds the per-run input snapshot, so each call to run or runAsync gets its own instance and
   * concurrent runs do not share mapper state.
   */
  private static final class Data extends SubgraphAwareData {
    public IMapper<INode, Object> nodeTypeMapper;
    public IMapper<IEdge, Double> edgeDirectednessMapper;
  }

  public static final class Result {
    private ResultItemCollection<Substructure> trees;

    Result(Iterable<Substructure> trees) {
      // Wraps the lazily selected substructures in a result collection once, at construction.
      setTrees(ResultItemCollection.d(trees));
    }

    /**
     * The list of the identified sub-structures.
     */
    @Nonnull
    public final ResultItemCollection<Substructure> getTrees() {
      return trees;
    }

    private void setTrees(@Nonnull ResultItemCollection<Substructure> trees) {
      this.trees = trees;
    }
  }
}
