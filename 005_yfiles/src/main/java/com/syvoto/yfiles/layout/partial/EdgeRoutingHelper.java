package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.labeling.GenericLabeling;
import com.syvoto.yfiles.layout.labeling.OptimizationStrategy;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.StraightLineEdgeRouter;
import com.syvoto.yfiles.layout.router.polyline.EdgeLayoutDescriptor;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;
import com.syvoto.yfiles.layout.router.polyline.EdgeRoutingStyle;
import com.syvoto.yfiles.layout.router.polyline.Grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Helper class for edge routing in the partial layout algorithms.
 */
class EdgeRoutingHelper {
  private static final double TOLERANCE = 0.1d;
  private LayoutGraph graph;
  private AbortHandler abortHandler;
  private boolean fixPorts;
  private RouterStrategy strategy;
  private RoutingConfig config;
  private Object routeEdgeKey;
  private IDataProvider sourceConstraints;
  private IDataProvider sourceCandidates;
  private IDataProvider targetConstraints;
  private IDataProvider targetCandidates;
  private IEdgeMap edgeInfos;
  private HashMap savedProviders;
  private double padding;

  /**
   * Initializes all needed maps and collects edge layout information.
   * @param graph the layout graph
   * @param layout the layouter
   * @param strategy the edge router strategy
   */
  EdgeRoutingHelper(LayoutGraph graph, ClearAreaLayout layout, RouterStrategy strategy) {
    this(graph, layout.isFixPorts(), layout.getAbortHandler(), strategy);
    this.routeEdgeKey = ClearAreaLayout.ROUTE_EDGE_DPKEY;
    this.config = new RoutingConfig(graph,
                                    (byte)layout.getEdgeRoutingStrategy().value(),
                                    layout.isNodeLabelConsiderationEnabled(),
                                    layout.isEdgeLabelConsiderationEnabled(),
                                    layout.isEdgeConsiderationEnabled());
    this.strategy.configure(config);
  }

  /**
   * Initializes all needed maps and collects edge layout information.
   * @param graph the layout graph
   * @param layout the layouter
   * @param strategy the edge router strategy
   */
  EdgeRoutingHelper(LayoutGraph graph, FillAreaLayout layout, RouterStrategy strategy) {
    this(graph, true, null, strategy);
    this.routeEdgeKey = ClearAreaLayout.ROUTE_EDGE_DPKEY;
    this.config = new RoutingConfig(graph,
                                    (byte)EdgeRoutingStrategy.AUTOMATIC.value(),
                                    layout.isNodeLabelConsiderationEnabled(),
                                    layout.isEdgeLabelConsiderationEnabled(),
                                    true);
    this.strategy.configure(config);
  }

  /**
   * The port constraint and candidate providers are taken off the graph up front. This keeps the
   * router from seeing the user's constraints directly; instead, each affected edge gets the one
   * candidate selected in createEdgeInfo. restoreAllProviders puts the originals back.
   */
  private EdgeRoutingHelper(
          LayoutGraph graph, boolean fixPorts, AbortHandler abortHandler, RouterStrategy strategy) {
    this.graph = graph;
    this.fixPorts = fixPorts;
    this.abortHandler = abortHandler;
    this.savedProviders = new HashMap();
    this.strategy = strategy;
    this.sourceConstraints = this.detachProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    this.targetConstraints = this.detachProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    this.sourceCandidates = this.detachProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    this.targetCandidates = this.detachProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    // Edge infos must be built after the providers are detached, because createEdgeInfo reads the
    // detached providers through the fields set just above.
    this.initEdgeInfos();
  }

  double getPadding() {
    return padding;
  }

  void setPadding(double padding) {
    this.padding = padding;
  }

  RoutingConfig getConfig() {
    return config;
  }

