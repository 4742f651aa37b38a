package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.layout.router.ChannelEdgeRouter;
import com.syvoto.yfiles.layout.router.OrthogonalPatternEdgeRouter;
import com.syvoto.yfiles.layout.router.OrthogonalSegmentDistributionStage;
import com.syvoto.yfiles.layout.router.RoutingStyle;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;
import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 * Lays out the graph by first partitioning it, then placing the partitions and
 * routing the edges between them.
 * <p>
 * This layout stage first determines the partitions of the graph with its partition finder. Then, it places
 * the partitions with its partition placer and routes the inter-partition edges with its inter-edge router.
 * </p>
 */
public class PartitionLayout extends AbstractLayoutStage
{
  /**
   * The partition finder that finds a partitioning of the graph.
   */
  PartitionLayout.IPartitionFinder partitionFinder;
  /**
   * The partition placer used to place the partitions.
   */
  PartitionLayout.IPartitionPlacer partitionPlacer;
  /**
   * The edge router used to route the inter-partition edges.
   */
  PartitionLayout.IInterEdgeRouter interEdgeRouter;

  /**
   * Creates a new instance of   {@link com.syvoto.yfiles.layout.PartitionLayout}.
   */
  public PartitionLayout() {
    // No core layout is set by default, so the core layout step is skipped until one is assigned.
    super((ILayoutAlgorithm)null);
  }

  /**
   * Applies the partition layout.
   * <p>
   * The following steps are performed:
   * </p>
   * <ol>
   * <li>Determines the partitions of the graph with the partition finder.</li>
   * <li>Marks all edges whose end nodes belong to different partitions.</li>
   * <li>Applies the core layout, if any, with all marked edges hidden.</li>
   * <li>Places the partitions with the partition placer, if any.</li>
   * <li>Routes the marked edges with the inter-edge router, if any.</li>
   * </ol>
   * @param graph the graph to be laid out.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    // A partition finder is required; the core layout, placer and inter-edge router are all
    // optional and skipped when null.
    if(partitionFinder == null) {
      throw new IllegalStateException("PartitionFinder must not be null");
    } else{
      INodeMap nodePartitions = graph.createNodeMap();
      partitionFinder.findPartitions(graph, nodePartitions);

      IEdgeMap interEdges = graph.createEdgeMap();
      for(IEdgeCursor edgeCursor = graph.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
        Edge edge = edgeCursor.edge();
        // An edge is an inter edge exactly when its two end nodes carry different partition ids; a
        // self loop is never one.
        interEdges.setBool(edge, nodePartitions.getInt(edge.source()) != nodePartitions.getInt(edge.target()));
      }

      if(this.getCoreLayout() != null) {
        // Inter-partition edges are hidden while the core layout runs so it lays out each
        // partition only by its own edges.
        LayoutGraphHider hider = new LayoutGraphHider(graph);
        hider.hide(new EdgeList(graph.getEdgeCursor(), interEdges));
        this.getCoreLayout().applyLayout(graph);
        // Edges are restored before placement and routing because both steps work on the inter
        // edges.
        hider.unhideAll();
      }

      // Placement runs after the core layout so that it moves partitions whose inner arrangement
      // is already final.
      if(partitionPlacer != null) {
        partitionPlacer.placePartitions(graph, nodePartitions, interEdges);
      }

      // Routing comes last because the inter edges must follow the final positions of the placed
      // partitions.
      if(interEdgeRouter != null) {
        interEdgeRouter.routeInterEdges(graph, nodePartitions, interEdges);
      }

      // Both maps are released here; they are not released if any step above throws.
      graph.disposeEdgeMap(interEdges);
      graph.disposeNodeMap(nodePartitions);
    }
  }

  /**
   * Gets the partition finder that determines the partitions.
   */
  public PartitionLayout.IPartitionFinder getPartitionFinder() {
    return partitionFinder;
  }

  /**
   * Sets the partition finder that determines the partitions.
   */
  public void setPartitionFinder(PartitionLayout.IPartitionFinder value) {
    partitionFinder = value;
  }

  /**
   * Gets the partition placer that places the partitions.
   */
  public PartitionLayout.IPartitionPlacer getPartitionPlacer() {
    return partitionPlacer;
  }

  /**
   * Sets the partition placer that places the partitions.
   */
  public void setPartitionPlacer(PartitionLayout.IPartitionPlacer value) {
    partitionPlacer = value;
  }

  /**
   * Gets the edge router that routes the inter-partition edges.
   */
  public PartitionLayout.IInterEdgeRouter getInterEdgeRouter() {
    return interEdgeRouter;
  }

