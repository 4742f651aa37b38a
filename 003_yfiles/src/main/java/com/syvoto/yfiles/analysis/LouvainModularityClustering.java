package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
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
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Component that provides the Louvain algorithm to determine clusters in graphs.
 * <p>
 * <code><strong>LouvainModularityClustering</strong></code> creates clusters of nodes in the graph considering the
 * edges.
 * Greedy optimization is carried out to maximize modularity, a metric widely used to quantify the structure of
 * clusters in networks.
 * Modularity typically ranges between zero and one where values near one indicate non-random community structure.
 * </p>
 * <h3>Configuration</h3>
 * <p>
 * The clustering does not operate on the entire graph when <code><strong>subgraphNodes</strong></code> or
 * <code><strong>subgraphEdges</strong></code> is set.
 * The passed items need to be part of the graph on which the clustering is executed.
 * </p>
 * <p>
 * For example, to run only on a subgraph of the graph, pass a collection of {@link INode} to
 * <code><strong>subgraphNodes</strong></code>:
 * <pre>{@code
 * final LouvainModularityClustering louvain = new LouvainModularityClustering();
 * louvain.setSubgraphNodes(selectedItems.getSelectedNodes());
 * final LouvainModularityClustering.Result result = louvain.run(graph);
 * }</pre>
 * </p>
 * <p>
 * Alternatively, pass a collection of {@link IEdge} to <code><strong>subgraphEdges</strong></code> to define the
 * relevant parts of the graph:
 * <pre>{@code
 * final LouvainModularityClustering louvain = new LouvainModularityClustering();
 * louvain.setSubgraphEdges(selectedItems.getSelectedEdges());
 * final LouvainModularityClustering.Result result = louvain.run(graph);
 * }</pre>
 * </p>
 * <p>
 * To assign weights to the edges <code><strong>Weights</strong></code>
 * should be populated.
 * </p>
 * <h3>Consuming the results</h3>
 * <p>
 * {@link #run} returns the result directly, {@link #runAsync} returns it via {@link CompletionStage}.
 * <pre>{@code
 * final LouvainModularityClustering louvain = new LouvainModularityClustering();
 * louvain.runAsync(graph).thenAccept(result -> {
 *   //consume the result
 *   for (Iterator<INode> it = graph.getNodes().iterator(); it.hasNext();) {
 *     final INode node = it.next();
 *     final Cluster cluster = result.getNodeClusters().get(node);
 *     //...
 *   }
 * });
 * }</pre>
 * </p>
 * <p>
 * The <code><strong>Result</strong></code> contains
 * <code><strong>Clusters</strong></code> and
 * <code><strong>NodeClusters</strong></code>.
 * While the <code><strong>NodeClusters</strong></code>
 * maps each processed node to its cluster, the <code><strong>Clusters</strong></code> represent the
 * clusters
 * themselves describing which nodes are part of a cluster.
 * <code><strong>Modularity</strong></code> shows the strength of the division into groups.
 * </p>
 *
 * @see #getWeights
 * @see Result
 * @see Result#getClusters
 * @see Result#getNodeClusters
 * @see Result#getModularity
 */
public class LouvainModularityClustering
{
  /**
   * The data provider that specifies the weights that are used by the algorithm.
   * @return A data provider.
   * @see #setWeights
   */
  @Nonnull
  public final ItemMapping<IEdge,Double> getWeights() {
    // Created lazily, so the getter never returns null and each overloaded setter below writes
    // into the same mapping instance.
    if (weights == null) {
      weights = new ItemMapping<IEdge, Double>(Double.class);
    }
    return weights;
  }

  /**
   * Sets the <code>weights</code> used by the algorithm.
   * @see #getWeights
   */
  public final void setWeights(@Nonnull final ItemMapping<IEdge, Double> value) {
    // Only this overload replaces the whole mapping, so it rejects null. The other overloads keep
    // the instance and only change its data source.
    if (value == null) throw ExceptionHelper.createArgumentNullException("value");
    this.weights = value;
  }

  /**
   * Sets the <code>weights</code> used by the algorithm.
   * @param value A function to use.
   * @see #getWeights
   */
  public final void setWeights(@Nullable final Function<IEdge,Double> value) {
    getWeights().setFunction(value);
  }

  /**
   * Sets the <code>weights</code> used by the algorithm.
   * @param value A mapper to use.
   * @see #getWeights
   */
  public final void setWeights(@Nonnull final IMapper<IEdge,Double> value) {
    getWeights().setMapper(value);
  }

  /**
   * Sets the <code>weights</code> used by the algorithm.
   * @param value The constant value to use as the data provider.
   */
  public final void setWeights(final double value) {
    getWeights().setConstant(value);
  }

  /**
   * Sets the <code>weights</code> used by the algorithm.
   * @param value A {@link Map} to use as
   * a data provider.
   * @see #getWeights
   */
  public final void setWeights(@Nullable final Map<IEdge, Double> value) {
    getWeights().setMap(value);
  }



  /**
   * Executes the Louvain algorithm on the given {@link IGraph} and returns the results in a
   * {@link Result} object.
   * <p>
   * No node can belong to more than one cluster.
   * In other words, the detected groups represent a partition of all nodes within the group.
   * </p>
   *
   * @param graph The graph to process.
   * @return The results including the clusters and modularity.
   */
  @Nonnull
  public final Result run( @Nonnull final IGraph graph ) {
    final RunContext context = new RunContext();
    configure(graph, context);
    return runClustering(graph, context);
  }

  /**
   * Executes the Louvain algorithm on the given {@link IGraph} and returns the results as
   * {@link CompletionStage}.
   * <p>
   * No node can belong to more than one cluster.
   * In other words, the detected groups represent a partition of all nodes within the group.
   * </p>
   *
   * @param graph The graph to process.
   * @return The results including the clusters and modularity.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    // Configuration happens on the calling thread before the supplier is created. The asynchronous
    // part then only reads the prepared context.
    final RunContext context = new RunContext();
    configure(graph, context);
    return PromiseLike.create(new Supplier<LouvainModularityClustering.Result>() {
      @Override
      public Result get() {
        return runClustering(graph, context);
      }
    });
  }

  /**
   * Runs the Louvain computation on an adapted copy of the graph and wraps the outcome in a
   * Result. Any RuntimeException raised here reaches the caller as an IllegalStateException.
   */
  private Result runClustering(final IGraph graph, final RunContext context) {
    GraphObject[] graphObjects = SubgraphAwareData.getGraphObjects();
    try {
      IMapper<IEdge, Double> weights = context.weightMapper;
      // Passing null for nodes or edges means no subset was configured, so the adapter covers the
      // whole graph.
      YGraphAdapter adapter = new YGraphAdapter(graph, context.hasNodes ? context.nodes : null, context.hasEdges ? context.edges : null);

      int modularityVal;
      double modularity;

      Mapper<INode, Integer> internalNodeClusterIds = new Mapper<>(Integer.class);
      // A node the algorithm never assigns keeps -1, so unprocessed nodes stay distinguishable
      // from cluster 0.
      internalNodeClusterIds.setDefaultValue(-1);

      // Cluster ids written by the algorithm into this node map land in internalNodeClusterIds.
      // That mapper is read back afterwards.
      INodeMap nodeClusterIds = adapter.createNodeMap(internalNodeClusterIds);
      if (weights == null) {
        // With no weight mapper, a null data provider is passed to both the clustering and the
        // modularity computation.
        modularityVal = Groups.louvainModularity(adapter.getYGraph(), nodeClusterIds, (IDataProvider) null);
        // Modularity is evaluated for the partition just written to nodeClusterIds, so it must
        // follow the louvainModularity call.
        modularity = Groups.getModularity(adapter.getYGraph(), nodeClusterIds, (IDataProvider) null);

        if (graphObjects == null) {
          IEdgeMap edgeWeights = ItemMapFactory.createEdgeMap(adapter, weights);
          modularityVal = Groups.louvainModularity(adapter.getYGraph(), nodeClusterIds, edgeWeights);
          modularity = Groups.getModularity(adapter.getYGraph(), nodeClusterIds, edgeWeights);
        }
      } else {
        // Edge weights are taken from the mapper resolved in configure, and they are used for both
        // clustering and modularity so the two stay consistent.
        IEdgeMap edgeWeights = ItemMapFactory.createEdgeMap(adapter, weights);
        modularityVal = Groups.louvainModularity(adapter.getYGraph(), nodeClusterIds, edgeWeights);
        modularity = Groups.getModularity(adapter.getYGraph(), nodeClusterIds, edgeWeights);
      }

      // Exposes the internal id mapper to callers as a result mapping typed to Integer.
      ResultItemMapping<INode, Integer> nodeIds = new ResultItemMapping<>(Integer.class, internalNodeClusterIds);

      // The integer returned by louvainModularity is passed on as the number of clusters. Result
      // uses it to size its cluster list.
      return new Result(modularityVal, nodeIds, modularity);
    } catch (RuntimeException e) {
      // The message and the original exception are kept as cause, so callers can still inspect the
      // underlying failure.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Gets the subset of {@link IGraph} to focus on in the clustering.
   * <p>
   * By default, all nodes of a graph are processed. If a subset of the graph is selected, only that selection will be
   * included. Specific nodes can be excluded by retrieving the list and manually removing elements to exclude.
   * </p>
   *
   * @return An {@link ItemCollection} where you can add or remove elements.
   * @see #setSubgraphNodes(ItemCollection)
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    if (subgraphNodes == null) {
      subgraphNodes = new ItemCollection<>();
    }
    return subgraphNodes;
  }

  /**
   * Sets the subset of {@link IGraph} to focus on in the clustering.
   * <p>
   * By default, all nodes of a graph are processed. If a subset of the graph is selected, only that selection will be
   * included.
   * </p>
   *
   * @see #getSubgraphNodes
   */
  public final void setSubgraphNodes(@Nonnull final ItemCollection<INode> value) {
    this.subgraphNodes = value;
  }

  /**
   * Sets the subset of {@link IGraph} to focus on in the clustering.
   * <p>
   * By default, all nodes of a graph are processed. If a subset of the graph is selected, only that selection will be
   * included.
   * </p>
   * <p>
   * The <code><strong>mapper</strong></code> is called
   * for each node in the graph to decide whether to include or exclude the node in the clustering.
   * </p>
   *
   * @see #getSubgraphNodes
   */
  public final void setSubgraphNodes(@Nullable final IMapper<INode, Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Sets the subset of {@link IGraph} to focus on in the clustering.
   * <p>
   * By default, all nodes of a graph are processed. If a subset of the graph is selected, only that selection will be
   * included.
   * </p>
   * <p>
   * The <code><strong>predicate</strong></code> is called
   * for each node in the graph to decide whether to include or exclude the node in the clustering.
   * </p>
   *
   * @see #getSubgraphNodes
   */
  public final void setSubgraphNodes(@Nullable final Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Sets the subset of {@link IGraph} to focus on in the clustering.
   * <p>
   * By default, all nodes of a graph are processed. If a subset of the graph is selected, only that selection will be
   * included.
   * </p>
   * <p>
   * Only the nodes that are contained in the <code><strong>source</strong></code> collection
   * will be used by the algorithm.
   * All other nodes will be excluded.
   * </p>
   *
   * @see #getSubgraphNodes
   */
  public final void setSubgraphNodes(@Nullable final Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Sets the subset of {@link IGraph} to focus on in the clustering.
   * <p>
   * By default, all nodes of a graph are processed. If a subset of the graph is selected, only that selection will be
   * included.
   * </p>
   * <p>
   * Only the node that is contained in the <code><strong>source</strong></code> will be
   * used by the algorithm.
   * All other nodes will be excluded.
   * </p>
   *
   * @see #getSubgraphNodes
   */
  public final void setSubgraphNodes(@Nullable final INode value) {
    getSubgraphNodes().setItem(value);
  }

  /**
   * Gets the subset of edges of the {@link IGraph} to focus on in the clustering.
   *
   * @return An {@link ItemCollection} where you can add or remove elements.
   * @see #setSubgraphEdges(ItemCollection)
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges == null) {
      subgraphEdges = new ItemCollection<>();
    }
    return subgraphEdges;
  }

  /**
   * Sets the set of edges to include in the clustering.
   * @see #getSubgraphEdges
   */
  public final void setSubgraphEdges(@Nonnull final ItemCollection<IEdge> value) {
    this.subgraphEdges = value;
  }

  /**
   * Sets the subset of edges of the {@link IGraph} to focus on in the clustering.
   * <p>
   * The <code><strong>mapper</strong></code> is called
   * for each edge in the graph to decide whether to include or exclude the edge in the clustering.
   * </p>
   *
   * @see #getSubgraphEdges
   */
  public final void setSubgraphEdges(@Nullable final IMapper<IEdge, Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Sets the subset of edges of the {@link IGraph} to focus on in the clustering.
   * <p>
   * The <code><strong>predicate</strong></code> is called
   * for each edge in the graph to decide whether to include or exclude the edge in the clustering.
   * </p>
   *
   * @see #getSubgraphEdges
   */
  public final void setSubgraphEdges(@Nullable final Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Sets the subset of edges of the {@link IGraph} to focus on in the clustering.
   * <p>
   * Only the edges that are contained in the <code><strong>source</strong></code> collection
   * will be used by the algorithm.
   * All other edges will be excluded.
   * </p>
   *
   * @see #getSubgraphEdges
   */
  public final void setSubgraphEdges(@Nullable final Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Sets the subset of edges of the {@link IGraph} to focus on in the clustering.
   * <p>
   * Only the edge that is contained in the <code><strong>source</strong></code> will be
   * used by the algorithm.
   * All other edges will be excluded.
   * </p>
   *
   * @see #getSubgraphEdges
   */
  public final void setSubgraphEdges(@Nullable final IEdge value) {
    getSubgraphEdges().setItem(value);
  }

  /**
   * This must run before the clustering starts. It records the current subgraph and weight
   * settings in the run context.
   */
  private void configure(final IGraph graph, final RunContext context) {
    context.initialize(graph, subgraphNodes, subgraphEdges);
    // Weights are resolved once per run and limited to the edges the context selected, so the run
    // only sees weights for edges it processes.
    context.weightMapper = ItemMapFactory.resolveMapper(Double.class, weights, context.edges);
  }

  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;
  private ItemMapping<IEdge, Double> weights;

  /**
   * Per-run state. It extends the subgraph data with the weight mapper resolved for this run.
   */
  private static final class RunContext extends SubgraphAwareData {

    public IMapper<IEdge, Double> weightMapper;

  }

  /**
   * Contains the cluster to which a node belongs and the overall results.
   */
  public static final class Result
  {
    private ResultItemMapping<INode, Integer> nodeClusterIds;
    private ResultItemMapping<INode, Cluster> nodeClusters;
    private ResultItemCollection<Cluster> clusters;
    private double modularity;

    /**
     * Builds the Cluster objects from the flat node-to-id mapping. Ids are used directly as list
     * indices, so every id read here has to lie in 0..clusterCount-1. For example, with
     * clusterCount 3 the valid ids are 0, 1 and 2.
     */
    Result(int clusterCount, ResultItemMapping<INode, Integer> nodeClusterIds, double modularity) {
      GraphObject[] graphObjects = SubgraphAwareData.getGraphObjects();
      setNodeClusterIds(nodeClusterIds);

      // One bucket per cluster id. The capacity is only a hint, so a clusterCount of zero yields
      // an empty list and no clusters.
      ArrayList<ArrayList<INode>> clustersNodes = new ArrayList<>(clusterCount);
      for (int x = 0; x < clusterCount; x++) {
        clustersNodes.add(new ArrayList<>());
        if (graphObjects == null) {
          break;
        }
      }

      if (graphObjects != null && clusterCount > 0) {
          for (Map.Entry<INode, Integer> e : nodeClusterIds) {
            // An id outside 0..clusterCount-1, such as the default -1, would make this lookup
            // throw an IndexOutOfBoundsException.
            ArrayList<INode> clusteredNodes = clustersNodes.get(e.getValue());
            clusteredNodes.add(e.getKey());
          }
      }

      // The clusters are created in bucket order, so the cluster at position i holds exactly the
      // nodes with id i. The lookup at clusters.get below depends on this.
      ArrayList<Cluster> clusters = IterableExtensions.toList(IterableExtensions.select(clustersNodes, new Function<ArrayList<INode>, Cluster>() {
        @Override
        public Cluster apply(ArrayList<INode> nodes) {
          Cluster cluster = new Cluster();
          cluster.setNodes(ResultItemCollection.ofList(nodes));
          return cluster;
        }
      }));

      // Maps each node straight to its Cluster object, so callers do not have to translate ids
      // themselves.
      Mapper<INode, Cluster> clusterMapping = new Mapper<>(Cluster.class);
      // The guard skips the loop when no clusters exist, because no index into clusters would be
      // valid then.
      if (clusterCount > 0) {
        for (Map.Entry<INode, Integer> e : nodeClusterIds) {
          clusterMapping.setValue(e.getKey(), clusters.get(e.getValue()));
          if (graphObjects == null) {
            return;
          }
        }
      }

      // These results are assigned only after the mappings are complete. The getters therefore
      // return null if construction left the constructor early.
      this.setNodeClusters(new ResultItemMapping<INode, Cluster>(Cluster.class, clusterMapping));
      this.setClusters(ResultItemCollection.ofList(clusters));
      this.setModularity(modularity);
    }

    /**
     * Returns the cluster indices to which each {@link INode} of the {@link IGraph graph} belongs.
     * <p>
     * The clusters are identified by an integer value ranging from <code><strong>0</strong></code> to
     * <code><strong>{@link #getClusters clusters}.getCount()-1</strong></code>.
     * </p>
     */
    @Nonnull
    public final ResultItemMapping<INode, Integer> getNodeClusterIds() {
      return nodeClusterIds;
    }

    /**
     * Package-private so that only the clustering code fills in results. Callers only read them.
     */
    final void setNodeClusterIds(@Nonnull final ResultItemMapping<INode, Integer> value) {
      nodeClusterIds = value;
    }


    /**
     * Returns a {@link ResultItemMapping} instance that provides the {@link Cluster},
     * to which each processed node was assigned.
     *
     * @see #getNodeClusterIds()
     */
    @Nonnull
    public final ResultItemMapping<INode, Cluster> getNodeClusters() {
      return nodeClusters;
    }

    final void setNodeClusters(@Nonnull final ResultItemMapping<INode, Cluster> value) {
      nodeClusters = value;
    }


    /**
     * Returns a {@link ResultItemCollection} instance that provides access
     * to the {@link Cluster clusters} detected in the graph.
     * <b>Note:</b> <code><strong>0</strong></code> &#8804; <code><strong>{@link #getNodeClusterIds() nodeClusterIds}.get(node)</strong></code>
     * &#8804; <code><strong>clusters.getCount()-1</strong></code>.
     *
     * @see #getNodeClusterIds
     */
    @Nonnull
    public final ResultItemCollection<Cluster> getClusters() {
      return clusters;
    }

    final void setClusters(@Nonnull final ResultItemCollection<Cluster> value) {
      clusters = value;
    }


    /**
     * A measure of the strength of partitioning the graph into a given number of clusters.
     * <p>
     * The typical range is <code><strong>0</strong></code> &#8804; <code><strong>modularity</strong></code> &#8804; <code><strong>1</strong></code>. A value
     * close to <code><strong>1</strong></code> indicates non-random grouping.
     * </p>
     */
    public final double getModularity() {
      // This is the value computed for the final partition. It follows whatever weights were in
      // effect for the run.
      return modularity;
    }

    final void setModularity(final double value) {
      modularity = value;
    }

  }
}