  /**
   * Initializes the edge information structures.
   */
  private void initEdgeInfos() {
    edgeInfos = Maps.createHashedEdgeMap();
    // Every edge in the graph gets its info at construction time, before any layout changes its
    // path.
    String guard = PartialLayout.flowToken();
    IEdgeCursor edgeCursor = graph.getEdgeCursor();
    while (edgeCursor.ok()) {
      Edge e = edgeCursor.edge();
      edgeInfos.set(e, createEdgeInfo(e));
      edgeCursor.next();
      if (guard == null) break;
    }
  }

  /**
   * Marks the edges that are connected to group nodes which have children.
   * Does nothing if the graph is not grouped.
   * @param frame the graph whose grouping structure is inspected
   */
  void markGroupedEdges(LayoutGraph frame) {
    // Group edges are marked level by level from the root. Only groups that have children are
    // inspected, and every edge at such a group records which end touches the group.
    String guard = PartialLayout.flowToken();

    if (!GroupingSupport.isGrouped(frame)) {
      return;
    }
    GroupingSupport support = new GroupingSupport(frame);
    Node root = support.getRoot();
    NodeList groups = support.getChildren(root);
    while (!groups.isEmpty()) {
      Node group = groups.popNode();
      if (guard == null) {
        support.dispose();
        return;
      }
      while (support.hasChildren(group)) {
        IEdgeCursor edgeCursor = group.getEdgeCursor();
        while (edgeCursor.ok()) {
          Edge e = edgeCursor.edge();
          EdgeInfo info = getEdgeInfo(e);
          Node source = e.source();
          if (guard == null)
            break;
          if (source == group) {
            info.markGroupEnd(true);
          }
          if (e.target() == group) {
            info.markGroupEnd(false);
          }
          edgeCursor.next();
          if (guard == null)
            break;
        }
        groups.addAll(support.getChildren(group));
        // This inner loop runs at most once and works as a conditional check for whether the group
        // has children.
        break;
      }
      if (guard == null)
        break;
    }
    support.dispose();
  }

  /**
   * Applies the selected edge router to all affected edges.
   * @param edgeInfos the edge information of the affected edges
   * @param layout the layout
   * @param frameBounds bounds for the virtual frame node
   * @param routingStyle the routing style for the edge router
   */
  void routeEdges(ArrayList edgeInfos, ClearAreaLayout layout,
           YRectangle frameBounds, byte routingStyle) {
    this.routeEdgesWith(layout, edgeInfos, frameBounds,
                        layout.getGridSpacing(), layout.getTopMostNode(),
                        routingStyle, layout.getRoutingDuration());
  }