  /**
   * Sets the edge router that routes the inter-partition edges.
   */
  public void setInterEdgeRouter(PartitionLayout.IInterEdgeRouter value) {
    interEdgeRouter = value;
  }

  /**
   * Creates a new   {@link com.syvoto.yfiles.layout.PartitionLayout.IInterEdgeRouter} instance that uses a default
   * {@link com.syvoto.yfiles.layout.router.ChannelEdgeRouter}.
   */
  static final PartitionLayout.IInterEdgeRouter createChannelInterEdgeRouter2() {
    // A null router makes the wrapper build its own default channel edge router.
    return wrapChannelEdgeRouter((ChannelEdgeRouter)null);
  }

  /**
   * Wraps the given channel edge router in a new ChannelInterEdgeRouter.
   */
  static final PartitionLayout.IInterEdgeRouter wrapChannelEdgeRouter(ChannelEdgeRouter edgeRouter) {
    return new PartitionLayout.ChannelInterEdgeRouter(edgeRouter);
  }

  /**
   * Creates a new   {@link com.syvoto.yfiles.layout.PartitionLayout.IInterEdgeRouter} instance that uses a default
   * {@link com.syvoto.yfiles.layout.router.polyline.EdgeRouter}.
   */
  static final PartitionLayout.IInterEdgeRouter createPolylineInterEdgeRouter2() {
    // A null router makes the wrapper build its own default polyline edge router.
    return wrapPolylineEdgeRouter((EdgeRouter)null);
  }

  /**
   * Wraps the given polyline edge router in a new PolylineInterEdgeRouter.
   */
  static final PartitionLayout.IInterEdgeRouter wrapPolylineEdgeRouter(EdgeRouter edgeRouter) {
    return new PartitionLayout.PolylineInterEdgeRouter(edgeRouter);
  }

  /**
   * Creates an edge betweenness partition finder with the given minimum and no upper bound for the partition count.
   */
  static final PartitionLayout.IPartitionFinder createBoundedPartitionFinder(int minimumPartitionCount) {
    // Integer.MAX_VALUE stands for no upper bound on the partition count.
    return createEdgeBetweennessPartitionFinder2(minimumPartitionCount, Integer.MAX_VALUE);
  }

  /**
   * Creates an edge betweenness partition finder without lower or upper bound for the partition count.
   */
  static final PartitionLayout.IPartitionFinder createDefaultPartitionFinder() {
    // A minimum of 0 and maximum of Integer.MAX_VALUE leave the partition count unbounded in both
    // directions.
    return createEdgeBetweennessPartitionFinder2(0, Integer.MAX_VALUE);
  }

  /**
   * Creates an edge betweenness partition finder with the given minimum and maximum partition count.
   */
  static final PartitionLayout.IPartitionFinder createEdgeBetweennessPartitionFinder2(int minimumPartitionCount, int maximumPartitionCount) {
    return new PartitionLayout.EdgeBetweennessPartitionFinder(minimumPartitionCount, maximumPartitionCount);
  }

  /**
   * Creates a new   {@link com.syvoto.yfiles.layout.PartitionLayout.IPartitionPlacer} instance that uses a default
   * {@link com.syvoto.yfiles.layout.ComponentLayout}.
   */
  static final PartitionLayout.IPartitionPlacer createComponentPartitionPlacer2() {
    // A null layout makes the placer build its own default component layout.
    return wrapComponentLayout((ComponentLayout)null);
  }

  /**
   * Wraps the given component layout in a new ComponentPartitionPlacer.
   */
  static final PartitionLayout.IPartitionPlacer wrapComponentLayout(ComponentLayout componentLayout) {
    return new PartitionLayout.ComponentPartitionPlacer(componentLayout);
  }

  /**
   * Implementations of this interface are able to place the given partitions.
   */
  public interface IPartitionPlacer
  {
    /**
     * Moves the nodes of the partitions of the graph.
     * @param graph the graph to be laid out.
     * @param nodePartitions the partitions of the graph.
     * @param interEdges the edges between two partitions.
     */
    void placePartitions(LayoutGraph graph, IDataProvider nodePartitions, IDataProvider interEdges);

    static PartitionLayout.IPartitionPlacer createComponentPartitionPlacer() {
      return createComponentPartitionPlacer((ComponentLayout)null);
    }

    static PartitionLayout.IPartitionPlacer createComponentPartitionPlacer(ComponentLayout componentLayout) {
      return wrapComponentLayout(componentLayout);
    }
  }

