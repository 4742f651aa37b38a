package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.GeomExtensions;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.DoubleReference;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Partitions the graph into a certain number of k groups according to the k-means algorithm using a certain distance measure.
 * 
 * <p>
 * Node center coordinates are considered the 2D data points used for the algorithm. The algorithm is used to divide nodes into k distinct clusters according to a certain distance metric on the data points.
 * </p>
 * <p>
 * Result is a mapping from the nodes to their corresponding group index. Groups are index from 0 to k - 1.
 * </p>
 */
public class KMeansClustering {
  private DistanceMetric metric = DistanceMetric.EUCLIDEAN;
  private int maximumIterations = 100;
  private int clusterCount = 1;
  private Iterable<PointD> centroids;

  /**
   * Gets the DistanceMetric to use in the clustering.
   * @return DistanceMetric.EUCLIDEAN as default value.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = DistanceMetric.class, stringValue = "EUCLIDEAN")
  @Nonnull
  public final DistanceMetric getMetric() {
    return metric;
  }

  /**
   * Sets the DistanceMetric to use in the clustering.
   * @param value DistanceMetric.EUCLIDEAN as default value.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = DistanceMetric.class, stringValue = "EUCLIDEAN")
  public final void setMetric(@Nonnull DistanceMetric value) {
    // Null matches none of the constants, so a null metric is rejected here too.
    if (value != DistanceMetric.EUCLIDEAN && value != DistanceMetric.MANHATTAN && value != DistanceMetric.CHEBYCHEV) {
      throw ExceptionHelper.createIllegalArgumentException("Metric must be a valid DistanceMetric", "value");
    }
    metric = value;
  }

  /**
   * Gets the desired number of clusters to find in the graph. Must be greater than zero.
   * @return 1 as default value.
   */
  @DefaultValue(intValue = 1, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getK() {
    return clusterCount;
  }

  /**
   * Sets the desired number of clusters to find in the graph. Must be greater than zero.
   * @param value 1 as default value.
   */
  @DefaultValue(intValue = 1, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setK(int value) {
    // Zero and negative counts are rejected. There is no upper bound here, because run caps k at
    // the node count.
    if (value <= 0) {
      throw new IllegalArgumentException("Number of clusters may not be 0 or negative.");
    }
    clusterCount = value;
  }

  /**
   * Gets a value representing the upper limit for the number of iterations.
   * @return 100 as default value.
   */
  @DefaultValue(intValue = 100, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getMaximumIterations() {
    return maximumIterations;
  }

  /**
   * Sets a value representing the upper limit for the number of iterations.
   * @param value 100 as default value.
   */
  @DefaultValue(intValue = 100, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setMaximumIterations(int value) {
    // This value is stored without any range check.
    maximumIterations = value;
  }

  /**
   * Gets a collection of data point objects used as initial centroids for the k mean groups and clusters in future iterations.
   * @return null as default value.
   */
  @Nullable
  public final Iterable<PointD> getCentroids() {
    return centroids;
  }

  /**
   * Sets a collection of data point objects used as initial centroids for the k mean groups and clusters in future iterations.
   * @param value null as default value.
   */
  public final void setCentroids(@Nullable Iterable<PointD> value) {
    // The iterable is kept as given and read again on every run, so later changes to it affect
    // later runs.
    centroids = value;
  }

  /**
   * Performs the clustering algorithm and returns the result.
   * @param graph The graph to work on.
   * @return The result of the clustering algorithm.
   */
  @Nonnull
  public final KMeansClustering.Result run(@Nonnull IGraph graph) {
    SubgraphSelection selection = new SubgraphSelection();
    applySubgraph(graph, selection);
    return buildResult(graph, selection);
  }
  
  /**
   * Performs the clustering algorithm and returns the result.
   * @param graph The graph to work on.
   * @return The result of the clustering algorithm.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull IGraph graph) {
    SubgraphSelection selection = new SubgraphSelection();
    // The subgraph selection is taken on the calling thread before the work is deferred. The graph
    // layout is only read later, when the supplier runs.
    applySubgraph(graph, selection);
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return buildResult(graph, selection);
      }
    });
  }

  private Result buildResult(IGraph graph, SubgraphSelection selection) {
    try {
      // Null tells the adapter not to filter, so the whole graph is used.
      Iterable<INode> nodes = selection.filterNodes ? selection.nodes : null;
      Iterable<IEdge> edges = selection.filterEdges ? selection.edges : null;
      YGraphAdapter adapter = new YGraphAdapter(graph, nodes, edges);

      Mapper<INode, Integer> nodeToGroupIndexMapper = new Mapper<INode, Integer>(Integer.class);
      // Nodes the clustering never writes keep -1, which is outside the valid range 0 to kActual -
      // 1.
      nodeToGroupIndexMapper.setDefaultValue(-1);
      INodeMap groupByNode = adapter.createNodeMap(nodeToGroupIndexMapper);
      INodeMap coordinatesMap = adapter.createNodeMap(
          new Function<INode, YPoint>() {
            public YPoint apply(INode node) {
              return GeomExtensions.toYPoint(RectangleExtensions.getCenter(node.getLayout()));
            }
          }
        );

      com.syvoto.yfiles.algorithms.DistanceMetric distanceMetric = toLibraryMetric(getMetric());
      int k;
      {
        int numGroups = getK();
        int numNodes = IterableExtensions.count(selection.nodes);
        // The cluster count is capped at the number of selected nodes, because there cannot be
        // more non-empty groups than points. For example, K = 5 with 3 nodes runs with k = 3.
        k = numGroups < numNodes ? numGroups : numNodes;
      }
      // Without centroids, null is passed on and the library chooses the initial centers itself.
      YPoint[] initialCenters = getCentroids() != null ? IterableExtensions.toArray(YPoint.class, IterableExtensions.select(getCentroids(),
          new Function<PointD, YPoint>() {
            public YPoint apply(PointD point) {
              return GeomExtensions.toYPoint(point);
            }
          }
        )) : null;
      // The library reports the number of groups it actually produced. All lists below are sized
      // by kActual, not by k.
      int kActual = Groups.kMeansClustering(adapter.getYGraph(), groupByNode, coordinatesMap, distanceMetric, k, getMaximumIterations(), initialCenters);
      // Modularity is computed from the grouping the clustering just wrote.
      double modularity = Groups.getModularity(adapter.getYGraph(), groupByNode, (IDataProvider) null);

      ArrayList<ArrayList<INode>> groups = new ArrayList<ArrayList<INode>>(kActual);
      ArrayList<Cluster> clusters = new ArrayList<Cluster>(kActual);
      for (int i = 0; i < kActual; i++) {
        ArrayList<INode> l = new ArrayList<INode>();
        groups.add(l);
        Cluster cluster = new Cluster();
        // The cluster gets this list instance while it is still empty. The same list is filled
        // during the node pass below.
        cluster.setNodes(ResultItemCollection.ofList(l));
        clusters.add(cluster);
      }

      Mapper<INode, Cluster> nodeToCluster = new Mapper<INode, Cluster>(Cluster.class);
      ArrayList<PointD> centroids;
      {
        // Each stored group index is used directly as a position in groups and clusters, so it
        // must lie in 0 to kActual - 1.
        for (Map.Entry<INode, Integer> entry : nodeToGroupIndexMapper.getEntries()) {
          ArrayList<INode> clusterNodes = groups.get(entry.getValue());
          clusterNodes.add(entry.getKey());
          nodeToCluster.setValue(entry.getKey(), clusters.get(entry.getValue()));
        }
      }
      // Centroids are computed only after every node has been added to its cluster's list.
      centroids = new ArrayList<PointD>(kActual);
      {
        Mapper<Cluster, PointD> centroidPerCluster = new Mapper<Cluster, PointD>(PointD.class);
        for (Cluster cluster : clusters) {
          // The reported centroid is recomputed as the mean of the member node centers in the
          // current layout.
          PointD centroid = centroidOf(cluster);
          centroids.add(centroid);
          centroidPerCluster.setValue(cluster, centroid);
        }
        Result result = new Result(centroidPerCluster, modularity);
        // Cluster id i refers to the same group as clusters.get(i) and centroids.get(i), because
        // all three are filled in index order.
        result.setNodeClusterIds(new ResultItemMapping<INode, Integer>(Integer.class, nodeToGroupIndexMapper));
        result.setNodeClusters(new ResultItemMapping<INode, Cluster>(Cluster.class, nodeToCluster));
        result.setClusters(ResultItemCollection.<Cluster>ofList(clusters));
        result.setCentroids(ResultItemCollection.ofList(centroids));
        return result;
      }
    } catch (RuntimeException npe) {
      throw new IllegalStateException(npe.getMessage(), npe);
    }
  }

  @Nonnull
  private static PointD centroidOf(Cluster c) {
    int numNodes = c.getNodes().size();
    // An empty cluster returns the origin instead of dividing 0 by 0, which would give NaN.
    if (numNodes == 0) {
      return PointD.ORIGIN;
    }
    final DoubleReference xSum = new DoubleReference(0.0);
    final DoubleReference ySum = new DoubleReference(0.0);
    c.getNodes().forEach(new Consumer<INode>() {
      @Override
      public void accept(INode node) {
        PointD center = RectangleExtensions.getCenter(node.getLayout());
        xSum.value += center.x;
        ySum.value += center.y;
      }
    });
    // This is the mean of the node centers. For example, centers (0,0) and (4,2) give (2,1).
    return new PointD(xSum.value / numNodes, ySum.value / numNodes);
  }

  /**
   * Obtains nodes this drawing for which the result will be calculated.
   * Edges between nodes in the set are also taken into account.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    // The collection is created on first access. The predicate, mapper, source and item setters
    // therefore all configure the same instance.
    ItemCollection<INode> collection = this.subgraphNodes;
    if (collection != null) {
      return collection;
    } else {
      ItemCollection<INode> newCollection = new ItemCollection<INode>();
      this.subgraphNodes = newCollection;
      return newCollection;
    }
  }

  /**
   * Obtains nodes this drawing for which the result will be calculated.
   * Edges between nodes in the set are also taken into account.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    // This replaces the whole collection, so anything configured earlier through the other setters
    // is dropped.
    this.subgraphNodes = value;
  }

  /**
   * Obtains nodes this drawing for which the result will be calculated.
   * Edges between nodes in the set are also taken into account.
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode,Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Obtains nodes this drawing for which the result will be calculated.
   * Edges between nodes in the set are also taken into account.
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Obtains nodes this drawing for which the result will be calculated.
   * Edges between nodes in the set are also taken into account.
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Obtains nodes this drawing for which the result will be calculated.
   * Edges between nodes in the set are also taken into account.
   */
  public final void setSubgraphNodes(@Nullable INode value) {
    getSubgraphNodes().setItem(value);
  }

  private ItemCollection<INode> subgraphNodes;

  /**
   * Obtains edges this drawing for which the result will be calculated.
   * Edges between nodes in the subgraph nodes set are also taken into account.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    // The collection is created on first access, the same way as the subgraph nodes.
    ItemCollection<IEdge> collection = this.subgraphEdges;
    if (collection != null) {
      return collection;
    } else {
      ItemCollection<IEdge> newCollection = new ItemCollection<IEdge>();
      this.subgraphEdges = newCollection;
      return newCollection;
    }
  }

  /**
   * Obtains edges this drawing for which the result will be calculated.
   * Edges between nodes in the subgraph nodes set are also taken into account.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    this.subgraphEdges = value;
  }

  /**
   * Obtains edges this drawing for which the result will be calculated.
   * Edges between nodes in the subgraph nodes set are also taken into account.
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge,Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Obtains edges this drawing for which the result will be calculated.
   * Edges between nodes in the subgraph nodes set are also taken into account.
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Obtains edges this drawing for which the result will be calculated.
   * Edges between nodes in the subgraph nodes set are also taken into account.
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Obtains edges this drawing for which the result will be calculated.
   * Edges between nodes in the subgraph nodes set are also taken into account.
   */
  public final void setSubgraphEdges(@Nullable IEdge value) {
    getSubgraphEdges().setItem(value);
  }

  private ItemCollection<IEdge> subgraphEdges;

  private void applySubgraph(IGraph graph, SubgraphAwareData subgraphData) {
    // The fields are passed directly, not through the getters, so they are null if never
    // configured. Reading them here does not create empty collections.
    subgraphData.initialize(graph, subgraphNodes, subgraphEdges);
  }

  /**
   * Specifies the distance metric to use during clustering to calculate the distance between two data elements.
   */
  public static enum DistanceMetric {
    /**
     * Uses the Euclidian distance for the distance calculation. 
     * This is the square root of the sum of the squared distances for each dimension.
     */
    EUCLIDEAN(0),
    /**
     * Uses the Manhattan distance for the distance calculation. 
     * This is the sum of the absolute distances between a.x and b.x and a.y and b.y.
     */
    MANHATTAN(1),
    /**
     * Uses the Chebychev distance for the distance calculation. 
     * This is the maximum of the absolute distances between a.x and b.x and a.y and b.y.
     */
    CHEBYCHEV(2);
    
    private final int code;

    /**
     * The code is the value used by value() and fromOrdinal. It is separate from Java's ordinal(),
     * although the two currently match.
     */
    private DistanceMetric(int code) {
      this.code = code;
    }

    /**
     * The mapping of the constant to some value.
     * @return code
     */
    public int value() {
      return code;
    }

    /**
     * Returns the enum constant with an underlying value given by the parameter.
     * @param i ordinal value
     * @return Enum value represented by the ordinal value
     */
    public static final DistanceMetric fromOrdinal(int i) {
      // This searches by code, not by array position, so reordering the constants does not change
      // the lookup.
      DistanceMetric[] enums = values();
      for (DistanceMetric metric : enums) {
        if (i == metric.code) {
          return metric;
        }
      }
      // Any code that belongs to no constant is rejected.
      throw new IllegalArgumentException("Enum has no value " + i);
    }
  }

  private static final class SubgraphSelection extends SubgraphAwareData {
  }


  /**
   * Stores the result of a clustering algorithm.
   */
  public static final class Result {
    private final Mapper<Cluster, PointD> centroidMapper;

    private ResultItemMapping<INode, Integer> nodeClusterIdMapping;

    /**
     * Obtains the mapping of each node to a cluster id.
     */
    @Nonnull
    public final ResultItemMapping<INode, Integer> getNodeClusterIds() {
      return nodeClusterIdMapping;
    }

    /**
     * Sets the mapping of each node to a cluster id.
     */
    final void setNodeClusterIds(@Nonnull ResultItemMapping<INode, Integer> value) {
      this.nodeClusterIdMapping = value;
    }

    private ResultItemMapping<INode, Cluster> nodeClusterMapping;

    /**
     * Obtains the mapping of each node to a cluster.
     */
    @Nonnull
    public final ResultItemMapping<INode, Cluster> getNodeClusters() {
      return nodeClusterMapping;
    }

    /**
     * Sets the mapping of each node to a cluster.
     */
    final void setNodeClusters(@Nonnull ResultItemMapping<INode, Cluster> value) {
      this.nodeClusterMapping = value;
    }

    private ResultItemCollection<Cluster> clusters;

    /**
     * Obtains the collection of clusters identified by the algorithm.
     */
    @Nonnull
    public final ResultItemCollection<Cluster> getClusters() {
      return clusters;
    }

    /**
     * Sets the collection of clusters identified by the algorithm.
     */
    final void setClusters(@Nonnull ResultItemCollection<Cluster> value) {
      this.clusters = value;
    }

    private ResultItemCollection<PointD> centroidCollection;

    /**
     * Obtains the collection of cluster centroids.
     */
    @Nonnull
    public final ResultItemCollection<PointD> getCentroids() {
      return centroidCollection;
    }

    /**
     * Sets the collection of cluster centroids.
     */
    final void setCentroids(@Nonnull ResultItemCollection<PointD> value) {
      this.centroidCollection = value;
    }

    /**
     * Creates a result from the given cluster to centroid mapping and modularity.
     */
    Result(@Nonnull Mapper<Cluster, PointD> centroidMapper, double modularity) {
      this.centroidMapper = centroidMapper;
      // Modularity is fixed when the result is created. Only this package can set it again.
      setModularity(modularity);
    }

    /**
     * Obtains the centroid of a cluster.
     * @return the coordinates of the cluster's centroid.
     */
    @Nonnull
    public final PointD getCentroid(@Nonnull Cluster cluster) {
      return centroidMapper.getValue(cluster);
    }

    private double modularity;

    /**
     * Obtains the modularity of the resulting partition.
     * @return the modularity as a double value.
     */
    public final double getModularity() {
      return modularity;
    }

    /**
     * Sets the modularity of the resulting partition.
     */
    final void setModularity(double value) {
      this.modularity = value;
    }
  }

  @Nonnull
  private static com.syvoto.yfiles.algorithms.DistanceMetric toLibraryMetric(@Nonnull DistanceMetric metric) {
    switch (metric) {
      case CHEBYCHEV:
        return com.syvoto.yfiles.algorithms.DistanceMetric.CHEBYCHEV;
      case EUCLIDEAN:
        // EUCLIDEAN is passed on as the squared Euclidean distance. Squaring keeps the order of
        // distances, so every node still goes to the same nearest centroid, and no square root is
        // taken per comparison.
        return com.syvoto.yfiles.algorithms.DistanceMetric.EUCLIDEAN_SQUARED;
      case MANHATTAN:
        return com.syvoto.yfiles.algorithms.DistanceMetric.MANHATTAN;
      default:
        throw ExceptionHelper.createIllegalArgumentException("Unknown metric", "metric");
    }
  }
}
