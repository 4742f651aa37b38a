package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.concurrent.CompletionStage;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Calculates clustering coefficients for each node of the graph.
 * When no <em><tt>subgraphNodes</tt></em> and no <em><tt>subgraphEdges</tt></em> are explicitly defined, the results
 * obtained by the algorithm will reflect the clustering coefficients for the entire graph.
 * Setting <em><tt>subgraphNodes</tt></em> and/or <em><tt>subgraphEdges</tt></em> restricts the output to the sources of
 * the item collections.
 */
public class ClusteringCoefficient {
  private boolean directed = true;

  /**
   * If this option is set to <code>true</code>, a directed analysis is run.
   * <p>
   * If set to <code>false</code>, an undirected analysis is run, discarding edge directions.
   * </p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDirected() {
    return directed;
  }

  /**
   * If this option is set to <code>true</code>, a directed analysis is run.
   * <p>
   * If set to <code>false</code>, an undirected analysis is run, discarding edge directions.
   * </p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDirected(boolean value) {
    directed = value;
  }

  /**
   * Runs this algorithm on the specified graph synchronously.
   */
  @Nonnull
  public final Result run(@Nonnull IGraph graph) {
    ClusteringInput input = new ClusteringInput();
    prepareInput(graph, input);
    return computeCoefficient(graph, input);
  }

  /**
   * Runs this algorithm on the specified graph asynchronously.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull IGraph graph) {
    ClusteringInput input = new ClusteringInput();
    prepareInput(graph, input);
    // The input is initialized from the subgraph settings on the calling thread, before the
    // asynchronous part starts.
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return computeCoefficient(graph, input);
      }
    });
  }

  private Result computeCoefficient(final IGraph graph, final ClusteringInput input) {
    try {
      // The adapter is restricted to the selected nodes or edges only when a selection was given;
      // otherwise it covers the whole graph.
      YGraphAdapter adapter = new YGraphAdapter(graph,
          input.hasNodes ? input.nodes : null,
          input.hasEdges ? input.edges : null);

      final Mapper<INode, Double> clusteringCoefficients = new Mapper<>(Double.class);
      // Values the algorithm writes to the adapter's node map end up in clusteringCoefficients,
      // keyed by the original nodes.
      INodeMap yClusteringCoefficients = adapter.createNodeMap(clusteringCoefficients);

      // Fills the per-node map and returns the average coefficient. The directed flag decides
      // whether edge direction is taken into account.
      double averageCoefficient = Groups.getClusteringCoefficient(
          adapter.getYGraph(),
          yClusteringCoefficients, directed);

      return new Result(new ResultItemMapping<>(Double.class, clusteringCoefficients), averageCoefficient);
    } catch (RuntimeException ex) {
      // Any runtime failure is rethrown as IllegalStateException with the same message and the
      // original exception as cause. For runAsync this happens inside the returned stage.
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  private ItemCollection<INode> subgraphNodes;

  /**
   * Defines which nodes should be considered in the clustering coefficient calculation.
   * If not set, all nodes will be considered.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    // Created on first access so the overloads below all configure one collection; this getter
    // never returns null.
    return subgraphNodes != null ? subgraphNodes : (subgraphNodes = new ItemCollection<>());
  }

  /**
   * Defines which nodes should be considered in the clustering coefficient calculation.
   * If not set, all nodes will be considered.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    subgraphNodes = value;
  }

  /**
   * Sets the nodes of the subgraph by a mapper.
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> predicate) {
    getSubgraphNodes().setMapper(predicate);
  }

  /**
   * Sets the nodes of the subgraph by a predicate.
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> predicate) {
    getSubgraphNodes().setPredicate(predicate);
  }

  /**
   * Sets the nodes of the subgraph by a collection.
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> nodes) {
    getSubgraphNodes().setSource(nodes);
  }

  /**
   * Sets the node of the subgraph.
   */
  public final void setSubgraphNodes(@Nullable INode node) {
    getSubgraphNodes().setItem(node);
  }

  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Defines which edges should be considered in the clustering coefficient calculation. If not set, all edges will be
   * considered.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    return subgraphEdges != null ? subgraphEdges : (subgraphEdges = new ItemCollection<>());
  }

  /**
   * Defines which edges should be considered in the clustering coefficient calculation. If not set, all edges will be
   * considered.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    subgraphEdges = value;
  }

  /**
   * Sets the edges of the subgraph by a mapper.
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge,Boolean> predicate) {
    getSubgraphEdges().setMapper(predicate);
  }

  /**
   * Sets the edges of the subgraph by a predicate.
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> predicate) {
    getSubgraphEdges().setPredicate(predicate);
  }

  /**
   * Sets the edges of the subgraph by a collection.
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> edges) {
    getSubgraphEdges().setSource(edges);
  }

  /**
   * Sets the edge of the subgraph.
   */
  public final void setSubgraphEdges(@Nullable IEdge edge) {
    getSubgraphEdges().setItem(edge);
  }

  /**
   * Passes the fields, which stay null when no getter or setter was used. An unset selection
   * therefore means the whole graph is evaluated.
   */
  private void prepareInput(IGraph graph, ClusteringInput input) {
    input.initialize(graph, subgraphNodes, subgraphEdges);
  }

  /**
   * Contains the result values of the calculation by the {@link ClusteringCoefficient} algorithm.
   */
  public static final class Result {
    private ResultItemMapping<INode, Double> clusteringCoefficients;
    private double averageCoefficient;

    /**
     * Package-private, so results are only built by computeCoefficient in this package.
     */
    Result(ResultItemMapping<INode, Double> clusteringCoefficients, double averageCoefficient) {
      setClusteringCoefficients(clusteringCoefficients);
      setAverageCoefficient(averageCoefficient);
    }

    /**
     * Gets a map which assigns each node to its clustering coefficient value.
     */
    @Nonnull
    public final ResultItemMapping<INode, Double> getClusteringCoefficients() {
      return clusteringCoefficients;
    }

    void setClusteringCoefficients(@Nonnull ResultItemMapping<INode, Double> value) {
      clusteringCoefficients = value;
    }

    /**
     * Gets the average clustering coefficient value among any node in the previously evaluated subgraph.
     */
    public final double getAverageCoefficient() {
      return averageCoefficient;
    }

    void setAverageCoefficient(double value) {
      averageCoefficient = value;
    }
  }

  /**
   * Adds nothing to GraphInput; it serves only as the input type of this algorithm.
   */
  private static final class ClusteringInput extends GraphInput {
  }
}