  /**
   * Implementations of this interface are able to find partitions in a graph.
   */
  public interface IPartitionFinder
  {
    /**
     * Finds partitions of a graph.
     * <p>
     * Assigns the partition identifier to each node.
     * </p>
     * @param graph the graph to be partitioned.
     * @param nodePartitions the node partition identifier.
     */
    void findPartitions(LayoutGraph graph, INodeMap nodePartitions);

    /**
     * Creates an <i>edge betweenness</i> partition finder with given minimal partition count and with no upper
     * bound for the partition count.
     * @param minPartitionCount the minimum number of subcomponents the graph has to be split into.
     * @return a new edge betweenness partitioner with given minimal partition count and with no upper bound for the
     * partition count
     */
    static PartitionLayout.IPartitionFinder createEdgeBetweennessPartitionFinder(int minPartitionCount) {
      return createEdgeBetweennessPartitionFinder(minPartitionCount, Integer.MAX_VALUE);
    }

    /**
     * Creates an <i>edge betweenness</i> partition finder with with no minimal and maximal partition count.
     * @return an edge betweenness partitioner with no minimal and maximal partition count.
     */
    static PartitionLayout.IPartitionFinder createEdgeBetweennessPartitionFinder() {
      return createEdgeBetweennessPartitionFinder(0, Integer.MAX_VALUE);
    }

    /**
     * Creates an <i>edge betweenness</i> partition finder with the given minimal and maximal partition count.
     * @param minPartitionCount the minimum number of subcomponents the graph has to be split into.
     * @param maxPartitionCount the maximum number of subcomponents the graph may be split into.
     * @return a new edge betweenness partitioner with the given minimal and maximal partition count.
     */
    static PartitionLayout.IPartitionFinder createEdgeBetweennessPartitionFinder(int minPartitionCount, int maxPartitionCount) {
      return createEdgeBetweennessPartitionFinder2(minPartitionCount, maxPartitionCount);
    }
  }

  /**
   * Implementations of this interface are able to route inter-partition edges.
   */
  public interface IInterEdgeRouter
  {
    /**
     * Routes the inter edges.
     * @param graph the graph to be laid out.
     * @param nodePartitions the partitions and its ids.
     * @param interEdges the inter-edges to be routed.
     */
    void routeInterEdges(LayoutGraph graph, IDataProvider nodePartitions, IDataProvider interEdges);

    /**
     * Specifies whether the edge routing should only be applied to inter-edges or to all edges of the graph.
     * <p>
     * If set to <code>true</code> the edge router will only route inter-edges of the graph and keep all other edge
     * layouts unchanged. If set to <code>false</code> the edge router will route all edges of the graph.
     * </p>
     */
    boolean isRoutingInterEdgesOnlyEnabled();

    void setRoutingInterEdgesOnlyEnabled(boolean value);

    static PartitionLayout.IInterEdgeRouter createChannelInterEdgeRouter() {
      return createChannelInterEdgeRouter((ChannelEdgeRouter)null);
    }

    static PartitionLayout.IInterEdgeRouter createChannelInterEdgeRouter(ChannelEdgeRouter edgeRouter) {
      return wrapChannelEdgeRouter(edgeRouter);
    }

    static PartitionLayout.IInterEdgeRouter createPolylineInterEdgeRouter() {
      return createPolylineInterEdgeRouter((EdgeRouter)null);
    }

    static PartitionLayout.IInterEdgeRouter createPolylineInterEdgeRouter(EdgeRouter edgeRouter) {
      return wrapPolylineEdgeRouter(edgeRouter);
    }
  }

  /**
   * Arranges the partitions with a component layout while the inter-partition edges are hidden.
   * @see com.syvoto.yfiles.layout.PartitionLayout.IPartitionPlacer
   */
  @Deprecated
  @Internal
  public static class ComponentPartitionPlacer implements PartitionLayout.IPartitionPlacer
  {
    /**
     * The component layout to use for arranging the components.
     */
    ComponentLayout componentLayout;

    /**
     * Creates a new instance of ComponentPartitionPlacer using the given component layout, or a default one
     * if <code>null</code> is given.
     */
    /**
     * Creates a new instance of ComponentPartitionPlacer with a default component layout.
     */
    public ComponentPartitionPlacer() {
      this((ComponentLayout)null);
    }