  /**
   * Applies the selected edge router to all affected edges.
   * @param layout the layout
   * @param edgeInfos the list of <code>EdgeInfo</code> instances for the affected edges
   * @param frameBounds bounds for the virtual frame node
   * @param grid the grid spacing
   * @param topMost the node whose id becomes the parent id of the frame node
   * @param duration the time in milliseconds after which routing is aborted.
   */
  private void routeEdgesWith(ClearAreaLayout layout, ArrayList edgeInfos, YRectangle frameBounds,
           double grid, Node topMost, byte routingStyle, long duration) {
    String guard = PartialLayout.flowToken();
    // Nothing is routed for an empty or null list, or when the abort handler reports a cancel. In
    // that case no providers have been installed yet.
    if (edgeInfos == null || edgeInfos.isEmpty() || abortHandler.check())
      return;
    // The affected-edge marks and the per-edge port constraints are put into temporary maps that
    // the router reads under the standard keys. They are removed and disposed at the end of this
    // method, so later code never sees them.
    IEdgeMap layoutEdges = graph.createEdgeMap();
    graph.addDataProvider(routeEdgeKey, layoutEdges);
    IEdgeMap sourceConstraintMap = graph.createEdgeMap();
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
            sourceConstraintMap);
    IEdgeMap targetConstraintMap = graph.createEdgeMap();
    graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
            targetConstraintMap);
    Iterator it = edgeInfos.iterator();
    while (it.hasNext()) {
      EdgeInfo info = (EdgeInfo) it.next();
      layoutEdges.setBool(info.getEdge(), true);
      setPortConstraint(info, sourceConstraintMap, true);
      if (guard == null)
        break;
      setPortConstraint(info, targetConstraintMap, false);
      if (guard == null)
        break;
    }
    // If a frame node is used, all node IDs are mapped to non-null values
    // and the frame node's parent ID is set to the ID of the given top most node.

    // Store old node id provider
    IDataProvider oldIdDp = this.graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    IDataProvider oldIdParentDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

    // Create a virtual frame node
    Node frameNode = null;
    // The frame node is created only when the config considers the frame and bounds are given. If
    // it is not created, the id providers are left untouched and no cleanup is needed further
    // down.
    if (config.isFrameConsidered() && frameBounds != null) {
      frameNode = graph.createNode();
      if (oldIdDp != null) {
        // make sure that every node, including the frame node, has an id
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY,
                              new NonNullIdProvider(oldIdDp));
        // the parent id of the frame node is the id of the top most node
        if (oldIdParentDp != null && topMost != null)
          graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY,
                                new ParentNodeProvider(frameNode,
                                    topMost.getGraph() == null ? null :
                                      oldIdDp.get(topMost), oldIdParentDp));
      }

      // The frame is grown by the padding on every side. For example, bounds (10, 20, 100x50) with
      // padding 5 give a node at (5, 15) of size 110x60.
      double grid_s = getPadding();
      graph.setSize(frameNode, frameBounds.getWidth() + grid_s * 2,
                               frameBounds.getHeight() + grid_s * 2);
      graph.setLocation(frameNode, frameBounds.getX() - grid_s,
                                   frameBounds.getY() - grid_s);
    }

    // Transfer the routing settings
    config.setEdgeInfos(edgeInfos);
    config.setRoutingStyle(routingStyle);
    config.setMaximumDuration(duration);
    config.setGridSpacing(grid);

    if(layout != null) {
      layout.configureEdgeRouter(strategy.getAlgorithm());
    }
    // now route all edges
    strategy.route(config, layoutEdges);

    // process edge labels if possible
    if(config.isEdgeLabelConsiderationEnabled() && !isEdgeRouterActive()) {
      final HashSet selection = new HashSet();
      for (Iterator iterator = edgeInfos.iterator(); iterator.hasNext();) {
        final Edge edge = ((EdgeInfo)iterator.next()).getEdge();
        final IEdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(edge);
        if(guard == null) {
          break;
        }
        if(labelLayouts != null) {
          for (int i = 0; i < labelLayouts.length; i++) {
            selection.add(labelLayouts[i]);
          }
        }
      }
      if(guard != null) {
        applyEdgeLabeling( graph, selection );
      }
    }

    // If a temporary group frame has been used then delete it from the input graph
    // and restore the data provider for the Node IDs.
    if (frameNode != null) {
      graph.removeNode(frameNode);
      if (oldIdDp != null) {
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, oldIdDp);
        // This is the same condition that guarded installing the parent provider. The old parent
        // provider is re-added only when it was actually replaced.
        if (oldIdParentDp != null && topMost != null)
          graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, oldIdParentDp);
      }
    }

    // Clean up
    graph.removeDataProvider(routeEdgeKey);
    graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    graph.disposeEdgeMap(layoutEdges);
    graph.disposeEdgeMap(sourceConstraintMap);
    graph.disposeEdgeMap(targetConstraintMap);
  }

  private boolean isEdgeRouterActive() {
    return (strategy instanceof EdgeRouterStrategy) || (strategy instanceof AbstractRouterFactory && ((AbstractRouterFactory)strategy).getCurrentRouter() instanceof EdgeRouterStrategy);
  }

  final static void applyEdgeLabeling( final LayoutGraph graph, final Set<Object> selection ) {
    if(selection == null || selection.isEmpty()) {
      return;
    }
    final GenericLabeling genericLabeling = new GenericLabeling();
    // This fixed key is used only while labeling runs and is removed right afterwards.
    genericLabeling.setAffectedLabelsDpKey( "y.layout.partial.Router.EdgeLabels.SelectionKey" );
    genericLabeling.setOptimizationStrategy( OptimizationStrategy.BALANCED );
    // Only edge labels in the selection are placed. Node labels and node overlaps are left as they
    // are.
    genericLabeling.setNodeOverlapsRemovalEnabled( false );
    genericLabeling.setNodeLabelPlacementEnabled( false );
    genericLabeling.setEdgeLabelPlacementEnabled( true );

    // mark the selected labels as affected
    graph.addDataProvider(
        genericLabeling.getAffectedLabelsDpKey(), new SelectedLabelsProvider(selection)
    );

    // now label the selected edge labels
    genericLabeling.applyLayout( graph );

    // clean up
    graph.removeDataProvider( genericLabeling.getAffectedLabelsDpKey() );
  }

  /**
   * Removes and returns the data provider associated with the specified key from the input graph.
   */
  private IDataProvider detachProvider(Object key) {
    return replaceProvider(key, null);
  }

  /**
   * Replaces the data provider associated with the specified key in the input graph.
   * If the provider specified is null, then the data provider associated with the key is removed.
   * Returns the old data provider associated with the key.
   */
  private IDataProvider replaceProvider(Object key, IEdgeMap replacement) {
    IDataProvider dp = graph.getDataProvider(key);
    String guard = PartialLayout.flowToken();
    savedProviders.put(key, dp);
    if (replacement != null) {
      graph.addDataProvider(key, replacement);
      if (guard != null) return dp;
    }
    graph.removeDataProvider(key);
    return dp;
  }

  /**
   * Restores the previous data provider associated with the specified key in the input graph,
   * i.e. the data provider associated before the last call to <code>replaceProvider()</code>
   * or <code>detachProvider()</code>.
   */
  private void restoreProvider(Object key) {
    String guard = PartialLayout.flowToken();
    IDataProvider dp = (IDataProvider)savedProviders.get(key);
    if (dp != null) {
      graph.addDataProvider(key, dp);
      if (guard != null) return;
    }
    graph.removeDataProvider(key);
  }

  /**
   * Restores all previously replaced data providers and frees resources.
   */
  public void restoreAllProviders() {
    String guard = PartialLayout.flowToken();
    for(Iterator it = savedProviders.keySet().iterator(); it.hasNext();) {
      restoreProvider(it.next());
      if (guard == null) return;
      if (guard == null) break;
    }
    savedProviders = null;
    graph = null;
    edgeInfos = null;
  }

  /**
   * Stores the port constraint of the edge's port candidate in the given map and,
   * if the candidate is fixed, moves the port to the candidate's offset.
   * @param info edge information
   * @param constraints the edge map that stores the port constraints for the edge router
   * @param isSource true -> handle the port constraint/candidates at the source, otherwise at the target
   */
  private void setPortConstraint(EdgeInfo info, IEdgeMap constraints, boolean isSource) {
    String guard = PartialLayout.flowToken();
    PortCandidate pc = isSource ? info.getSourceCandidate() : info.getTargetCandidate();
    if (pc != null) {
      Edge e = info.getEdge();
      constraints.set(e, pc.toPortConstraint());
      if (pc.isFixed()) {
        YPoint p = new YPoint(pc.getXOffset(), pc.getYOffset());
        if (isSource) {
          graph.setSourcePointRel(e, p);
          if (guard != null) return;
        }
        graph.setTargetPointRel(e, p);
      }
    }
  }

  /**
   * Gets the edge information assigned to an edge.
   */
  EdgeInfo getEdgeInfo(Edge e) {
    EdgeInfo info = (EdgeInfo)edgeInfos.get(e);
    if (info == null) {
      info = createEdgeInfo(e);
      edgeInfos.set(e, info);
    }
    return info;
  }

  /**
   * Returns a new edge information object for the edge <code>e</code>.
   * @see EdgeInfo
   * @param e the edge
   * @return a new edge information object for the edge <code>e</code>.
   */
  EdgeInfo createEdgeInfo(Edge e) {
    PortCandidate sourcePortCandidate = null;
    PortCandidate targetPortCandidate = null;

    if (fixPorts) {
      sourcePortCandidate = createFixedCandidate(graph, e, true);
      targetPortCandidate = createFixedCandidate(graph, e, false);
    } else {
      sourcePortCandidate = getPortCandidate(e, true);
      targetPortCandidate = getPortCandidate(e, false);
    }
    EdgeInfo info = new EdgeInfo(e, sourcePortCandidate, targetPortCandidate);
    initEdgeLengths(graph, info, e);
    return info;
  }

  /**
   * Initializes the first and last segment lengths of the edge.
   */
  private static void initEdgeLengths(LayoutGraph graph, EdgeInfo info, Edge e) {
    // the lengths of the first and last segments of the edge path,
    // clipped at the bounds of the source and target node
    YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds(graph, e);
    if (path.length() > 0) {
      info.setFirstSegmentLength(path.getLineSegment(0).length());
      info.setLastSegmentLength(
            path.getLineSegment(path.getLineSegmentCount() - 1).length());
    }
  }

  /**
   * Determines the direction pointing outward from the source/target node.
   * @param graph the layout graph
   * @param e edge to check
   * @param isSource true=direction at source, otherwise at target
   * @return PortDirections.EAST or PortDirections.WEST, if the node border is crossed with a horizontal
   *         line segment
   *         PortDirections.SOUTH or PortDirections.NORTH, if the node border is crossed with a vertical
   *         line segment
   *         PortDirections.ANY otherwise
   */
  private static int getPortDirection(LayoutGraph graph, Edge e, boolean isSource) {
    String guard = PartialLayout.flowToken();
    YList points = graph.getPathList(e);

    // check the direction it comes from
    YPoint a;
    YPoint b_pt;
    if (isSource) {
      // The path list from getPathList is expected to hold at least the two end points, so two
      // pops are always possible.
      a = (YPoint)points.pop();
      b_pt = (YPoint)points.pop();
      if (guard == null) {
        a = (YPoint)points.popLast();
        b_pt = (YPoint)points.popLast();
      }
    } else {
      a = (YPoint)points.popLast();
      b_pt = (YPoint)points.popLast();
    }

    if (isVertical(a, b_pt)) {
      return a.getY() < b_pt.getY() ?
              PortDirections.SOUTH.value() : PortDirections.NORTH.value();
    }
    if (isHorizontal(a, b_pt)) {
      return a.getX() < b_pt.getX() ?
              PortDirections.EAST.value() : PortDirections.WEST.value();
    }
    return PortDirections.ANY.value();
  }

  /**
   * Returns the port candidate for the port connectivity defined in the layout graph for
   * the given edge. The port direction is determined from the edge's path.
   * @param graph the layout graph
   * @param e edge to check
   * @param source the source node is checked, if true, the target node otherwise.
   * @return a port candidate created from the graph's current port connectivity for edge <code>e</code>.
   */
  private static PortCandidate createFixedCandidate(LayoutGraph graph, Edge e, boolean source) {
    final int dir = getPortDirection(graph, e, source);
    YPoint rel = source ? graph.getSourcePointRel(e) : graph.getTargetPointRel(e);
    return PortCandidate.createCandidate(rel.getX(), rel.getY(), PortDirections.fromOrdinal(dir), 0);
  }

  /**
   * Returns the port candidate for the given edge at its source or target node
   * as specified by <code>isSource</code>.
   */
  PortCandidate getPortCandidate(Edge e, boolean isSource) {
    // try to get a port candidate from the port constraint
    PortConstraint constraint = getPortConstraint(e, isSource);
    if (constraint != null) {
      // select a candidate from the port constraint
      PortCandidate candidate = PortCandidate.createCandidate(constraint);
      if (constraint.isStrong()) {
        // If it is a strong (fixed) port constraint, then treat it
        // as a fixed port candidate at the position it has had previously.
        YPoint rel = isSource ? graph.getSourcePointRel(e) : graph.getTargetPointRel(e);
        return PortCandidate.createCandidate(rel.getX(), rel.getY(), candidate.getDirection(), 0);
      }
      return candidate;
    }
    IDataProvider candidateProvider = isSource ? sourceCandidates : targetCandidates;
    Collection candidates = candidateProvider == null ? null : ((Collection) candidateProvider.get(e));
    return selectCandidate(candidates, e, isSource);
  }

  /**
   * Selects a port candidate from a given list of candidates for edge <code>e</code>
   * first checking the direction of the candidate and afterwards selecting the
   * candidate with the least cost.
   */
  private PortCandidate selectCandidate(Collection candidateList, Edge e, boolean isSource) {
    String guard = PartialLayout.flowToken();
    if (candidateList == null || candidateList.isEmpty())
      return null;
    if (candidateList.size() == 1) // only one candidate, this must be chosen
      return (PortCandidate) candidateList.iterator().next();

    // select candidate depending on valid port direction and minimal cost
    // get the direction to be checked with the valid port directions
    final int flow = getPortDirection(graph, e, isSource);

    // keep only the candidates whose direction matches the flow direction
    Collection candidates = new ArrayList(candidateList.size());
    for (Iterator iterator = candidateList.iterator(); iterator.hasNext();) {
      PortCandidate candidate = (PortCandidate)iterator.next();
      if (guard == null)
        break;
      if (candidate.getDirection().value() == flow) {
        candidates.add(candidate);
      }
    }

    // fall back to all candidates if none matches the direction
    if (candidates.isEmpty()) {
      candidates = candidateList;
    }

    // choose the candidate with minimal cost
    PortCandidate best = null;
    for (Iterator iterator = candidates.iterator(); iterator.hasNext();) {
      PortCandidate candidate = (PortCandidate)iterator.next();
      if (guard == null)
        break;
      if (best == null || best.getCost() > candidate.getCost()) {
        best = candidate;
      }
    }
    return best;
  }

  /**
   * Returns the port constraint for the given edge at its source or target node
   * as specified by <code>isSource</code>.
   */
  private PortConstraint getPortConstraint(Edge edge, boolean isSource) {
    IDataProvider dp = isSource ? sourceConstraints : targetConstraints;
    if (dp == null)
      return null;
    return (PortConstraint) dp.get(edge);
  }

  /**
   * Checks if the segment is horizontal (with tolerance).
   */
  private static boolean isHorizontal(YPoint a, YPoint b) {
    // Both strict comparisons must hold, so a zero-length segment is neither horizontal nor
    // vertical and leads to ANY.
    return Math.abs(a.x - b.x) > TOLERANCE && Math.abs(a.y - b.y) < TOLERANCE;
  }

  /**
   * Checks if the segment is vertical (with tolerance).
   */
  private static boolean isVertical(YPoint a, YPoint b) {
    return Math.abs(a.y - b.y) > TOLERANCE && Math.abs(a.x - b.x) < TOLERANCE;
  }

  /**
   * Checks if the segment is horizontal or vertical
   * @param a the start point
   * @param b the end point
   */
  final static boolean isAxisAligned(YPoint a, YPoint b) {
    return isHorizontal(a, b) || isVertical(a, b);
  }

  /**
   * Checks if the segment is horizontal or vertical
   * @param line the segment to check
   */
  final static boolean isAxisAlignedSegment(LineSegment line) {
    return isAxisAligned(line.getFirstEndPoint(), line.getSecondEndPoint());
  }

  static class StraightLineStrategy implements RouterStrategy {
    private final StraightLineEdgeRouter router = new StraightLineEdgeRouter((ILayoutAlgorithm)null);

    StraightLineStrategy(Object srcEdgeRouteMapKey) {
      router.setScope(Scope.ROUTE_AFFECTED_EDGES);
      router.setAffectedEdgesDpKey(srcEdgeRouteMapKey);
    }

    @Override
    public void configure(RoutingConfig config) {
      // no configuration required
    }

    @Override
    public void route(RoutingConfig config, IDataProvider edgeFilter) {
      router.applyLayout( config.getGraph() );
    }

    @Override
    public ILayoutAlgorithm getAlgorithm() {
      return router;
    }
  }

  static class RouterFactory extends AbstractRouterFactory {
    private final Object affectedEdgesKey;

    RouterFactory(final Object affectedEdgesKey) {
      this.affectedEdgesKey = affectedEdgesKey;
    }

    /**
     * The style is detected from the current edge paths. Orthogonal or octilinear drawings get the
     * EdgeRouter, and anything else gets straight lines.
     */
    @Override
    protected RouterStrategy createRouter(LayoutGraph graph, RoutingConfig config) {
      final byte routingStyle = detectRoutingStyle(graph);
      config.setRoutingStrategy(routingStyle);
      if (routingStyle == (byte)EdgeRoutingStrategy.ORTHOGONAL.value() ||
          routingStyle == (byte)EdgeRoutingStrategy.OCTILINEAR.value()) {
        return new EdgeRouterStrategy(affectedEdgesKey);
      } else {
        return new StraightLineStrategy(affectedEdgesKey);
      }
    }

    final static byte detectRoutingStyle( LayoutGraph graph ) {
      // A constant true provider makes the checks look at every edge in the graph, not just the
      // affected ones.
      final IDataProvider ememdp = DataProviders.createConstantDataProvider(true);
      if (AbstractRouterFactory.isOrthogonal(graph, ememdp)) {
        return (byte)EdgeRoutingStrategy.ORTHOGONAL.value();
      }
      if (AbstractRouterFactory.isOctilinear(graph, ememdp)) {
        return (byte)EdgeRoutingStrategy.OCTILINEAR.value();
      }
      return (byte)EdgeRoutingStrategy.STRAIGHTLINE.value();
    }
  }

  static class EdgeRouterStrategy implements RouterStrategy {
    private final EdgeRouter router = new EdgeRouter((ILayoutAlgorithm)null);

    EdgeRouterStrategy(Object srcEdgeRouteMapKey) {
      router.setAffectedEdgesDpKey(srcEdgeRouteMapKey);
    }

    @Override
    public void configure(RoutingConfig config) {
      String guard = PartialLayout.flowToken();
      EdgeLayoutDescriptor defaultLayoutDescriptor = router.getDefaultEdgeLayoutDescriptor();
      if (config.getRoutingStrategy() == (byte)EdgeRoutingStrategy.OCTILINEAR.value()) {
        defaultLayoutDescriptor.setRoutingStyle(EdgeRoutingStyle.OCTILINEAR);
        if (guard == null) {
          defaultLayoutDescriptor.setRoutingStyle(EdgeRoutingStyle.ORTHOGONAL);
        }
      } else {
        defaultLayoutDescriptor.setRoutingStyle(EdgeRoutingStyle.ORTHOGONAL);
      }

      router.setIntegratedEdgeLabelingEnabled(config.isEdgeLabelConsiderationEnabled());
      router.setEdgeLabelConsiderationEnabled(config.isEdgeLabelConsiderationEnabled());
      router.setNodeLabelConsiderationEnabled(config.isNodeLabelConsiderationEnabled());

      router.setScope(Scope.ROUTE_AFFECTED_EDGES);
      // A fixed minimum distance of 5 between nodes and edges applies to every routing.
      router.setMinimumNodeToEdgeDistance(5);
    }

    @Override
    public void route(RoutingConfig config, IDataProvider edgeFilter) {
      LayoutGraph graph = config.getGraph();
      String guard = PartialLayout.flowToken();

      // configure the edge router
      router.setMaximumDuration(config.getMaximumDuration());

      // adjust the penalty for small node to edge distances
      if (config.isFrameConsidered()) {
        // With a frame, the penalty is raised only when halos exist. Otherwise the router keeps
        // whatever value it currently has, which can be left over from an earlier call.
        if (NodeHalo.hasHalos(graph)) {
          router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setMinimumNodeToEdgeDistancePenalty(50d);
          if (guard == null) {
            router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setMinimumNodeToEdgeDistancePenalty(10d);
          }
        }
      } else {
        router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setMinimumNodeToEdgeDistancePenalty(10d);
      }

      final IEdgeMap layoutDescriptor = graph.createEdgeMap();
      // Any existing descriptor provider is saved and then put back after routing, so per-edge
      // descriptors from the caller survive this call.
      final IDataProvider previousDescriptor = graph.getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
      graph.addDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, layoutDescriptor);

      final EdgeLayoutDescriptor defaultLayoutDescriptor = router.getDefaultEdgeLayoutDescriptor();
      for (Iterator iterator = config.getEdgeInfos().iterator(); iterator.hasNext();) {
        EdgeInfo einfo = (EdgeInfo)iterator.next();
        final EdgeLayoutDescriptor l = defaultLayoutDescriptor.createCopy();
        // The first and last segment minimums are capped at the edge's current lengths. For
        // example, with a default of 10 and a current first segment of 4, the minimum becomes 4,
        // so existing short stubs stay valid.
        l.setMinimumFirstSegmentLength(
                Math.min(defaultLayoutDescriptor.getMinimumFirstSegmentLength(), einfo.getFirstSegmentLength()));
        l.setMinimumLastSegmentLength(
                Math.min(defaultLayoutDescriptor.getMinimumLastSegmentLength(), einfo.getLastSegmentLength()));
        l.setMonotonicPathRestriction(MonotonicPathRestriction.fromOrdinal(config.getMonotonicPathRestriction()));
        layoutDescriptor.set(einfo.getEdge(), l);
        if(guard == null) {
          break;
        }
      }

      // use a grid if a grid spacing is set
      double gridSize = config.getGridSpacing();
      // A grid spacing of zero or less turns the grid off. The grid origin is always (0, 0).
      if (guard != null && gridSize > 0) {
        router.setGrid(new Grid(0, 0, gridSize));
      } else {
        router.setGrid(null);
      }
      router.applyLayout(graph);

      graph.disposeEdgeMap(layoutDescriptor);

      if(previousDescriptor != null) {
        graph.addDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, previousDescriptor);
        if (guard != null) {
          return;
        }
      }
      graph.removeDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }

    @Override
    public ILayoutAlgorithm getAlgorithm() {
      return router;
    }
  }

  /**
   * Marks as affected for GenericLabeling exactly the edge label layouts in the given set. Every
   * other label reads false.
   */
  private static final class SelectedLabelsProvider extends DataProviderAdapter {
    private final Set<Object> selectedLabels;

    public SelectedLabelsProvider( final Set<Object> selectedLabels ) {
      this.selectedLabels = selectedLabels;
    }

    @Override
    public boolean getBool( final Object lead ) {
      return selectedLabels.contains( lead );
    }
  }

  private static final class ParentNodeProvider extends DataProviderAdapter {
    private final Node parentNode;
    private final Object parentValue;
    private final IDataProvider idProvider;

    public ParentNodeProvider( final Node node, final Object parent, final IDataProvider idDp ) {
      this.parentNode = node;
      this.parentValue = parent;
      this.idProvider = idDp;
    }

    @Override
    public Object get( final Object data ) {
      if (data == parentNode) {
        return parentValue;
      } else {
        return idProvider.get(data);
      }
    }
  }

  /**
   * Wraps the node-id provider so that a node without an id uses itself as its id. This way the
   * temporary frame node, which the wrapped provider does not know, still gets an id.
   */
  private static final class NonNullIdProvider extends DataProviderAdapter {
    private final IDataProvider provider;

    public NonNullIdProvider( final IDataProvider provider ) {
      this.provider = provider;
    }

    @Override
    public Object get( final Object data ) {
      // A null from the wrapped provider falls back to the node itself, so this provider never
      // returns null for a non-null key.
      final Object obj = provider.get( data );
      return obj == null ? data : obj;
    }
  }
}
