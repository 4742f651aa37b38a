package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Linkage;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HierarchicalClustering
{
  private LinkageMethod linkageMethod = LinkageMethod.SINGLE;
  @Nonnull
  private BiFunction<INode, INode, Double> m_metric = EUCLIDEAN;
  private int clusterCount = -1;
  private double cutoff = -1;

  /**
   * Gets the metric that is used to calculate the distance between two nodes.
   * By default, {@link #EUCLIDEAN} is used.
   * @see #setMetric(java.util.function.BiFunction)
   */
  @Nonnull
  public final BiFunction<INode, INode, Double> getMetric()
  {
    return m_metric;
  }

  /**
   * Sets the metric that is used to calculate the distance between two nodes.
   * The predefined builtin metrics are: {@link #EUCLIDEAN}, {@link #EUCLIDEAN_SQUARED} and {@link #MANHATTAN}.
   * @see #getMetric()
   * @see #EUCLIDEAN
   * @see #EUCLIDEAN_SQUARED
   * @see #MANHATTAN
   */
  public final void setMetric(@Nonnull BiFunction<INode, INode, Double> value)
  {
    if (value == null)
    {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    m_metric = value;
  }

  /**
   * Gets the linkage method. By default, {@link LinkageMethod#SINGLE} is used.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = LinkageMethod.class, stringValue = "SINGLE")
  @Nonnull
  public final LinkageMethod getLinkage()
  {
    return linkageMethod;
  }

  /**
   * Sets the linkage method.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = LinkageMethod.class, stringValue = "SINGLE")
  public final void setLinkage(@Nonnull LinkageMethod value)
  {
    // Rejects null and any value other than the three known methods before it can reach toLinkage.
    if (value != LinkageMethod.SINGLE &&
        value != LinkageMethod.AVERAGE &&
        value != LinkageMethod.COMPLETE)
    {
      throw new IllegalArgumentException("Must be a valid LinkageMethod value");
    }
    linkageMethod = value;
  }

  /**
   * Gets the specified cluster count. If this property is set to a positive number,
   * then running the algorithm will partition the nodes into at most that number of clusters.
   * <p>
   * A positive cluster count takes precedence over {@link #getCutoff()}.
   * </p>
   */
  @DefaultValue(intValue = -1, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getClusterCount()
  {
    return clusterCount;
  }

  /**
   * Sets the specified cluster count. If this property is set to a positive number,
   * then running the algorithm will partition the nodes into at most that number of clusters.
   * <p>
   * A positive cluster count takes precedence over {@link #getCutoff()}.
   * </p>
   */
  @DefaultValue(intValue = -1, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setClusterCount(int value)
  {
    clusterCount = value;
  }

  /**
   * Gets the dissimilarity index for cluster construction.
   * If this is set to a non-negative number and no positive {@link #getClusterCount()} is set, the algorithm will
   * partition the produced hierarchical clustering such that any cluster has a dissimilarity index not larger than
   * this value.
   */
  @DefaultValue(doubleValue = -1, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getCutoff()
  {
    return cutoff;
  }

  /**
   * Sets the dissimilarity index for cluster construction.
   * If this is set to a non-negative number and no positive {@link #getClusterCount()} is set, the algorithm will
   * partition the produced hierarchical clustering such that any cluster has a dissimilarity index not larger than
   * this value.
   */
  @DefaultValue(doubleValue = -1, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setCutoff(double value)
  {
    cutoff = value;
  }


  /**
   * Applies hierarchical clustering on the nodes of the given graph and returns a
   * {@link HierarchicalClustering.Result} object containing the results.
   */
  @Nonnull
  public final Result run(@Nonnull IGraph graph)
  {
    final ClusteringContext context = new ClusteringContext();
    prepareContext(graph, context);

    return buildResult(graph, context);
  }

  /**
   * Applies hierarchical clustering on the nodes of the given graph and returns a
   * {@link HierarchicalClustering.Result} object containing the results.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull IGraph graph)
  {
    final ClusteringContext context = new ClusteringContext();
    prepareContext(graph, context);

    // The context is prepared on the calling thread; only the clustering and dendrogram building
    // are deferred.
    return PromiseLike.create(() -> buildResult(graph, context));
  }

  private Result buildResult(IGraph graph, ClusteringContext context) {
    try {
      //calculate hierarchical clustering
      final YGraphAdapter adapter = new YGraphAdapter(graph, context.useNodes ? context.nodes : null, context.useEdges ? context.edges : null);
      final MetricDistanceProvider distances = new MetricDistanceProvider(adapter, getMetric());
      final Groups.Dendrogram dendrogram = Groups.hierarchicalClustering(adapter.getYGraph(), distances, toLinkage(getLinkage()));


      Result result;
      Mapper<INode, DendrogramNode> mapper = new Mapper<>(DendrogramNode.class);
      result = new Result(buildDendrogram(adapter, dendrogram, mapper), mapper, adapter);
      // A positive cluster count wins over the cutoff; with neither set, all nodes end up in one
      // cluster.
      if (getClusterCount() > 0) {
        result.clusterByCount(getClusterCount());
      } else if (getCutoff() >= 0) {
        result.clusterByCutoff(getCutoff());
      } else {
        result.clusterByCount(1);
      }
      return result;
    } catch (RuntimeException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  @Nonnull
  private static Linkage toLinkage(@Nonnull LinkageMethod method)
  {
    switch (method)
    {
      case SINGLE:    return Linkage.SINGLE;
      case COMPLETE:  return Linkage.COMPLETE;
      // AVERAGE is handled by the default branch.
      default:        return Linkage.AVERAGE;
    }
  }

  static BiFunction<INode, INode, Double> createMetric(final MethodId methodId) {
    return (a, b) -> {
      // The identity of methodId, not equality, selects the metric, so only the three predefined
      // ids are accepted; any other id fails when the metric is applied, not when it is created.
      if (methodId == MANHATTAN_ID) return manhattanDistance(a, b);
      if (methodId == EUCLIDEAN_SQUARED_ID) return squaredEuclideanDistance(a, b);
      if (methodId == EUCLIDEAN_ID) return euclideanDistance(a, b);
      throw new IllegalArgumentException();
    };
  }

  static final MethodId EUCLIDEAN_ID = MethodId.create("com.syvoto.yfiles.analysis.HierarchicalClustering#EuclideanImpl(com.syvoto.yfiles.graph.INode,com.syvoto.yfiles.graph.INode)yWorks.Graph.INodeyWorks.Graph.INodedouble");
  /**
   * Uses the euclidean distance between node center coordinates as distance metric.
   * @see #getMetric()
   * @see #setMetric(java.util.function.BiFunction)
   */
  @Nonnull
  public static final BiFunction<INode, INode, Double> EUCLIDEAN = createMetric(EUCLIDEAN_ID);

  private static double euclideanDistance(INode a, INode b) {
    PointD p1 = RectangleExtensions.getCenter(a.getLayout());
    PointD p2 = RectangleExtensions.getCenter(b.getLayout());
    return p1.distanceTo(p2);
  }

  static final MethodId EUCLIDEAN_SQUARED_ID = MethodId.create("com.syvoto.yfiles.analysis.HierarchicalClustering#EuclideanSquaredImpl(com.syvoto.yfiles.graph.INode,com.syvoto.yfiles.graph.INode)yWorks.Graph.INodeyWorks.Graph.INodedouble");
  /**
   * Uses the squared euclidean distance between node center coordinates as distance metric.
   * @see #getMetric()
   * @see #setMetric(java.util.function.BiFunction)
   */
  @Nonnull
  public static final BiFunction<INode, INode, Double> EUCLIDEAN_SQUARED = createMetric(EUCLIDEAN_SQUARED_ID);

  private static double squaredEuclideanDistance(INode a, INode b) {
    PointD p1 = RectangleExtensions.getCenter(a.getLayout());
    PointD p2 = RectangleExtensions.getCenter(b.getLayout());
    // Squared length of the center difference, without a square root. Example: centers (0,0) and
    // (3,4) give 25, where EUCLIDEAN gives 5 and MANHATTAN gives 7.
    PointD difference = PointD.subtract(p2, p1);
    return difference.getSquaredVectorLength();
  }

  static final MethodId MANHATTAN_ID = MethodId.create("com.syvoto.yfiles.analysis.HierarchicalClustering#ManhattanImpl(com.syvoto.yfiles.graph.INode,com.syvoto.yfiles.graph.INode)yWorks.Graph.INodeyWorks.Graph.INodedouble");
  /**
   * Uses the manhattan distance between node center coordinates as distance metric.
   * @see #getMetric()
   * @see #setMetric(java.util.function.BiFunction)
   */
  @Nonnull
  public static final BiFunction<INode, INode, Double> MANHATTAN = createMetric(MANHATTAN_ID);

  private static double manhattanDistance(INode a, INode b) {
    PointD p1 = RectangleExtensions.getCenter(a.getLayout());
    PointD p2 = RectangleExtensions.getCenter(b.getLayout());
    return Math.abs(p2.x - p1.x) + Math.abs(p2.y - p1.y);
  }

  private ItemCollection<INode> subgraphNodes;
  /**
   * Gets the subgraph nodes to run the algorithm on. The clustering will only consider the nodes granted access to the
   * algorithm through this subgraphNodes and its corresponding {@link #getSubgraphEdges()}.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    if (subgraphNodes != null) {
      return subgraphNodes;
    }
    // Created lazily so that setters taking a mapper, predicate, iterable or single item always
    // have a collection to fill.
    return subgraphNodes = new ItemCollection<>();
  }

  /**
   * Sets the subgraph provided via collection. The clustering will only consider the nodes granted access to the
   * algorithm through this subgraph and its corresponding {@link #getSubgraphEdges()}.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    subgraphNodes = value;
  }

  /**
   * Sets the nodes of the subgraph the algorithm is to run on. The clustering will only consider the nodes granted
   * access to the algorithm through the given mapping.
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> value)
  {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Sets the nodes of the subgraph the algorithm is to run on. The clustering will only consider the nodes granted
   * access to the algorithm through the given predicate.
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> value)
  {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Sets the nodes of the subgraph the algorithm is to run on. The clustering will only consider the nodes granted
   * access to the algorithm through the given iterable of nodes.
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value)
  {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Sets the nodes of the subgraph the algorithm is to run on. The clustering will only consider the node granted
   * access to the algorithm.
   */
  public final void setSubgraphNodes(@Nullable INode value)
  {
    getSubgraphNodes().setItem(value);
  }

  private ItemCollection<IEdge> subgraphEdges;
  /**
   * Gets the subgraph edges to run the algorithm on. The clustering will only consider the edges granted
   * access to the algorithm through this subgraphEdges and its corresponding {@link #getSubgraphNodes()}.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges != null) {
      return subgraphEdges;
    }
    return subgraphEdges = new ItemCollection<>();
  }

  /**
   * Sets the subgraph provided via collection. The clustering will only consider the edges granted access to the
   * algorithm through this subgraph and its corresponding {@link #getSubgraphNodes()}.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    subgraphEdges = value;
  }

  /**
   * Sets the edges of the subgraph the algorithm is to run on. The clustering will only consider the edges granted
   * access to the algorithm through the given mapping.
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> value)
  {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Sets the edges of the subgraph the algorithm is to run on. The clustering will only consider the edges granted
   * access to the algorithm through the given predicate.
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> value)
  {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Sets the edges of the subgraph the algorithm is to run on. The clustering will only consider the edges granted
   * access to the algorithm through the given iterable of edges.
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value)
  {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Sets the edges of the subgraph the algorithm is to run on. The clustering will only consider the edge granted
   * access to the algorithm.
   */
  public final void setSubgraphEdges(@Nullable IEdge value)
  {
    getSubgraphEdges().setItem(value);
  }

  private void prepareContext(IGraph graph, ClusteringContext context) {
    // Passes the fields directly, so a collection that was never requested stays null.
    context.prepare(graph, subgraphNodes, subgraphEdges);
  }

  @Nullable
  private static DendrogramNode buildDendrogram(@Nonnull YGraphAdapter adapter, @Nullable Groups.Dendrogram dendrogram, @Nonnull Mapper<INode, HierarchicalClustering.DendrogramNode> mapper)
  {
    if (dendrogram == null) return null;
    Map<Node, DendrogramNode> nodeMap = new HashMap<>();
    // First pass creates one DendrogramNode per dendrogram node so that the second pass can
    // resolve children by lookup regardless of iteration order.
    for (INodeCursor it = dendrogram.nodes(); it.ok(); it.next())
    {
      Node node = it.node();
      INode inode = adapter.getOriginalNode(dendrogram.getOriginalNode(node));
      HierarchicalClustering.DendrogramNode dendrogramNode = new HierarchicalClustering.DendrogramNode();
      dendrogramNode.setLevel(dendrogram.getLevel(node));
      dendrogramNode.setDissimilarityValue(dendrogram.getDissimilarityValue(node));
      dendrogramNode.setNode(inode);
      nodeMap.put(node, dendrogramNode);
      // Only dendrogram nodes backed by an original graph node are registered, so inner merge
      // nodes cannot be looked up through the mapper.
      if (inode != null) mapper.setValue(inode, dendrogramNode);
    }
    // Second pass links children and parents and collects the graph nodes of each cluster; it
    // needs every entry from the first pass to be present in nodeMap.
    for (Map.Entry<Node, DendrogramNode> entry : nodeMap.entrySet())
    {
      Node node = entry.getKey();
      HierarchicalClustering.DendrogramNode dendrogramNode = entry.getValue();
      NodeList children = dendrogram.getChildren(node);
      dendrogramNode.setChildren(new ListEnumerable<>(IterableExtensions.toList(
              IterableExtensions.select(IterableExtensions.cast(children), child -> nodeMap.get(child)))));
      for (INodeCursor cursor = children.nodes(); cursor.ok(); cursor.next()) {
        DendrogramNode childNode = nodeMap.get(cursor.node());
        childNode.setParent(dendrogramNode);
      }

      List<INode> clusterNodes = new ArrayList<>();
      // A dendrogram node may report several node lists; all of them are merged into one flat list
      // of original nodes.
      for (NodeList list : dendrogram.getClusterNodes(node))
        adapter.createNodeEnumerable(list).forEach(clusterNodes::add);
      dendrogramNode.setClusterNodes(new ListEnumerable<>(clusterNodes));
    }
    // Returns null only when the dendrogram has no root entry in the map.
    return nodeMap.get(dendrogram.getRoot());
  }

  private static final class ClusteringContext extends SubgraphAwareData {}

  private static final class MetricDistanceProvider implements Groups.INodeDistanceProvider
  {
    private final YGraphAdapter adapter;
    private final BiFunction<INode, INode, Double> metric;

    public MetricDistanceProvider(@Nonnull YGraphAdapter adapter, @Nonnull BiFunction<INode, INode, Double> metric)
    {
      this.adapter = adapter;
      this.metric = metric;
    }

    @Override
    public final double getDistance(Node a, Node b)
    {
      // A null metric yields distance 0 for every pair; setMetric never stores null, so this only
      // guards the constructor.
      if (metric == null) return 0d;
      return metric.apply(adapter.getOriginalNode(a), adapter.getOriginalNode(b));
    }
  }

  public static enum LinkageMethod {
    /**
     * The minimum distance between two clusters, i.e., the distance between two closest nodes.
     */
    SINGLE(0),
    /**
     * The maximum distance between two clusters, i.e., the distance between two most distant nodes.
     */
    COMPLETE(1),
    /**
     * The mean distance between two clusters, i.e., the mean distance of all pairs of nodes.
     */
    AVERAGE(2);

    private final int linkageValue;

    LinkageMethod(int linkageValue)
    {
      this.linkageValue = linkageValue;
    }

    public int value()
    {
      return this.linkageValue;
    }

    public static final LinkageMethod fromOrdinal(int ordinal)
    {
      for (LinkageMethod constant : values())
      {
        // Looks the constant up by its stored linkage value, not by Java ordinal; both happen to
        // match for the declared order.
        if (ordinal == constant.linkageValue)
        {
          return constant;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + ordinal);
    }
  }

  /**
   * A node of the dendrogram constructed by {@link HierarchicalClustering#run(com.syvoto.yfiles.graph.IGraph)}.
   * Leaves correspond to nodes of the graph, inner nodes to merged clusters.
   */
  public static final class DendrogramNode
  {
    private DendrogramNode parent;
    private IListEnumerable<HierarchicalClustering.DendrogramNode> children;
    private int level;
    private double dissimilarityValue;
    private INode node;
    private IListEnumerable<INode> clusterNodes;

    DendrogramNode()
    {
    }

    @Nullable
    public final HierarchicalClustering.DendrogramNode getParent()
    {
      return parent;
    }

    final void setParent(@Nullable HierarchicalClustering.DendrogramNode value)
    {
      parent = value;
    }

    @Nonnull
    public final IListEnumerable<HierarchicalClustering.DendrogramNode> getChildren()
    {
      return children;
    }

    final void setChildren(@Nonnull IListEnumerable<HierarchicalClustering.DendrogramNode> value)
    {
      children = value;
    }

    public final int getLevel()
    {
      return level;
    }

    final void setLevel(int value)
    {
      level = value;
    }

    public final double getDissimilarityValue()
    {
      return dissimilarityValue;
    }

    final void setDissimilarityValue(double value)
    {
      dissimilarityValue = value;
    }

    public final boolean isLeaf()
    {
      // A node is a leaf exactly when it is backed by a graph node; inner merge nodes have none.
      return getNode() != null;
    }

    @Nullable
    public final INode getNode()
    {
      return node;
    }

    final void setNode(@Nullable INode value)
    {
      node = value;
    }

    @Nonnull
    public final IListEnumerable<INode> getClusterNodes()
    {
      return clusterNodes;
    }

    /**
     * Sets all nodes that are part of the cluster of nodes corresponding to this item.
     */
    final void setClusterNodes(@Nonnull IListEnumerable<INode> value)
    {
      clusterNodes = value;
    }
  }

  /**
   * Result item of {@link HierarchicalClustering#run(com.syvoto.yfiles.graph.IGraph)} storing the constructed
   * hierarchical node clustering in form of a dendrogram and providing methods for cutting the dendrogram and
   * accessing clustering information.
   */
  public static final class Result
  {
    private final Mapper<INode, DendrogramNode> dendrogramNodes;
    private final YGraphAdapter adapter;
    private ResultItemMapping<INode, Integer> nodeClusterIds;
    private ResultItemMapping<INode, Cluster> nodeClusters;
    private ResultItemCollection<Cluster> clusters;

    Result(DendrogramNode dendrogramRoot, Mapper<INode, DendrogramNode> dendrogramNodes, YGraphAdapter adapter)
    {
      setDendrogramRoot(dendrogramRoot);
      this.dendrogramNodes = dendrogramNodes;
      this.adapter = adapter;
    }

    /**
     * Returns the cluster id a given node was assigned to.
     * Nodes that have not been assigned to any cluster yield -1.
     */
    @Nonnull
    public final ResultItemMapping<INode, Integer> getNodeClusterIds()
    {
      return nodeClusterIds;
    }

    /**
     * Sets the node mapping for cluster ids.
     */
    final void setNodeClusterIds(@Nonnull ResultItemMapping<INode, Integer> value)
    {
      nodeClusterIds = value;
    }

    /**
     * Returns the cluster a given node was assigned to.
     * @see #getClusters()
     */
    @Nonnull
    public final ResultItemMapping<INode, Cluster> getNodeClusters()
    {
      return nodeClusters;
    }

    final void setNodeClusters(@Nonnull ResultItemMapping<INode, Cluster> value)
    {
      nodeClusters = value;
    }

    /**
     * Returns a collection of the computed result items.
     */
    @Nonnull
    public final ResultItemCollection<Cluster> getClusters()
    {
      return clusters;
    }

    /**
     * Sets the clusters.
     */
    final void setClusters(@Nonnull ResultItemCollection<Cluster> value)
    {
      clusters = value;
    }

    @Nullable
    public final DendrogramNode getDendrogramRoot()
    {
      return dendrogramRoot;
    }

    private DendrogramNode dendrogramRoot;

    final void setDendrogramRoot(@Nullable DendrogramNode value)
    {
      dendrogramRoot = value;
    }

    /**
     * Gets the dendrogram node corresponding to the given node. This may be a leaf of the dendrogram or null.
     */
    @Nullable
    public final DendrogramNode getDendrogramNode(@Nonnull INode node)
    {
      // Rejects null explicitly despite the annotation; graph nodes that are not leaves of the
      // dendrogram return the mapper's default.
      if (node == null)
      {
        throw ExceptionHelper.createArgumentNullException("node");
      }
      return dendrogramNodes.getValue(node);
    }

    @Nonnull
    public final Result changeClusterCount(int clusterCount)
    {
      // Counts below 1 are rejected here, while run treats a non-positive count as unset.
      if (clusterCount < 1) {
        throw ExceptionHelper.createIllegalArgumentException("cluster count may not be below 1", "clusterCount");
      }
      // Builds a new Result that shares the dendrogram and adapter with this one; this result's
      // clusters are left unchanged.
      Result newResult = new Result(getDendrogramRoot(), dendrogramNodes, adapter);
      newResult.clusterByCount(clusterCount);
      return newResult;
    }

    @Nonnull
    public final Result changeCutoff(double cutoff)
    {
      if (cutoff < 0) {
        throw new IllegalArgumentException("Cutoff may not be negative");
      }
      // Shares the dendrogram with this result and only recomputes the partition for the new
      // cutoff.
      Result newResult = new Result(getDendrogramRoot(), dendrogramNodes, adapter);
      newResult.clusterByCutoff(cutoff);
      return newResult;
    }

    final void clusterByCount(int clusterCount) {
      Mapper<INode, Integer> clusterIds;
      Mapper<INode, Cluster> clusterMap;
      clusterIds = new Mapper<>(Integer.class);
      // Nodes the clustering never assigned, such as nodes outside the subgraph, report -1.
      clusterIds.setDefaultValue(-1);
      List<Cluster> clusterList = new ArrayList<>();
      clusterMap = new Mapper<>(Cluster.class);

      // Nodes are taken from the adapter graph, so only nodes admitted by the subgraph settings
      // take part.
      final List<INode> nodes = IterableExtensions.toList(IterableExtensions.select(adapter.getYGraph().getNodes(), adapter::getOriginalNode));

      // orders by descending dissimilarity
      Comparator<DendrogramNode> dissimilarityComparator = (a, b) -> {
        if (b.getDissimilarityValue()<a.getDissimilarityValue()) return -1;
        else if (b.getDissimilarityValue()>a.getDissimilarityValue()) return 1;
        else return 0;
      };
      // A single cluster is built directly from all nodes without walking the dendrogram, so this
      // path also works when the dendrogram root is null.
      if (clusterCount==1) {
        Cluster cluster = new Cluster();
        cluster.setNodes(ResultItemCollection.ofIterable(nodes));
        clusterList.add(cluster);
        for (INode node : nodes) {
          clusterMap.setValue(node, cluster);
          clusterIds.setValue(node, 0);
        }
      } else if (clusterCount>=nodes.size()) {
        for (INode node : nodes) {
          Cluster cluster = new Cluster();
          cluster.setNodes(ResultItemCollection.ofIterable(IEnumerable.create(node)));
          clusterList.add(cluster);
          clusterMap.setValue(node, cluster);
          clusterIds.setValue(node, clusterList.size()-1);
        }
      } else {
        GenericYList<DendrogramNode> stack = new GenericYList<>();
        List<DendrogramNode> orderedNodes = new ArrayList<>();
        // Only reached when clusterCount is at least 2 and below the node count, so the root is
        // expected to be present.
        stack.push(getDendrogramRoot());
        while (stack.size()>0) {
          DendrogramNode node = stack.pop();
          orderedNodes.add(node);
          List<DendrogramNode> sortedChildren = IterableExtensions.toList(node.getChildren());
          // Children are pushed in descending dissimilarity, so the least dissimilar child is on
          // top of the stack and is popped first.
          Collections.sort(sortedChildren, dissimilarityComparator);
          for (DendrogramNode child : sortedChildren) {
            stack.push(child);
          }
        }

        // The traversal order alone is not sorted globally, so the full list is sorted again by
        // descending dissimilarity before picking which merges to undo; ties keep their traversal
        // order because Collections.sort is stable.
        Collections.sort(orderedNodes, dissimilarityComparator);
        // the clusterCount - 1 most dissimilar merges are undone
        HashSet<DendrogramNode> cut = new HashSet<>();
        // Marks the clusterCount - 1 inner nodes with the highest dissimilarity as cut; each cut
        // merge splits one cluster into two, so k - 1 cuts give k clusters. Example: with
        // clusterCount 3 the two largest merges are undone and their non-cut children become three
        // cluster roots. Relies on orderedNodes having at least clusterCount - 1 entries, which
        // holds here because this branch only runs when clusterCount is below the node count.
        for (int i=0; i<clusterCount-1; i++) {
          cut.add(orderedNodes.get(i));
        }
        // Cluster roots are the children of cut nodes that are not themselves cut; a cut node that
        // is a child of another cut node is skipped so its subtree is not counted twice.
        List<DendrogramNode> clusterRoots = cut.stream()
                .flatMap(node -> IterableExtensions.toList(node.getChildren()).stream())
                .filter(node -> !cut.contains(node))
                .collect(Collectors.toList());
        for (DendrogramNode node : clusterRoots) {
          IListEnumerable<INode> clusterNodes = node.getClusterNodes();
          Cluster cluster = new Cluster();
          cluster.setNodes(ResultItemCollection.ofEnumerable(clusterNodes));
          clusterList.add(cluster);
          for (INode n : clusterNodes) {
            clusterMap.setValue(n, cluster);
            clusterIds.setValue(n, clusterList.size()-1);
          }
        }
      }

      setNodeClusterIds(new ResultItemMapping<>(Integer.class, clusterIds));
      setNodeClusters(new ResultItemMapping<>(Cluster.class, clusterMap));
      setClusters(ResultItemCollection.ofIterable(clusterList));
    }

    final void clusterByCutoff(double cutoff) {
      List<Cluster> clusters = new ArrayList<>();
      GenericYList<DendrogramNode> stack = new GenericYList<>();
      if (getDendrogramRoot()!=null) {
        stack.push(getDendrogramRoot());
      }
      while (stack.size()>0) {
        DendrogramNode node = stack.pop();
        // The first node on a root-to-leaf path whose dissimilarity is at most the cutoff becomes
        // a whole cluster and its subtree is not visited further. Nodes under no such dendrogram
        // node keep id -1.
        if (node.getDissimilarityValue()<=cutoff) {
          Cluster cluster = new Cluster();
          cluster.setNodes(ResultItemCollection.ofEnumerable(node.getClusterNodes()));
          clusters.add(cluster);
        } else {
          for (DendrogramNode childNode : node.getChildren()) {
            stack.push(childNode);
          }
        }
      }

      Mapper<INode, Cluster> clusterMap = new Mapper<>(Cluster.class);
      Mapper<INode, Integer> clusterIds = new Mapper<>(Integer.class);
      // Nodes outside every cluster report -1 through the default value instead of null.
      clusterIds.setDefaultValue(-1);
      for (int clusterId = 0; clusterId < clusters.size(); clusterId++)
      {
        Cluster cluster = clusters.get(clusterId);
        for (INode node : cluster.getNodes())
        {
          clusterMap.setValue(node, cluster);
          clusterIds.setValue(node, clusterId);
        }
      }

      setNodeClusterIds(new ResultItemMapping<>(Integer.class, clusterIds));
      setNodeClusters(new ResultItemMapping<>(Cluster.class, clusterMap));
      setClusters(ResultItemCollection.ofIterable(clusters));
    }
  }
}