    public ComponentPartitionPlacer(ComponentLayout componentLayout) {
      // A null component layout is replaced with a default that uses the packed compact rectangle
      // arrangement.
      if(componentLayout != null) {
        this.componentLayout = componentLayout;
      } else{
        this.componentLayout = new ComponentLayout((ILayoutAlgorithm)null);
        this.componentLayout.setStyle(ComponentArrangementStyles.PACKED_COMPACT_RECTANGLE);
      }

    }

    /**
     * Places the graph partitions.
     * @param graph the graph to be laid out.
     * @param nodePartitions the partitions.
     * @param interEdges mapping of the edges that run between two partitions.
     */
    @Override
    public void placePartitions(LayoutGraph graph, IDataProvider nodePartitions, IDataProvider interEdges) {
      // Inter-partition edges are hidden so the component layout sees each partition as its own
      // component and moves it as a unit.
      LayoutGraphHider hider = new LayoutGraphHider(graph);
      hider.hide(new EdgeList(graph.getEdgeCursor(), interEdges));
      componentLayout.applyLayout(graph);
      // All hidden edges are restored so the graph handed back to the caller is complete again.
      hider.unhideAll();
    }

    /**
     * Gets the component layout to use for arranging the components.
     */
    public ComponentLayout getComponentLayout() {
      return componentLayout;
    }

    /**
     * Sets the component layout to use for arranging the components.
     */
    public void setComponentLayout(ComponentLayout value) {
      componentLayout = value;
    }
  }

  /**
   * A  <i>edge betweenness</i> graph partitioner.
   * <p>
   * Splits the graph into exclusive subcomponents according an<i>edge betweenness</i>.
   * </p>
   * @see com.syvoto.yfiles.layout.PartitionLayout.IPartitionFinder
   */
  @Deprecated
  @Internal
  public static class EdgeBetweennessPartitionFinder implements PartitionLayout.IPartitionFinder
  {
    /**
     * The minimum partition count.
     */
    int minimumPartitionCount;
    /**
     * The maximum partition count.
     */
    int maximumPartitionCount = Integer.MAX_VALUE;

    /**
     * Creates a new instance of this EdgeBetweennessPartitionFinder and configures it with the specified minimum and
     * maximum partition count
     * @param minimumPartitionCount the minimum partition count
     * @param maximumPartitionCount the maximum partition count
     */
    /**
     * Creates a new instance of this EdgeBetweennessPartitionFinder without a limit on the partition count.
     */
    public EdgeBetweennessPartitionFinder() {
      this(0, Integer.MAX_VALUE);
    }

    public EdgeBetweennessPartitionFinder(int minimumPartitionCount, int maximumPartitionCount) {
      this.minimumPartitionCount = minimumPartitionCount;
      this.maximumPartitionCount = maximumPartitionCount;
    }

    /**
     * Finds partitions of a graph.
     * <p>
     * Assigns the partition identifier to each node.
     * </p>
     * @param graph the graph to be partitioned.
     * @param nodePartitions the node partition identifier.
     */
    @Override
    public void findPartitions(LayoutGraph graph, INodeMap nodePartitions) {
      // The number of connected components is counted first because the clustering cannot merge
      // separate components; each extra component would otherwise push the result past the
      // maximum.
      int n = GraphConnectivity.connectedComponents(graph).length;
      int max = maximumPartitionCount;
      if(n > 1) {
        // each additional connected component allows one more partition; fall back on overflow
        max += n - 1;
        // For a maximum near Integer.MAX_VALUE the addition overflows to a negative value; the
        // plain maximum is used instead.
        if(max <= 0) {
          max = maximumPartitionCount;
        }
      }

      // The minimum is capped at the node count because a graph cannot be split into more
      // partitions than it has nodes; for a 3 node graph and minimum 5 the clustering is asked for
      // at least 3.
      Groups.edgeBetweennessClustering(graph, nodePartitions, false, Math.min(minimumPartitionCount, graph.nodeCount()), max, null);
    }

    /**
     * Gets the maximum partition count.
     */
    public int getMaximumPartitionCount() {
      return maximumPartitionCount;
    }

    /**
     * Sets the maximum partition count.
     * @throws IllegalArgumentException if the maximum partition count is lesser than 0.
     */
    public void setMaximumPartitionCount(int value) {
      try {
        // Only negative values are rejected; zero is accepted for both bounds, and the constructor
        // performs no check at all.
        if(value < 0) {
          throw new IllegalArgumentException("Negative maximum partition count: " + value);
        }
      } catch(IllegalArgumentException ex) {
        throw passThroughIllegalArgument(ex);
      }

      maximumPartitionCount = value;
    }

    /**
     * Gets the minimum partition count.
     */
    public int getMinimumPartitionCount() {
      return minimumPartitionCount;
    }

    /**
     * Sets the minimum partition count.
     * @throws IllegalArgumentException if the minimum partition count is lesser than 0.
     */
    public void setMinimumPartitionCount(int value) {
      try {
        if(value < 0) {
          throw new IllegalArgumentException("Negative minimum partition count: " + value);
        }
      } catch(IllegalArgumentException ex1) {
        throw passThroughIllegalArgument(ex1);
      }

      minimumPartitionCount = value;
    }

    private static IllegalArgumentException passThroughIllegalArgument(IllegalArgumentException a) {
      return a;
    }
  }

  /**
   * Routes the edges with a polyline   {@link com.syvoto.yfiles.layout.router.polyline.EdgeRouter}, either only the
   * inter-partition edges or all edges of the graph.
   * @see com.syvoto.yfiles.layout.PartitionLayout.IInterEdgeRouter
   */
  @Deprecated
  @Internal
  public static class PolylineInterEdgeRouter implements PartitionLayout.IInterEdgeRouter
  {
    /**
     * The edge router which should route the inter-group edges.
     */
    EdgeRouter edgeRouter;
    private boolean routingInterEdgesOnlyEnabled;

    /**
     * Creates a new PolylineInterEdgeRouter using the given polyline edge router,<code>edgeRouter</code>, as router
     * for inter-group edges.
     * @param edgeRouter the edge router which should route the inter-group edges.
     */
    public PolylineInterEdgeRouter(EdgeRouter edgeRouter) {
      // A null router is replaced with a default polyline edge router, so the field is not null
      // after construction.
      this.edgeRouter = edgeRouter != null?edgeRouter:new EdgeRouter((ILayoutAlgorithm)null);
    }

    public Object getAffectedEdgesDpKey() {
      return edgeRouter.getAffectedEdgesDpKey();
    }

    public void setAffectedEdgesDpKey(Object value) {
      edgeRouter.setAffectedEdgesDpKey(value);
    }

    /**
     * Specifies whether the edge routing should only be applied to inter-edges or to all edges of the graph.
     * <p>
     * If set to <code>true</code> the edge router will only route inter-edges of the graph and keep all other edge
     * layouts unchanged. If set to <code>false</code> the edge router will route all edges of the graph.
     * </p>
     * @default <code>false</code> the edge router will route all edges of the graph.
     */
    @Override
    public boolean isRoutingInterEdgesOnlyEnabled() {
      return routingInterEdgesOnlyEnabled;
    }

    /**
     * Specifies whether the edge routing should only be applied to inter-edges or to all edges of the graph.
     * <p>
     * If set to <code>true</code> the edge router will only route inter-edges of the graph and keep all other edge
     * layouts unchanged. If set to <code>false</code> the edge router will route all edges of the graph.
     * </p>
     * @default <code>false</code> the edge router will route all edges of the graph.
     */
    @Override
    public void setRoutingInterEdgesOnlyEnabled(boolean value) {
      routingInterEdgesOnlyEnabled = value;
    }

    /**
     * Routes all inter edges.
     * @param graph the graph to be laid out.
     * @param nodePartitions the partitions and its ids.
     * @param interEdges the inter-edges to be routed.
     */
    @Override
    public void routeInterEdges(LayoutGraph graph, IDataProvider nodePartitions, IDataProvider interEdges) {
      Object affectedEdgesKey = this.getAffectedEdgesDpKey();
      // The caller's provider for the affected edges key is saved so it can be reinstated after
      // routing with only the inter edges.
      IDataProvider oldAffectedEdgesDp = graph.getDataProvider(affectedEdgesKey);
      if(this.routingInterEdgesOnlyEnabled) {
        graph.addDataProvider(affectedEdgesKey, interEdges);
        edgeRouter.setAffectedEdgesDpKey(affectedEdgesKey);
        // The router is told to route only the edges marked true in the inter-edge map; all other
        // edge layouts are left unchanged.
        edgeRouter.setScope(Scope.ROUTE_AFFECTED_EDGES);
      } else{
        edgeRouter.setScope(Scope.ROUTE_ALL_EDGES);
      }

      edgeRouter.applyLayout(graph);
      // The data provider is touched only in inter-edges-only mode, so in the other mode the
      // caller's provider is never replaced.
      if(this.routingInterEdgesOnlyEnabled) {
        graph.removeDataProvider(affectedEdgesKey);
        if(oldAffectedEdgesDp != null) {
          graph.addDataProvider(affectedEdgesKey, oldAffectedEdgesDp);
        }
      }

    }

    /**
     * Gets the edge router that should route the inter-group edges.
     */
    public EdgeRouter getEdgeRouter() {
      return edgeRouter;
    }

    /**
     * Sets the edge router that should route the inter-group edges.
     */
    public void setEdgeRouter(EdgeRouter value) {
      edgeRouter = value;
    }
  }

  /**
   * Router for the edges between two groups edges.
   * <p>
   * This instance configures an   {@link com.syvoto.yfiles.layout.router.ChannelEdgeRouter} to route the
   * inter-partition edges.
   * </p>
   * @see com.syvoto.yfiles.layout.PartitionLayout.IInterEdgeRouter
   */
  @Deprecated
  @Internal
  public static class ChannelInterEdgeRouter implements PartitionLayout.IInterEdgeRouter
  {
    private static final boolean preferSourceSide = false;
    private static final boolean ignoreBoundaryOverlap = true;
    private static final boolean keepPortConstraints = false;
    private static final byte routingStyle = (byte)RoutingStyle.SHORTPATH.value();
    private ChannelEdgeRouter channelEdgeRouter;
    private Object interEdgeDPKey;
    private boolean routingInterEdgesOnlyEnabled;
    private double margin;

    /**
     * Creates a new instance with a default channel edge router.
     */
    public ChannelInterEdgeRouter() {
      this((ChannelEdgeRouter)null);
    }

    public ChannelInterEdgeRouter(ChannelEdgeRouter channelEdgeRouter) {
      if(channelEdgeRouter != null) {
        this.channelEdgeRouter = channelEdgeRouter;
      } else{
        // The default path finder uses the short-path routing style and a center to space ratio of
        // 0.75.
        ChannelEdgeRouter.OrthogonalShortestPathPathFinder finder = new ChannelEdgeRouter.OrthogonalShortestPathPathFinder();
        finder.setRoutingStyle(RoutingStyle.fromOrdinal(routingStyle));
        finder.setCenterToSpaceRatio(0.75D);
        this.channelEdgeRouter = new ChannelEdgeRouter();
        this.channelEdgeRouter.setPathFinderStrategy(finder);
      }

      this.interEdgeDPKey = LayoutKeys.AFFECTED_EDGES_DPKEY;
      this.routingInterEdgesOnlyEnabled = false;
      // A negative margin disables the boundary nodes entirely; see the margin arithmetic in the
      // boundary node setup.
      this.margin = -1.0D;
    }

    /**
     * Specifies whether the edge routing should only be applied to inter-edges or to all edges of the graph.
     * <p>
     * If set to <code>true</code> the edge router will only route inter-edges of the graph and keep all other edge
     * layouts unchanged. If set to <code>false</code> the edge router will route all edges of the graph.
     * </p>
     * @default <code>false</code> the edge router will route all edges of the graph.
     */
    @Override
    public boolean isRoutingInterEdgesOnlyEnabled() {
      return routingInterEdgesOnlyEnabled;
    }

    /**
     * Specifies whether the edge routing should only be applied to inter-edges or to all edges of the graph.
     * <p>
     * If set to <code>true</code> the edge router will only route inter-edges of the graph and keep all other edge
     * layouts unchanged. If set to <code>false</code> the edge router will route all edges of the graph.
     * </p>
     * @default <code>false</code> the edge router will route all edges of the graph.
     */
    @Override
    public void setRoutingInterEdgesOnlyEnabled(boolean value) {
      routingInterEdgesOnlyEnabled = value;
    }

    /**
     * The data provider key of the edges that are affected by the layout operation.
     * <p>
     * This data provider definition is only used when the <code>RoutingInterEdgesOnly</code> property set to
     * <code>true</code> . In this case the routing will be restricted to the edge set defined via this data
     * provider.
     * </p>
     */
    public Object getInterEdgeDPKey() {
      return interEdgeDPKey;
    }

    /**
     * The data provider key of the edges that are affected by the layout operation.
     * <p>
     * This data provider definition is only used when the <code>RoutingInterEdgesOnly</code> property set to
     * <code>true</code> . In this case the routing will be restricted to the edge set defined via this data
     * provider.
     * </p>
     */
    public void setInterEdgeDPKey(Object value) {
      interEdgeDPKey = value;
    }

    public ChannelEdgeRouter getChannelEdgeRouter() {
      return channelEdgeRouter;
    }

    public void setChannelEdgeRouter(ChannelEdgeRouter value) {
      channelEdgeRouter = value;
    }

    public double getMargin() {
      return margin;
    }

    public void setMargin(double value) {
      margin = value;
    }

    /**
     * Routes the inter edges.
     * @param graph the graph to be laid out.
     * @param nodePartitions the partitions and its ids.
     * @param interEdges the inter-edges to be routed.
     */
    @Override
    public void routeInterEdges(LayoutGraph graph, IDataProvider nodePartitions, IDataProvider interEdges) {
      if(this.routingInterEdgesOnlyEnabled) {
        this.routeWithAffectedEdges(graph, interEdges);
      } else{
        this.routeWithPortConstraints(graph, interEdges);
      }

    }

    private void routeWithAffectedEdges(LayoutGraph graph, IDataProvider interEdges) {
      // The inter-edge map is registered under the configured key, and the path finder and
      // distribution stage are pointed at that key so only inter-partition edges are rerouted.
      IDataProvider oldInterEdgeDp = graph.getDataProvider(this.interEdgeDPKey);
      graph.addDataProvider(this.interEdgeDPKey, interEdges);
      ILayoutAlgorithm pathFinder = this.channelEdgeRouter.getPathFinderStrategy();
      if(pathFinder instanceof ChannelEdgeRouter.OrthogonalShortestPathPathFinder) {
        ((ChannelEdgeRouter.OrthogonalShortestPathPathFinder)pathFinder).setAffectedEdgesDpKey(this.interEdgeDPKey);
      } else if(pathFinder instanceof OrthogonalPatternEdgeRouter) {
        ((OrthogonalPatternEdgeRouter)pathFinder).setAffectedEdgesDpKey(this.interEdgeDPKey);
      }

      ILayoutAlgorithm distributionStrategy = this.channelEdgeRouter.getEdgeDistributionStrategy();
      if(distributionStrategy instanceof OrthogonalSegmentDistributionStage) {
        ((OrthogonalSegmentDistributionStage)distributionStrategy).setAffectedEdgesDpKey(this.interEdgeDPKey);
      }

      this.applyRouterWithBoundaryNodes(graph);
      // Removes the key and reinstates any provider the caller had under this key before
      // routing.
      graph.removeDataProvider(this.interEdgeDPKey);
      if(oldInterEdgeDp != null) {
        graph.addDataProvider(this.interEdgeDPKey, oldInterEdgeDp);
      }
    }

    private void routeWithPortConstraints(LayoutGraph graph, IDataProvider interEdges) {
      // The original providers are read before anything is replaced so they can be restored
      // afterwards.
      IDataProvider oldTargetPortConstraintDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      IDataProvider oldSourcePortConstraintDP = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      IEdgeMap sourcePortConstraintMap = graph.createEdgeMap();
      IEdgeMap targetPortConstraintMap = graph.createEdgeMap();
      PortConstraintConfigurator portConstraintConfigurator = new PortConstraintConfigurator();

      Object portConstraint;
      for(IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        Edge e = cursor.edge();
        boolean interEdge = interEdges.getBool(e);
        if(oldSourcePortConstraintDP != null) {
          portConstraint = oldSourcePortConstraintDP.get(e);
        } else {
          portConstraint = null;
        }

        // keep existing constraints; fix the ports of intra-partition edges to their current sketch
        if(portConstraint != null) {
          sourcePortConstraintMap.set(e, portConstraint);
        } else if(!interEdge) {
          sourcePortConstraintMap.set(e, portConstraintConfigurator.createPortConstraintFromSketch(graph, e, true, false));
        }

        if(oldTargetPortConstraintDP != null) {
          portConstraint = oldTargetPortConstraintDP.get(e);
        } else {
          portConstraint = null;
        }

        if(portConstraint != null) {
          targetPortConstraintMap.set(e, portConstraint);
        } else if(!interEdge) {
          targetPortConstraintMap.set(e, portConstraintConfigurator.createPortConstraintFromSketch(graph, e, false, false));
        }
      }

      // The temporary maps replace the caller's providers only while the router runs; afterwards
      // the original providers are put back, or the keys stay unset if there were none.
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraintMap);
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetPortConstraintMap);
      this.applyRouterWithBoundaryNodes(graph);
      graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      graph.disposeEdgeMap(targetPortConstraintMap);
      graph.disposeEdgeMap(sourcePortConstraintMap);
      if(oldSourcePortConstraintDP != null) {
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, oldSourcePortConstraintDP);
      }
      if(oldTargetPortConstraintDP != null) {
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, oldTargetPortConstraintDP);
      }

    }

    /**
     * Surrounds the graph with temporary boundary nodes at the configured margin, runs the channel edge router
     * and removes the boundary nodes again.
     */
    private void applyRouterWithBoundaryNodes(LayoutGraph graph) {
      double leftD = 0.0D;
      double rightD = 0.0D;
      double upD = 0.0D;
      double downD = 0.0D;
      Node up = null;
      Node down = null;
      Node left = null;
      Node right = null;
      Rectangle bounds = graph.getBoundingBoxInternal();
      double width = bounds.width;
      double height = bounds.height;
      // A zero height would make the ratio infinite, so a flat graph is treated as square; a zero
      // width with nonzero height gives ratio 0 and then a division by zero in the portrait
      // branch.
      double aspectRatio = height != 0.0D?width / height:1.0D;
      double size = 10.0D;
      if(aspectRatio > 1.0D) {
        upD = height * this.margin;
        downD = upD;
        // The horizontal margins are chosen so the framed area keeps the graph's aspect ratio:
        // with width 200, height 100 and margin 0.1, upD is 10 and rightD is ((20 + 100) * 2 -
        // 200) / 2 = 20, giving a 240 by 120 frame.
        rightD = ((upD * 2.0D + height) * aspectRatio - width) / 2.0D;
        leftD = rightD;
      } else {
        leftD = width * this.margin;
        rightD = leftD;
        // Mirror of the landscape case for portrait or square graphs: with width 100, height 200
        // and margin 0.1, leftD is 10, aspectRatio is 0.5 and upD is ((20 + 100) / 0.5 - 200) / 2
        // = 20.
        upD = ((leftD * 2.0D + width) / aspectRatio - height) / 2.0D;
        downD = upD;
      }

      // With the default margin of -1 both distances are negative, so no top and bottom bars are
      // created; the bars exist only for a margin of zero or more.
      if(upD >= 0.0D) {
        double horizontalD = Math.max(leftD, 0.0D);
        up = graph.createNode();
        // The top and bottom bars span the full width plus both horizontal margins plus the
        // thickness of the side bars, so together with the side bars they close the frame at the
        // corners.
        graph.setSize(up, width + horizontalD * 2.0D + size * 2.0D, size);
        graph.setLocation(up, bounds.x - horizontalD - size, bounds.y - upD - size);
        down = graph.createNode();
        graph.setSize(down, width + horizontalD * 2.0D + size * 2.0D, size);
        graph.setLocation(down, bounds.x - horizontalD - size, bounds.y + height + downD);
      }

      if(leftD >= 0.0D) {
        // The side bars reach only from the top margin to the bottom margin; the corners are
        // covered by the top and bottom bars.
        double verticalD = Math.max(upD, 0.0D);
        left = graph.createNode();
        graph.setSize(left, size, height + verticalD * 2.0D);
        graph.setLocation(left, bounds.x - leftD - size, bounds.y - verticalD);
        right = graph.createNode();
        graph.setSize(right, size, height + verticalD * 2.0D);
        graph.setLocation(right, bounds.x + width + rightD, bounds.y - verticalD);
      }

      // The boundary nodes have no entry in an existing node id provider, so the provider is
      // wrapped to answer with the node itself for them.
      IDataProvider oldNodeIds = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
      if(oldNodeIds != null) {
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new PartitionLayout.ChannelInterEdgeRouter.FallbackDataProvider(oldNodeIds));
      }

      this.channelEdgeRouter.applyLayout(graph);
      if(oldNodeIds != null) {
        // Restores the caller's node id provider after routing, replacing the fallback wrapper.
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, oldNodeIds);
      }

      // The boundary nodes are removed after routing so they never remain in the caller's graph;
      // each is removed only if it was created.
      if(right != null) {
        graph.removeNode(right);
      }

      if(left != null) {
        graph.removeNode(left);
      }

      if(down != null) {
        graph.removeNode(down);
      }

      if(up != null) {
        graph.removeNode(up);
      }

    }

    /**
     * Returns the delegate's value, or the key itself where the delegate has none.
     */
    private static final class FallbackDataProvider extends DataProviderAdapter
    {
      private final IDataProvider delegate;

      public FallbackDataProvider(IDataProvider delegate) {
        this.delegate = delegate;
      }

      @Override
      public Object get(Object dataHolder) {
        // The delegate must be non-null; the constructor only receives the provider already
        // checked for null.
        Object data = this.delegate.get(dataHolder);
        return data == null?dataHolder:data;
      }
    }
  }
}
