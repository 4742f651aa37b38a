package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Tuple;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Base class that enlarges a given edge scope for rerouting. It detects conflicts of the current edge paths, e.g.
 * crossings of nodes, node labels and edge labels, edges running too close to each other, self crossings as well as
 * non-orthogonal or off-grid segments, and selects whole edges or single segments to be routed.
 */
@Internal
@Deprecated
public abstract class AutoScopeSupport {

  @Deprecated
  @Internal
  protected static final double AUTO_SCOPE_EPS = 0.51;

  private static final double d = 0.01;

  private static final Object f = "AUTO_SCOPE_INFO_DPKEY";

  private static final int m = 30;

  /**
   * The default routing style.
   */
  static final int c_2 = 0;
  /**
   * The simple routing style.
   */
  static final int l = 1;
  /**
   * The routing style for which edges are selected as a whole.
   */
  static final int h = 2;

  /**
   * Indicates whether node labels may be overlapped by edges. If not, node labels are obstacles.
   */
  protected boolean nodeLabelOverlapsAllowed;
  /**
   * Indicates whether edge labels may be overlapped. If not, edge labels are obstacles.
   */
  protected boolean edgeLabelOverlapsAllowed;

  /**
   * Indicates whether end segments that are not axis-parallel get corrected.
   */
  protected boolean applySimpleRouteCorrection;

  /**
   * Indicates whether integrated edge labeling is enabled, i.e. whether labels in conflict are marked to be placed
   * during routing.
   */
  protected boolean integratedEdgeLabelingEnabled;

  /**
   * The epsilon used for grid tests and label intersection tests.
   */
  protected double routerEps = 1e-6;

  /**
   * Indicates whether the checks depending on the {@link #getRoutingStyle(Edge) routing style} of an edge are skipped.
   */
  protected boolean routingStyleDeviationAllowed;

  /**
   * The origin of the used grid.
   */
  protected YPoint gridOrigin;

  /**
   * The spacing between the grid lines. The grid is only regarded if this value is positive.
   */
  protected double gridSpacing;

  /**
   * Indicates whether there are labels that are marked for integrated edge labeling.
   * 
   * @see #selectEdges(LayoutGraph, ILayoutAlgorithm, IDataProvider)
   */
  protected boolean hasLabelsToPlace;

  private _h[][] q;
  private IEdgeMap g;
  private h o;
  private IDataAcceptor p;
  private IDataProvider j;
  /** A group provider for source edge endpoints */
  private IDataProvider k;
  /** A group provider for target edge endpoints */
  private IDataProvider t;
  /** A group provider for source edge endpoint constraints */
  private IDataProvider b;
  /** A group provider for target edge endpoint constraints */
  private IDataProvider n;
  private static final double s = 2.356194490192345;
  private static final double r = 1.5707963267948966;
  private static final double i = 3.141592653589793;
  private static final double e = 6.283185307179586;

  /**
   * Returns the {@link AutoScopeInfo} instance associated to the given edge.
   *
   *  @param edge
   *            the edge on which we are processing
   *  @return the AutoScopeInfo instance or <code>null</code> if there is no info map
   */
  protected AutoScopeInfo getAutoScopeInfo(Edge edge) {
    if (g != null) {
      return (AutoScopeInfo) g.get(edge);
    }

    return null;
  }

  /**
   * Returns the routing style for the given edge.
   * <p>
   * Subclasses may override this method to specify the routing style of the edge. The default implementation returns
   * the value of {@link #c_2}.
   * </p>
   * @param edge the edge to determine the routing style for
   * @return either {@link #c_2}, {@link #l} or {@link #h}
   */
  protected int getRoutingStyle(Edge edge) {
    return c_2;
  }

  /**
   * The major worker method of this class that finds conflicts and creates {@link AutoScopeInfo} instances for each edge.
   *  
   *  @param graph
   *            the graph to operate on
   *  @param algorithm
   *            the associated layout algorithm
   *  @param edgeScope
   *            the preselected edge scope
   *  @return the enlarged edge scope or <code>null</code> if initialization failed
   */
  public IDataProvider selectEdges(LayoutGraph graph, ILayoutAlgorithm algorithm, IDataProvider edgeScope) {
    boolean debug = Scope.b() == null;
    if (!init(graph, algorithm, edgeScope)) {
      return null;
    }

    q = new _h[graph.edgeCount()][];
    o = new h(graph, this);
    g = graph.createEdgeMap();

    IDataProvider cacheProvider = graph.getDataProvider(f);
    if (cacheProvider instanceof IDataAcceptor) {
      j = cacheProvider;
      p = (IDataAcceptor) cacheProvider;
    }

    YList collector = new YList();
    boolean hasSegmentObstacles = false;
    boolean hasObstacles = false;
    c tempMap = new c(graph);
    for (IEdgeCursor iec = graph.getEdgeCursor(); iec.ok(); ) {
      Edge edge = iec.edge();
      int eIndex = edge.index();
      if (debug) {
        break;
      }
      if (getAutoScopeInfo(edge) == null) {
        g.set(edge, createAutoScopeInfo(edgeScope, edge));
      }
      AutoScopeInfo asInfo = getAutoScopeInfo(edge);

      b(graph, edge);

      if (!edgeLabelOverlapsAllowed) {
        IEdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(edge);
        if (labelLayouts.length > 0) {
          IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
          INodeLayout sl = graph.getNodeLayout(edge.source());
          INodeLayout tl = graph.getNodeLayout(edge.target());
          ArrayList altPlacement = new ArrayList(labelLayouts.length);
          for (int i = 0; i < labelLayouts.length; ++i) {
            YDimension labelSize = labelLayouts[i].getOrientedBox().getSize();
            YOrientedRectangle placement = labelLayouts[i].getLabelModel().getLabelPlacement(
                labelSize, edgeLayout, sl, tl, labelLayouts[i].getModelParameter());

            // the label boxes are obstacles, too
            _c li = new _c(edge, labelLayouts[i],
                placement.getBoundingBox(), placement, i);

            collector.add(li);
            altPlacement.add(li);
          }
          hasObstacles = true;
          asInfo.b(altPlacement);
          for (int i = 0; i < altPlacement.size(); ++i) {
            _c labelObject = (_c) altPlacement.get(i);
            // Each label is tied to the nearest segment of its edge, so a label conflict can later
            // be settled by rerouting that segment alone.
            int nearestSegIndex = b(labelObject.uc(), q[eIndex]);
            asInfo.b(i, nearestSegIndex);
            if (debug) break;
          }
        }
      }

      // Routing style and grid checks run only for edges in the given scope; other edges only act
      // as obstacles.
      if (asInfo.isAffectedInOriginalScope()) {
        // checks of the routing style and of the grid
        b(graph, edge, tempMap);
        b(edge, graph, tempMap);
      }

      // Segments of a whole-selected edge are left out of the obstacle list because the whole path
      // is rerouted anyway.
      if (!asInfo.isWholeEdgeSelectedForRouting()) {
        for (int i = 0; i < q[eIndex].length; ++i) {
          collector.add(q[eIndex][i]);
          if (debug) break;
        }
        hasSegmentObstacles = true;
      }

      iec.next();
    }

    // gather node groups, halos and labels
    k = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    t = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);

    b = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    n = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);

    IDataProvider groupingProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    IDataProvider haloProvider = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);

    // node boxes with their halos and node labels are obstacles as well
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      boolean isGroup = groupingProvider != null && groupingProvider.getBool(node);
      // The outer box is enlarged by the node-to-edge distance minus AUTO_SCOPE_EPS; for a
      // distance of 10 each side grows by 9.49, and for distances up to 0.51 it does not grow at
      // all.
      YRectangle eps0HaloBox = b(graph, node, haloProvider,
          getMinimumNodeToEdgeDistance() > AUTO_SCOPE_EPS
              ? (getMinimumNodeToEdgeDistance() - AUTO_SCOPE_EPS)
              : 0);
      // The inner box covers only the node and its halo and is used for crossing tests, while the
      // outer one is used for distance tests.
      YRectangle innerHaloBox = b(graph, node, haloProvider, 0);
      collector.add(new _d(node, eps0HaloBox, innerHaloBox, isGroup));
      hasObstacles = true;

      if (!nodeLabelOverlapsAllowed) {
        INodeLayout nodeLayout = graph.getNodeLayout(node);
        for (INodeLabelLayout nodeLabelLayout : graph.getNodeLabelLayout(node)) {
          YOrientedRectangle aobb = nodeLabelLayout.getLabelModel().getLabelPlacement(
              nodeLabelLayout.getOrientedBox().getSize(), nodeLayout, nodeLabelLayout.getModelParameter());
          collector.add(new _f(aobb));
          hasObstacles = true;
        }
      }
      if (debug) {
        break;
      }
    }

    // run list based intersection check algorithm if there are any edge segments
    _g iih = new _g(this);
    // The sweep runs only when there is at least one segment and one other obstacle, because
    // without segments no conflict could be found.
    if (hasObstacles && hasSegmentObstacles) {
      IntersectionAlgorithm.intersect(collector, iih);
    }

    if (!iih.m().isEmpty()) {
      // go through the labels with detected conflicts
      for (Iterator it = iih.m().iterator(); it.hasNext(); ) {
        _c label = (_c) it.next();
        ArrayList conflictObjects = label.xc();
        if (debug) {
          break;
        }
        if (conflictObjects != null) {
          Edge le = label.wc();
          AutoScopeInfo asi = getAutoScopeInfo(le);
          int idx = asi.getLabelSegmentIndex(label.zc());
          // If the label's segment is rerouted anyway, the label moves with it and needs no
          // separate handling.
          if (e(q[le.index()][idx])) {
            // the segment of the label is rerouted anyway
            continue;
          }

          for (Object conflictObject1 : conflictObjects) {
            IPlaneObject conflictObject = (IPlaneObject) conflictObject1;
            if (b(label, conflictObject)) {
              // check integrated labeling
              if (integratedEdgeLabelingEnabled) {
                // With integrated labeling a conflicting label is marked for placement, and the
                // segment it conflicts with is not selected.
                asi.c(label.zc(), true);
                hasLabelsToPlace = true;
                if (!debug) {
                  break;
                }
              }

              // otherwise reroute the conflicting segment
              if (conflictObject instanceof _h) {
                d((_h) conflictObject);
              }
              break;
            }
          }
          // clean up crossings
          label.yc();
        }
      }
    }

    // execute the tweaks that may make an edge scope eligible for routing
    tempMap.b(graph, this);

    // extend the selected segments of locally routed edges
    d(graph);

    // apply edge grouping
    handleEdgeGroups(graph);

    // apply bus handling
    handleBuses(graph);
    
    // route complete edge if requested
    c(graph);

    for (IEdgeCursor iec = graph.getEdgeCursor(); iec.ok(); iec.next()) {
      // The label flags are final only after all segment selection passes above, so this step has
      // to run last.
      f(iec.edge());
      if (debug) {
        break;
      }
    }

    // the enlarged scope contains the selected edges of the given scope
    IEdgeMap edgeScope2 = Maps.createHashedEdgeMap();
    for (IEdgeCursor iec = graph.getEdgeCursor(); iec.ok(); iec.next()) {
      Edge edge = iec.edge();
      if (debug) {
        return edgeScope2;
      }
      // Edges outside the given scope never enter the result, even if they were selected as
      // conflict partners.
      if (edgeScope.getBool(edge)) {
        AutoScopeInfo asi = getAutoScopeInfo(edge);
        if (asi.isWholeEdgeSelectedForRouting() || asi.getSegmentsToRoute() != null) {
          edgeScope2.setBool(edge, true);
        }
      }
    }

    // The route data cache is written last so that it reflects the final selection.
    b(graph);
    return edgeScope2;
  }

  private boolean b() {
    return integratedEdgeLabelingEnabled || !edgeLabelOverlapsAllowed;
  }

  /**
   * Initializes any internal state.
   * 
   * @param graph
   *            the graph to operate on
   * @param algorithm
   *            the associated layout algorithm
   * @param edgeScope
   *            the preselected edge scope
   * @return whether the edge selection is to be performed
   */
  protected abstract boolean init(LayoutGraph graph, ILayoutAlgorithm algorithm, IDataProvider edgeScope);

  /**
   * The minimum distance between nodes and edges.
   * 
   * @return clearance value to maintain
   */
  protected abstract double getMinimumNodeToEdgeDistance();

  /**
   * Handles the edges that belong to buses.
   * 
   * @param graph
   *            the graph to operate on
   */
  protected abstract void handleBuses(LayoutGraph graph);

  /**
   * Checks if the two edges are routed as part of a shared bus structure or not.
   * 
   * @param e1
   *            the first edge
   * @param e2
   *            the second edge
   * @return <code>true</code> iff both edges are routed as part of a shared bus structure
   */
  protected abstract boolean onSameBus(Edge e1, Edge e2);

  /**
   * Creates a new {@link AutoScopeInfo} instance for the given edge.
   * 
   * @param edgeScope
   *            the initial edge scope
   * @param edge
   *            the edge to create the AutoScopeInfo for
   * @return the created AutoScopeInfo
   */
  protected abstract AutoScopeInfo createAutoScopeInfo(IDataProvider edgeScope, Edge edge);

  /**
   * Releases all internal resources.
   * 
   * @param graph
   *            the graph to operate on
   */
  public void cleanUp(LayoutGraph graph) {
    if (g != null) {
      graph.disposeEdgeMap(g);
      g = null;
    }
    q = null;
    o = null;
    hasLabelsToPlace = false;
  }

  private void c(LayoutGraph graph) {
    boolean debug = Scope.b() == null;
    for (IEdgeCursor iec = graph.getEdgeCursor(); iec.ok(); iec.next()) {
      Edge e = iec.edge();

      int routingStyle = getRoutingStyle(e);

      // a partly selected edge is routed completely
      if (routingStyle == h) {
        AutoScopeInfo info = getAutoScopeInfo(e);

        // With this routing style any partial selection is widened to the whole edge.
        if (info.isWholeEdgeSelectedForRouting() || info.getSegmentsToRoute() != null) {
          info.setWholeEdgeSelectedForRouting(true);
        }
      }
      if (debug) {
        break;
      }
    }
  }

  /**
   * This methods checks edge groups for the need to be re-routed and marks whole edges if needed.
   * <p>
   * By default, edge grouping uses the port constraint group data providers of the graph.
   * </p>
   * 
   * @param graph the graph to work on
   */
  protected void handleEdgeGroups(LayoutGraph graph) {
    IDataProvider dp = b(
        graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY),
        graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY));
    boolean debug = Scope.b() == null;
    IDataProvider dp2 = b(
        graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY),
        graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY));
    // check and identify edge groups
    if (dp != null || dp2 != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        List[] edgeGroups = b(nc.node(), dp, dp2);
        for (int i = 0; i < edgeGroups.length; i++) {
          List neededGroup = new ArrayList();
          for (Iterator it = edgeGroups[i].iterator(); it.hasNext(); ) {
            _i endPoint = (_i) it.next();
            AutoScopeInfo aif = getAutoScopeInfo(endPoint.b);
            // A grouped edge that is already selected is widened to the whole edge, because a
            // partial reroute could separate it from its group.
            if (aif.isWholeEdgeSelectedForRouting() || aif.getSegmentsToRoute() != null) {
              aif.setWholeEdgeSelectedForRouting(true);
            } else {
              neededGroup.add(endPoint);
            }
          }
          // Components can only be compared when at least two unselected group members remain.
          if (neededGroup.size() > 1) {
            b(graph, neededGroup);
          }
        }
        if (debug) {
          return;
        }
      }
    }
  }

  private void b(LayoutGraph graph, List<Object> group) {
    // the grouped end segments
    YList segments = new YList();

    // the graph and node map structure to analyze
    Graph ug = new Graph();
    INodeMap ngMap = ug.createNodeMap();

    boolean debug = Scope.b() == null;
    for (Iterator it = group.iterator(); it.hasNext(); ) {
      _i endPoint = (_i) it.next();
      YPointPath path = graph.getPath(endPoint.b);
      if (debug) {
        break;
      }

      LineSegment edgeLineSegment;
      // the segment at the grouped end of the edge
      if (endPoint.c) {
        edgeLineSegment = path.getLineSegment(0);
      } else {
        edgeLineSegment = path.getLineSegment(path.getLineSegmentCount() - 1);
      }

      AutoScopeInfo info = getAutoScopeInfo(endPoint.b);
      if (info.isAffectedInOriginalScope()) {
        // A skewed end segment cannot join the bundle, so its edge is rerouted completely instead
        // of being added to the group graph.
        if (!c(edgeLineSegment) && !b(edgeLineSegment)) {
          // not axis-parallel, route the whole edge
          info.setWholeEdgeSelectedForRouting(true);
          continue;
        }
      }

      Node directNode = ug.createNode();
      ngMap.set(directNode, endPoint);
      segments.add(new _h(endPoint.b, edgeLineSegment, directNode));
    }

    IntersectionAlgorithm.intersect(segments, new _b(ug));

    NodeList[] compNodes = GraphConnectivity.connectedComponents(ug);

    // All grouped end segments that overlap with the same orientation form one component; only
    // components other than the largest are rerouted.
    if (compNodes.length <= 1) {
      // all segments are connected
      return;
    } else {
      // keep the largest component
      int biggestComp = 0;
      for (int i = 1; i < compNodes.length; i++) {
        if (compNodes[i].size() > compNodes[biggestComp].size()) {
          biggestComp = i;
        }
        if (debug) {
          break;
        }
      }
      // route the affected edges of all other components
      for (int i = 0; i < compNodes.length; ++i) {
        if (i != biggestComp) {
          for (INodeCursor cnc = compNodes[i].nodes(); cnc.ok(); cnc.next()) {
            AutoScopeInfo info = getAutoScopeInfo(((_i) ngMap.get(cnc.node())).b);
            if (info.isAffectedInOriginalScope()) {
              info.setWholeEdgeSelectedForRouting(true);
            }
            if (debug) {
              break;
            }
          }
        }
        if (debug) {
          break;
        }
      }
    }
  }

  private static List[] b(Node node, IDataProvider dp, IDataProvider dp2) {
    ArrayList groupList = new ArrayList();
    boolean debug = Scope.b() == null;
    // edges with the same key at this node form a group
    HashMap map = new HashMap();
    // out edges are grouped by the source keys
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      Edge currentEdge = ec.edge();
      if (debug) {
        break;
      }
      // Out edges use the source key and in edges the target key, but both share one map, so a
      // source key equal to a target key puts both edges into the same group.
      Object group = dp == null ? null : dp.get(currentEdge);
      if (group != null) {
        if (!map.containsKey(group)) {
          map.put(group, new ArrayList());
        }
        List groupedList = (List) map.get(group);
        groupedList.add(new _i(currentEdge, true));
        // A group is added to the result once, when it gets its second member, so single edges
        // never form a group.
        if (groupedList.size() == 2) {
          groupList.add(groupedList);
        }
      }
    }
    // in edges are grouped by the target keys
    for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      Edge currentEdge = ec.edge();
      Object group = dp2 == null ? null : dp2.get(currentEdge);
      if (group != null) {
        if (!map.containsKey(group)) {
          map.put(group, new ArrayList());
        }
        List groupedList = (List) map.get(group);
        groupedList.add(new _i(currentEdge, false));
        if (groupedList.size() == 2) {
          groupList.add(groupedList);
        }
      }
    }
    return (List[]) groupList.toArray(new List[groupList.size()]);
  }

  private static IDataProvider b(final IDataProvider first, final IDataProvider second) {
    if (first == null) {
      return second;
    } else if (second == null) {
      return first;
    }
    // The combined provider returns the value of the first provider and falls back to the second
    // only when the first yields null.
    return new _e(first, second);
  }

  private static YRectangle b(LayoutGraph graph, Node node, IDataProvider haloProvider, double epsilon) {
    INodeLayout nodeLayout = graph.getNodeLayout(node);
    NodeHalo nh = haloProvider == null || haloProvider.get(node) == null
        ? NodeHalo.ZERO_HALO
        : (NodeHalo) haloProvider.get(node);

    // create a rectangle around the node with the specified halo
    return new YRectangle(
        nodeLayout.getX() - nh.left - epsilon, nodeLayout.getY() - nh.top - epsilon,
        nodeLayout.getWidth() + nh.left + nh.right + 2 * epsilon,
        nodeLayout.getHeight() + nh.top + nh.bottom + 2 * epsilon);
  }

  private void b(Edge edge, LayoutGraph graph, c tempMap) {
    boolean debug = Scope.b() == null;
    // The grid is only checked when gridSpacing is positive.
    if (gridSpacing <= 0) {
      return;
    }
    AutoScopeInfo asi = getAutoScopeInfo(edge);
    boolean localRouting = asi.localRouting();
    YPointPath edgePath = graph.getPath(edge);

    _h[] edgeSegments = d(edge);
    for (int i = 0; i < edgeSegments.length; i++) {
      _h seg = edgeSegments[i];
      LineSegment edgeLineSegment = seg.ki;
      // skip the ones to be tweaked anyway
      boolean tweaked = (i == 0 && tempMap.b(
          edge, graph, edgePath, true))
          || (i == edgeSegments.length - 1 && tempMap.b(
          edge, graph, edgePath, false));

      // test if the edge segment is off-grid
      if (!tweaked
          && ((edgeLineSegment.isHorizontal() && !b(edgeLineSegment.getFirstEndPoint()))
          || (edgeLineSegment.isVertical() && !c(edgeLineSegment.getFirstEndPoint())))) {
        d(seg);
        if (!localRouting) {
          break;
        }
      }
      if (debug) {
        break;
      }
    }
  }

  private boolean c(YPoint pt) {
    // The fraction of grid cells is tested; with origin 0, spacing 10 and x 30.0000001 the
    // fraction is about 1e-8, below routerEps, so the point counts as on the grid.
    double xDelta = Math.abs(pt.getX() - gridOrigin.getX()) / gridSpacing;
    double x = Math.abs(xDelta - Math.floor(xDelta));
    return x < routerEps;
  }

  private boolean b(YPoint pt) {
    double yDelta = Math.abs(pt.getY() - gridOrigin.getY()) / gridSpacing;
    double y = Math.abs(yDelta - Math.floor(yDelta));
    return y < routerEps;
  }

  private void f(Edge edge) {
    AutoScopeInfo asi = getAutoScopeInfo(edge);
    _h[] routeSegments = d(edge);
    boolean debug = Scope.b() == null;

    ArrayList labelObjects = asi.b();
    if (labelObjects != null && !labelObjects.isEmpty()) {
      for (int i = 0; i < labelObjects.size(); ++i) {
        // A label whose segment is rerouted is flagged so that it is placed again; the label list
        // is released afterwards.
        boolean intersects = e(routeSegments[asi.getLabelSegmentIndex(i)]);
        asi.b(i, intersects);
        if (debug) {
          return;
        }
        if (intersects) {
          asi.c(i, true);
        }
      }
    }
    asi.b((ArrayList) null);
  }

  private void b(LayoutGraph graph, Edge edge) {
    int edgeIndex = edge.index();
    boolean debug = Scope.b() == null;
    YPointPath edgePath = graph.getPath(edge);

    AutoScopeInfo asi = getAutoScopeInfo(edge);

    boolean isAffectedInOriginalScope = asi.isAffectedInOriginalScope();

    int segCount = edgePath.getLineSegmentCount();

    q[edgeIndex] = new _h[segCount];

    int index = 0;
    // The segment bounding boxes are enlarged by the edge's minimum edge-to-edge distance so that
    // the sweep also reports segments that are only close.
    double edgeEpsilon = asi.getMinimumEdgeToEdgeDistance();

    for (ILineSegmentCursor elsc = edgePath.lineSegments(); elsc.ok(); ) {
      LineSegment es = elsc.lineSegment();
      q[edgeIndex][index] = new _h(
          edge,
          es,
          isAffectedInOriginalScope,
          index++, edgeEpsilon);
      if (debug) {
        break;
      }
      elsc.next();
    }
  }

  private void b(LayoutGraph graph) {
    boolean debug = Scope.b() == null;
    if (p == null) {
      return;
    }
    for (IEdgeCursor iec = graph.getEdgeCursor(); iec.ok(); iec.next()) {
      Edge edge = iec.edge();
      AutoScopeInfo asi = getAutoScopeInfo(edge);
      if (asi.isWholeEdgeSelectedForRouting() || asi.getSegmentsToRoute() != null) {
        Object[] routeData = e(edge);
        if (routeData != null) {
          // segment scopes to indicate in the routed edge
          ArrayList segs = asi.getSegmentsToRoute();
          if (segs != null && !segs.isEmpty() && !debug) {
            // determine the range of segment scopes
            int pointCount = graph.getPath(edge).length() - 2; // take only inner bends into account
            Number scopeStart = null;
            Number scopeEnd =  null;
            for (Iterator it = segs.iterator(); it.hasNext(); ) {
              Number index = (Integer) it.next();
              if (scopeStart == null || index.intValue() < scopeStart.intValue()) {
                scopeStart = index;
              }
              if (scopeEnd == null || index.intValue() > scopeEnd.intValue()) {
                scopeEnd = index;
              }
            }
            // The tuple holds the first selected segment index and the number of segments after
            // the last selected one, counted against pointCount.
            routeData[1] = Tuple.create(scopeStart, Integer.valueOf(pointCount - scopeEnd.intValue()));
          } else {
            // empty scope
            routeData[1] = Tuple.create(Integer.valueOf(0), Integer.valueOf(0));
          }
        }
      }
      if (debug) {
        break;
      }
    }
  }

  private Object[] e(Edge edge) {
    boolean debug = Scope.b() == null;
    if (p == null) {
      return null;
    } else {
      // An existing container from the cache provider is reused, so flags written by g(Edge) and
      // the scope written by b(LayoutGraph) end up in the same array.
      if (j.get(edge) != null && !debug) {
        return (Object[]) j.get(edge);
      } else {
        // Slot 0 holds the flag that an end segment was changed and slot 1 holds the segment scope
        // tuple.
        Object[] routeDataContainer = new Object[2];
        p.set(edge, routeDataContainer);
        return routeDataContainer;
      }
    }
  }

  private boolean b(_c edgeLabelBox, IPlaneObject obstacle) {
    boolean debug = Scope.b() == null;
    if (obstacle instanceof _c) {
      // both are edge labels
      _c otherEdgeLabelBox = (_c) obstacle;
      Edge component = otherEdgeLabelBox.wc();
      if (component != edgeLabelBox.wc()) {
        // no conflict if the segment of the other label is rerouted anyway
        AutoScopeInfo asi = getAutoScopeInfo(component);
        int segId = asi.getLabelSegmentIndex(otherEdgeLabelBox.zc());
        _h itSeg = d(component)[segId];

        if (e(itSeg)) {
          return false;
        }
      }
      return b(b(edgeLabelBox), otherEdgeLabelBox.uc());
    } else if (obstacle instanceof _h) {
      _h otherObstacleSegment = (_h) obstacle;
      // A label never conflicts with its own edge's segments.
      if (otherObstacleSegment.fd() == edgeLabelBox.wc()) {
        return false;
      } else if (!e(otherObstacleSegment)) {
        if (!b(otherObstacleSegment.fd(), edgeLabelBox.wc())) {
          // A segment of another edge that is not rerouted only conflicts when it clearly enters
          // the label, because the tolerance is negative AUTO_SCOPE_EPS; edges of the same group
          // or bus are ignored.
          return YOrientedRectangle.intersects(edgeLabelBox.uc(), otherObstacleSegment.jd(), -AUTO_SCOPE_EPS);
        }
        return false;
      } else if (!debug) {
        // the segment is rerouted anyway
        return YOrientedRectangle.intersects(b(edgeLabelBox), obstacle.getBoundingBox(),
            0d);
      }
    } else if (obstacle instanceof _d && ((_d) obstacle).ai) {
      if (b(edgeLabelBox, (_d) obstacle)) {
        return false;
      }
    }
    return YOrientedRectangle.intersects(b(edgeLabelBox), obstacle.getBoundingBox(),
        0d);
  }

  private boolean b(YOrientedRectangle rect1, YOrientedRectangle rect2) {
    if (rect1.equals(rect2)) {
      return true;
    }
    // shrink the first rectangle slightly
    YOrientedRectangle eps2BB = new YOrientedRectangle(0, 0, rect1.getWidth() - 2 * routerEps,
        rect1.getHeight() - 2 * routerEps, rect1.getUpX(), rect1.getUpY());
    eps2BB.setCenter(rect1.getCenter());

    YPoint[] corners1 = YOrientedRectangle.calcPoints(eps2BB);
    YPoint[] corners2 = YOrientedRectangle.calcPoints(rect2);

    // The containment check comes first because two nested rectangles have no crossing edges and
    // the edge tests below would miss them.
    if (b(eps2BB, corners2) || b(rect2, corners1)) {
      //one rectangle is within the other.
      return true;
    }

    if (YOrientedRectangle.intersects(eps2BB, corners2[0], corners2[1], 0d)
        || YOrientedRectangle.intersects(eps2BB, corners2[1], corners2[2], 0d)
        || YOrientedRectangle.intersects(eps2BB, corners2[2], corners2[3], 0d)
        || YOrientedRectangle.intersects(eps2BB, corners2[3], corners2[0], 0d)) {
      return true;
    }

    return false;
  }

  private static boolean b(YOrientedRectangle rect, YPoint[] pts) {
    return YOrientedRectangle.contains(rect, pts[0], 0d)
        && YOrientedRectangle.contains(rect, pts[1], 0d)
        && YOrientedRectangle.contains(rect, pts[2], 0d)
        && YOrientedRectangle.contains(rect, pts[3], 0d);
  }

  /**
   * Checks whether an edge label may overlap the given group node.
   * 
   * @param edgeLabelBox the label box of the candidate
   * @param nodeObstacle the group node to check the label against
   * @return whether the overlap is tolerated
   */
  private boolean b(_c edgeLabelBox, _d nodeObstacle) {
    Edge eligibleEdge = edgeLabelBox.wc();
    AutoScopeInfo edgeAsi = getAutoScopeInfo(eligibleEdge);
    boolean edgeCrossingPenalty = edgeAsi.getGroupNodeCrossingPenalty() > 0;
    // Without a group crossing penalty, labels may overlap groups.
    if (edgeCrossingPenalty == false) {
      return true;
    }
    YRectangle nodeBox = nodeObstacle.bd();

    boolean twoEnds = eligibleEdge.source() == nodeObstacle.ci;
    boolean twoEndsTarget = eligibleEdge.target() == nodeObstacle.ci;

    if (twoEnds && twoEndsTarget) {
      return false;
    }

    if (!twoEnds && !twoEndsTarget) {
      int countPointsOutside = b(eligibleEdge, nodeBox);
      // A label of an edge that passes through the group, with both end nodes outside, is not
      // tolerated.
      return countPointsOutside != 2;
    } else {
      // tolerated if the other end node lies inside the group
      Node testPoint = twoEnds ? eligibleEdge.target() : eligibleEdge.source();
      return b(testPoint, nodeBox);
    }
  }

  private boolean b(Edge e1, Edge e2) {
    // Edges count as belonging together when they share an end node and carry equal group keys
    // there, whether the keys are source or target keys on each side.
    if (e1.source().equals(e2.source())
        && ((k != null && k.get(e1) != null && k.get(e1).equals(
            k.get(e2))) || (b != null && b.get(e1) != null && b.get(
                e1).equals(
                b.get(e2))))) {
      return true;
    }
    if (e1.target().equals(e2.target())
        && ((t != null && t.get(e1) != null && t.get(e1).equals(
            t.get(e2))) || (n != null && n.get(e1) != null && n.get(
                e1).equals(
                n.get(e2))))) {
      return true;
    }
    if (e1.source().equals(e2.target())
        && ((k != null && t != null && k.get(e1) != null && k.get(e1).equals(
            t.get(e2))) || (b != null && n != null && b.get(e1) != null && b
                .get(
                    e1).equals(n.get(e2))))) {
      return true;
    }
    if (e1.target().equals(e2.source())
        && ((k != null && t != null && t.get(e1) != null && t.get(e1).equals(
            k.get(e2))) || (b != null && n != null && n.get(e1) != null && n
                .get(
                    e1).equals(b.get(e2))))) {
      return true;
    }
    return onSameBus(e1, e2);
  }

  /**
   * Determines if the given two axis-parallel edge segments run in parallel closer than the minimum edge to edge
   * distance.
   * 
   * @param s1
   *            the first segment
   * @param s2
   *            the second segment
   * @return whether the segments pass close enough to warrant rerouting
   */
  final boolean d(_h s1, _h s2) {
    AutoScopeInfo asi1 = getAutoScopeInfo(s1.fd());
    AutoScopeInfo asi2 = getAutoScopeInfo(s2.fd());

    if (asi1.getMinimumEdgeToEdgeDistancePenalty() <= 0
        && asi2.getMinimumEdgeToEdgeDistancePenalty() <= 0) {
      return false;
    }

    if (c(s1) == false
        || c(s2) == false) {
      return false;
    }
    if (c(s1, s2) == false) {
      return false;
    }

    if (!b(s1.fd(), s2.fd())) {
      // The larger of the two distances is used, but each only counts when its edge has a positive
      // edge-to-edge distance penalty.
      double eps = Math.max(
          // if there is no penalty, no distance is retained
          asi1.getMinimumEdgeToEdgeDistancePenalty() > 0
              ? asi1.getMinimumEdgeToEdgeDistance()
              : 0,
          asi2.getMinimumEdgeToEdgeDistancePenalty() > 0
              ? asi2.getMinimumEdgeToEdgeDistance()
              : 0);

      // end segments meeting at a shared node keep no distance
      if (s1.fd() != s2.fd()) {
        // End segments of different edges that meet at the same node must run together, so no
        // distance is kept for them.
        if (b(s1, s2)) {
          eps = 0;
        }
      }
      return b(s1.jd(), s2.jd(),
          eps);
    }
    return false;
  }

  private boolean c(_h segment1, _h segment2) {
    LineSegment s1 = segment1.jd();
    LineSegment s2 = segment2.jd();

    if (c(s1) && c(s2)) {
      double minx1 = Math.min(s1.getFirstEndPoint().getX(), s1.getSecondEndPoint().getX());
      double minx2 = Math.min(s2.getFirstEndPoint().getX(), s2.getSecondEndPoint().getX());
      double maxx1 = Math.max(s1.getFirstEndPoint().getX(), s1.getSecondEndPoint().getX());
      double maxx2 = Math.max(s2.getFirstEndPoint().getX(), s2.getSecondEndPoint().getX());
      return minx1 <= maxx2 && maxx1 >= minx2;
    } else if (b(s1) && b(s2)) {
      double miny1 = Math.min(s1.getFirstEndPoint().getY(), s1.getSecondEndPoint().getY());
      double miny2 = Math.min(s2.getFirstEndPoint().getY(), s2.getSecondEndPoint().getY());
      double maxy1 = Math.max(s1.getFirstEndPoint().getY(), s1.getSecondEndPoint().getY());
      double maxy2 = Math.max(s2.getFirstEndPoint().getY(), s2.getSecondEndPoint().getY());
      return miny1 <= maxy2 && maxy1 >= miny2;
    } else {
      // different orientation
      return false;
    }
  }

  /**
   * Checks whether the two segments are end segments of their edges that meet at a shared end node.
   * 
   * @param s1
   *            the first segment
   * @param s2
   *            the second segment
   * @return whether the segments are end segments at a shared node
   */
  private boolean b(_h s1, _h s2) {
    Node src1 = s1.fd().source();
    Node tgt1 = s1.fd().target();
    Node src2 = s2.fd().source();
    Node tgt2 = s2.fd().target();
    boolean sharedPoint = false;
    if (src1 == src2 && b(s1) && b(s2)) {
      sharedPoint = true;
    }
    if (src1 == tgt2 && b(s1) && f(s2)) {
      sharedPoint = true;
    }
    if (tgt1 == src2 && f(s1) && b(s2)) {
      sharedPoint = true;
    }
    if (tgt1 == tgt2 && f(s1) && f(s2)) {
      sharedPoint = true;
    }
    return sharedPoint;
  }

  private static boolean b(LineSegment s1, LineSegment s2, double epsilon) {
    double deltaAngle;
    YPoint sb = s1.getFirstEndPoint();
    YPoint se = s1.getSecondEndPoint();
    YPoint tb = s2.getFirstEndPoint();
    YPoint te = s2.getSecondEndPoint();

    if (Geom.linesIntersect(sb.getX(), sb.getY(), se.getX(), se.getY(),
        tb.getX(), tb.getY(), te.getX(), te.getY())) {
      return false;
    }

    /* check for actual parallelism */
    deltaAngle = YVector.angle(s1.toYVector(), s2.toYVector());
    // The three angle windows are 0, 2*pi and pi, each within 0.01 radians, so both same-direction
    // and opposite-direction segments count as parallel.
    if (deltaAngle < 0.01 && deltaAngle > -0.01
        || deltaAngle < 6.293185307179586 && deltaAngle > 6.2731853071795864
        || deltaAngle < 3.151592653589793 && deltaAngle > 3.1315926535897933) {

      // only if the segments do not continue one another
      if (!sb.equals(te) && !se.equals(tb)) {
        double distance = b(sb, se, tb, te, false);
        // A distance of exactly zero is accepted on its own so that touching parallel segments
        // still count as too close when epsilon is 0.
        return distance == 0 || distance < epsilon;
      }
    }
    return false;

  }

  /**
   * Returns the oriented box of the label, slightly shrunk.
   * 
   * @return the shrunk {@link YOrientedRectangle} of the label
   */
  private static YOrientedRectangle b(_c labelObject) {
    YOrientedRectangle obb = labelObject.uc();
    // slightly shrink the box
    YOrientedRectangle eobb = new YOrientedRectangle(0, 0,
        obb.getWidth() - AUTO_SCOPE_EPS, obb.getHeight() - AUTO_SCOPE_EPS,
        obb.getUpX(), obb.getUpY());
    eobb.setCenter(obb.getCenter());
    return eobb;
  }

  /**
   * For locally routed edges, extends the selected segments by their neighbors and stores the indices of the
   * segments to route.
   * 
   * @param graph the graph instance to work on
   */
  private void d(LayoutGraph graph) {
    boolean debug = Scope.b() == null;
    // go through all edges
    for (int i = 0; i < q.length; i++) {
      _h[] routeSegment = q[i];
      if (debug) {
        break;
      }
      // Each segment array has at least one entry, because every edge path has at least one
      // segment.
      Edge owner = routeSegment[0].fd();
      AutoScopeInfo edgeAsi = getAutoScopeInfo(owner);
      if (!edgeAsi.localRouting() || edgeAsi.isWholeEdgeSelectedForRouting()) {
        continue;
      }
      boolean selectSegments = false;
      int lowIndex = Integer.MAX_VALUE;
      int highIndex = -1;
      // first test: are there selected segments
      for (int j = 0; j < routeSegment.length; j++) {
        selectSegments = routeSegment[j].dd();
        if (debug) {
          break;
        }
        if (selectSegments) {
          if (j < lowIndex) {
            lowIndex = j;
          }
          highIndex = j;
        }
      }
      // Neighbours of the selected range are selected as well so that the router has room to join
      // the new part to the unchanged path.
      if (lowIndex < Integer.MAX_VALUE) {
        // select the neighbors of the selected range as well
        if (lowIndex > 0) {
          _h ss = routeSegment[lowIndex - 1];
          ss.ed();
          if (c(ss)) {
            b(ss, edgeAsi);
            if (debug) {
              break;
            }
          } else {
            // not axis-parallel, select one more
            if (lowIndex > 1) {
              ss = routeSegment[lowIndex - 2];
              ss.ed();
              if (c(ss)) {
                b(ss, edgeAsi);
              }
            }
          }
        }
        if (debug) {
          break;
        }
        if (highIndex < routeSegment.length - 1) {
          _h ss = routeSegment[highIndex + 1];
          ss.ed();
          if (c(ss)) {
            b(ss, edgeAsi);
            if (debug) {
              break;
            }
          } else {
            // not axis-parallel, select one more
            if (highIndex < routeSegment.length - 2) {
              ss = routeSegment[highIndex + 2];
              ss.ed();
              if (c(ss)) {
                b(ss, edgeAsi);
              }
            }
          }
        }
        if (debug) {
          break;
        }

        // select the segments in between
        for (int j = lowIndex + 1; j < highIndex; j++) {
          routeSegment[j].ed();
          if (debug) {
            break;
          }
        }
      }

      // collect the selected segments
      ArrayList selectedSegments = new ArrayList();
      selectSegments = false;
      for (int j = 0; j < routeSegment.length; j++) {
        _h ss = routeSegment[j];
        selectSegments = ss.dd();
        if (debug) {
          break;
        }
        if (selectSegments) {
          selectedSegments.add(ss);
        }
      }
      // The segment indices are stored in ascending order because the array is scanned from the
      // start.
      if (!selectedSegments.isEmpty()) {
        ArrayList result = new ArrayList(selectedSegments.size());
        for (int j = 0; j < selectedSegments.size(); j++) {
          result.add(Integer.valueOf(((_h) selectedSegments.get(j)).gd()));
          if (debug) {
            break;
          }
        } // copy the indices
        edgeAsi.setSegmentsToRoute(result);
        YPointPath edgePath = graph.getPath(owner);
        edgeAsi.b(edgePath);
      }
    }
  }

  private static void b(_h seg, AutoScopeInfo edgeAsi) {
    // Only segments longer than m (30) are recorded together with their direction.
    boolean isLong = seg.ki.length() > m;
    if (isLong) {
      edgeAsi.b(seg.gd(), seg.hd());
    }
  }

  /**
   * Returns all segments of the given edge.
   * @param e the edge to return the segments for
   * @return an array containing all segments in order of their position along the edge
   */
  _h[] d(Edge e) {
    return q[e.index()];
  }

  private void b(LayoutGraph graph, Edge edge, c tempMap) {
    boolean debug = Scope.b() == null;
    if (routingStyleDeviationAllowed) {
      return;
    }

    // investigate first and last segment first
    b(graph, edge, true);
    b(graph, edge, false);
    int routingStyle = getRoutingStyle(edge);
    // Default-style edges that are already axis-parallel need no further checks.
    if (routingStyle == c_2) {
      if (c(edge)) {
        return;
      } else {
        b(graph, edge, applySimpleRouteCorrection, tempMap);
        b(edge);
        if (!debug) {
          return;
        }
      }
    } 

    if (routingStyle == l) {
      b(graph, edge, applySimpleRouteCorrection, tempMap);
      b(edge, false);
      if (!debug) {
        return;
      }
    }

    // With the whole-edge style, an edge is selected completely if it is orthogonal, axis-parallel
    // or has a single segment.
    if (routingStyle == h
        && (b(edge, true)
            || c(edge) || d(edge).length == 1)) {
      // just select the whole edge
      AutoScopeInfo asi = getAutoScopeInfo(edge);
      asi.setWholeEdgeSelectedForRouting(true);
      return;
    }
  }

  private void b(Edge edge) {
    _h[] edgeSegments = d(edge);
    boolean debug = Scope.b() == null;
    for (int i = 0; i < edgeSegments.length; i++) {
      _h seg = edgeSegments[i];
      if (debug) {
        break;
      }
      LineSegment edgeLineSegment = seg.jd();
      if (!e(edgeLineSegment.getFirstEndPoint(), edgeLineSegment.getSecondEndPoint())) {
        d(seg);
        if (!getAutoScopeInfo(edge).localRouting()) {
          break;
        }
      }
    }
  }

  private boolean b(Edge edge, boolean result) {
    // test for orthogonal route
    _h[] edgeSegments = d(edge);
    boolean debug = Scope.b() == null;
    boolean localRouting = getAutoScopeInfo(edge).localRouting();

    // When result is true this method is a pure test and returns on the first conflict; otherwise
    // it marks conflicting segments and only stops early for edges that are not locally routed.
    if (!c(edgeSegments[0])) {
      if (result) {
        return false;
      }
      d(edgeSegments[0]);
      if (!localRouting) {
        return false;
      }
    }
    // last segment to be checked
    if (!c(edgeSegments[edgeSegments.length - 1])) {
      if (result) {
        return false;
      }
      d(edgeSegments[edgeSegments.length - 1]);
      if (!localRouting) {
        return false;
      }
    }

    // Both direction vectors point from the second end point back to the first, and the previous
    // one is negated below, so the angle is measured between consecutive segments as they meet at
    // the bend.
    YVector firstDir = new YVector(edgeSegments[0].jd().getSecondEndPoint(), edgeSegments[0].jd().getFirstEndPoint());
    for (int i = 1; i < edgeSegments.length; i++) {
      _h seg = edgeSegments[i];
      if (debug) {
        break;
      }
      LineSegment edgeLineSegment = seg.jd();

      double deltaX = Math.abs(
          edgeLineSegment.getFirstEndPoint().getX()
              - edgeLineSegment.getSecondEndPoint().getX());
      double deltaY =
          Math.abs(edgeLineSegment.getFirstEndPoint().getY()
              - edgeLineSegment.getSecondEndPoint().getY());

      // Differences below d (0.01) count as zero, so a segment with deltaX 0.005 and deltaY 40 is
      // treated as axis-parallel.
      boolean regardDegenerated = (deltaX < d)
          || (deltaY < d);
      if ((deltaX > d)
          || (deltaY > d)) {
        // segments that are neither axis-parallel nor diagonal
        if (!regardDegenerated && Math.abs(deltaX - deltaY) > d) {
          if (result) {
            return false;
          }
          d(seg);
          if (!localRouting) {
            return false;
          }
        }

        YVector secondDir = new YVector(edgeLineSegment.getSecondEndPoint(), edgeLineSegment.getFirstEndPoint());

        // allowed angles between the segments
        double angle = YVector.angle(secondDir, new YVector(-firstDir.getX(), -firstDir.getY()));

        // The angle is folded into the range 0 to pi, so 3*pi/2 becomes pi/2 and a turn in either
        // direction is judged the same.
        if (angle > Math.PI) {
          angle = 2d * Math.PI - angle;
        }

        // Turns of 90, 135 and 180 degrees are allowed, each within d radians of tolerance.
        if (Math.abs(angle - Math.PI / 2d) >= d
            && Math.abs(angle - 3d * Math.PI / 4d) >= d
            && Math.abs(angle - Math.PI) >= d
            && Math.abs(angle - 2 * Math.PI) >= d) {
          if (result) {
            return false;
          }
          d(seg);
          if (!localRouting) {
            return false;
          }
        }
        // The direction is only advanced for non-degenerate segments, so a segment shorter than d
        // in both axes never serves as the reference for the next turn.
        firstDir = secondDir;
      }
    }
    return true;
  }

  private void b(LayoutGraph graph, Edge edge, boolean select, c tempMap) {
    _h[] segs = d(edge);
    _h obstacle = segs[0];

    if (select && !c(obstacle)) {
      c(graph, edge, true);
    }
    obstacle = segs[segs.length - 1];
    if (select && !c(obstacle)) {
      c(graph, edge, false);
    }

    if (getRoutingStyle(edge) == c_2) {
      if (!b() || graph.getEdgeLabelLayout(edge).length == 0) {
        // The end segment tweak is applied only when no label handling is needed or the edge has
        // no labels, because a changed path would move the labels.
        if (o.b(edge, tempMap)) {
          // After the path changes, the segments are rebuilt so that the cached segments match the
          // new path.
          b(graph, edge);
          g(edge);
        }
      }
    }
  }

  private void c(LayoutGraph graph, Edge edge, boolean start) {
    if (o.c(edge, start)) {
      int startIdx = start ? 0 : d(edge).length - 1;
      int stopIdx = start ? 0 : d(edge).length - 1;
      b(graph, edge);
      g(edge);
      // update the labels at the changed end segment
      if (b()) {
        // Labels on the changed end segment are either marked for placement or kept at their old
        // boxes with a new model parameter.
        b(graph, edge, startIdx, stopIdx);
      }
    }
  }

  private void b(LayoutGraph graph, Edge edge, boolean start) {
    _h[] edgeSegments = d(edge);
    _h obstacle = edgeSegments[start ? 0 : edgeSegments.length - 1];
    if (!c(obstacle)) {
      return;
    }
    if (o.b(edge,
        obstacle.jd(), start)) {
      int startIdx = start ? 0 : d(edge).length - 1;
      int stopIdx = start ? 0 : d(edge).length - 1;
      b(graph, edge);
      g(edge);
      if (b()) {
        b(graph, edge, startIdx, stopIdx);
      }
    }
  }

  private void b(LayoutGraph graph, Edge edge, int startIdx, int stopIdx) {
    AutoScopeInfo asi = getAutoScopeInfo(edge);
    boolean debug = Scope.b() == null;
    ArrayList labelObjects = asi.b();
    if (labelObjects == null) {
      return;
    } else {
      for (int i = 0; i < labelObjects.size(); ++i) {
        _c labelObject = (_c) labelObjects.get(i);
        int segIndex = asi.getLabelSegmentIndex(i);
        boolean integrated = integratedEdgeLabelingEnabled
            && segIndex >= startIdx && segIndex <= stopIdx;
        if (integrated) {
          asi.c(i, true);
          hasLabelsToPlace = true;
        }
        if (!integrated || debug) {
          // keep the label at its current box
          YOrientedRectangle newPos = labelObject.uc();
          // The model parameter is rebuilt against the changed path so that the label stays where
          // it is on screen.
          Object modelParameter = labelObject.vc().getLabelModel().createModelParameter(newPos,
              graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()));
          labelObject.vc().setModelParameter(modelParameter);
          labelObject.vc().getOrientedBox().adoptValues(newPos);
        }
        int nearestSegIndex = b(labelObject.uc(),
            d(edge));
        asi.b(i, nearestSegIndex);
        if (debug) {
          break;
        }
      }
    }
  }

  private void g(Edge edge) {
    Object[] routeDataContainer = e(edge);
    if (routeDataContainer != null) {
      routeDataContainer[0] = Boolean.TRUE;
    }
  }

  /**
   * Detects edges whose orthogonal paths are not connected to the main structure of the given edges and selects
   * such edges of <code>normalEdges</code> to be routed completely. Edges whose paths are not orthogonal are
   * invalid as well.
   * @param graph the graph containing the edges
   * @param busEdges the bus edges
   * @param normalEdges the other edges
   * @return the set of invalid bus edges or <code>null</code> if one of the given lists is empty
   */
  protected final HashSet markInvalidBusEdges(LayoutGraph graph, EdgeList busEdges, EdgeList normalEdges) {
    // build graph structure here
    Graph g = new Graph();
    INodeMap ngMap = g.createNodeMap();
    boolean debug = Scope.b() == null;
    HashSet result = null;

    // With no bus edges, the largest component of the normal edges is kept, and only the normal
    // edges are tested.
    if (busEdges.isEmpty()) {
      HashSet tmpResult = b(graph, normalEdges, g, ngMap);
      b(g, ngMap, null, tmpResult);
      if (!tmpResult.isEmpty()) {
        for (IEdgeCursor iec = normalEdges.edges(); iec.ok(); iec.next()) {
          Edge e = iec.edge();
          if (tmpResult.contains(e)) {
            AutoScopeInfo asi = getAutoScopeInfo(e);
            asi.setWholeEdgeSelectedForRouting(true);
          }
          if (debug) {
            break;
          }
        }
      }
      if (!debug) {
        g.disposeNodeMap(ngMap);
        return result;
      }
    }
    if (!normalEdges.isEmpty()) {
      result = b(graph, busEdges, g, ngMap);
      b(g, ngMap, null, result);
      // the nodes that belong to the bus edges
      NodeList nodesToKeep = new NodeList(g.getNodeCursor());
      HashSet tempResult = b(graph, normalEdges, g, ngMap);
      // The component that holds the bus edges is kept, so normal edges that do not reach the bus
      // are selected for routing.
      b(g, ngMap, new HashSet(nodesToKeep), tempResult);
      if (!tempResult.isEmpty()) {
        for (IEdgeCursor iec = normalEdges.edges(); iec.ok(); iec.next()) {
          Edge e = iec.edge();
          if (debug) {
            return tempResult;
          }
          if (tempResult.contains(e)) {
            AutoScopeInfo asi = getAutoScopeInfo(e);
            asi.setWholeEdgeSelectedForRouting(true);
          }
        }
      }
    }

    g.disposeNodeMap(ngMap);
    return result;
  }

  private HashSet b(LayoutGraph graph, EdgeList edgeList, Graph g, INodeMap ngMap) {
    HashSet result = new HashSet();
    boolean debug = Scope.b() == null;

    YList ypp;
    for (IEdgeCursor iec = edgeList.edges(); iec.ok(); ) {
      ypp = null;
      Edge e = iec.edge();
      if (c(e)) {
        // all segments are axis-parallel, use the path as is
        ypp = graph.getPathList(e);
      } else if (b(e, true)) {
        // build the orthogonal route
        ypp = BusRouterSupport.calculateOrthogonalPath(e, graph);
      } else {
        // the path is not orthogonal
        result.add(e);
      }
      if (ypp != null) {
        Node n = g.createNode();
        // Each path becomes one graph node whose segments are stored in order; a path with k
        // points gives k-1 segments.
        _h[] segments = new _h[ypp.size() - 1];
        int cnt = 0;
        YPoint ptPrev = null;
        for (YPoint ptCurr : (Iterable<YPoint>) (Iterable) ypp) {
          if (ptPrev == null) {
            ptPrev = ptCurr;
            continue;
          }
          _h nss = new _h(e, new LineSegment(ptPrev, ptCurr), n);
          segments[cnt++] = nss;
          ptPrev = ptCurr;
        }
        ngMap.set(n, segments);
      }
      iec.next();
      if (debug) {
        break;
      }
    }

    // now test the graph for intersections
    YList testlist = new YList();
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      _h[] segments = (_h[]) ngMap.get(nc.node());
      if (debug) {
        return result;
      }
      for (int i = 0; i < segments.length; i++) {
        testlist.add(segments[i]);
      }
    }

    IntersectionAlgorithm.intersect(testlist, new _j(g));
    return result;
  }

  private void b(Graph g, INodeMap ngMap, HashSet keeperNodes, HashSet result) {
    boolean debug = Scope.b() == null;
    NodeList[] compNodes = GraphConnectivity.connectedComponents(g);

    if (compNodes.length <= 1) {
      // no crossing no components, so exit
      return;
    } else {
      int biggestComp = -1;
      if (keeperNodes != null && !keeperNodes.isEmpty()) {
        // keep the component containing a given node
        for (int i = 0; !debug && i < compNodes.length; i++) {
          // The bus nodes were created first, so checking the first node of each component is
          // enough to find the bus component.
          if (keeperNodes.contains(compNodes[i].firstNode())) {
            biggestComp = i;
            break;
          }
        }
      }
      if (biggestComp < 0) {
        // otherwise keep the largest component
        biggestComp = 0;
        for (int i = 1; !debug && i < compNodes.length; i++) {
          if (compNodes[i].size() > compNodes[biggestComp].size()) {
            biggestComp = i;
          }
        }
      }
      // the edges of all other components are invalid
      for (int i = 0; !debug && i < compNodes.length; i++) {
        if (i != biggestComp) {
          for (INodeCursor cnc = compNodes[i].nodes(); cnc.ok(); cnc.next()) {
            _h[] s = (_h[]) ngMap.get(cnc.node());
            result.add(s[0].fd());
            // Nodes of discarded components are removed so that a later call on the same graph
            // only sees the kept structure.
            g.removeNode(cnc.node());
          }
        }
      }
    }
  }

  /**
   * Computes whether <code>segment</code> is vertical, i.e. the x coordinates of its end points differ by less
   * than {@link #AUTO_SCOPE_EPS}.
   * 
   * @return <code>true</code> if and only if <code>segment</code> is vertical
   */
  static final boolean b(LineSegment segment) {
    return b(segment.getFirstEndPoint(), segment.getSecondEndPoint());
  }

  /**
   * Computes whether <code>segment</code> is horizontal, i.e. the y coordinates of its end points differ by less
   * than {@link #AUTO_SCOPE_EPS}.
   * 
   * @return <code>true</code> if and only if <code>segment</code> is horizontal
   */
  static final boolean c(LineSegment segment) {
    return c(segment.getFirstEndPoint(), segment.getSecondEndPoint());
  }

  /**
   * Returns true if the given points share their y coordinate within tolerance, false otherwise.
   */
  static final boolean c(YPoint first, YPoint second) {
    return Math.abs(first.getY() - second.getY()) < AUTO_SCOPE_EPS;
  }

  /**
   * Returns true if the given points share their x coordinate within tolerance, false otherwise.
   */
  static final boolean b(YPoint first, YPoint second) {
    return Math.abs(first.getX() - second.getX()) < AUTO_SCOPE_EPS;
  }

  /**
   * Returns true if the given points share their x or y coordinate within tolerance, false otherwise.
   */
  static final boolean e(YPoint first, YPoint second) {
    return c(first, second) || b(first, second);
  }

  private static boolean c(_h obstacle) {
    return e(obstacle.jd().getFirstEndPoint(), obstacle.jd().getSecondEndPoint());
  }

  private boolean c(Edge edge) {
    _h[] edgeSegments = d(edge);
    boolean debug = Scope.b() == null;
    for (int i = 0; i < edgeSegments.length; i++) {
      _h seg = edgeSegments[i];

      boolean isValid = c(seg);

      if (debug) {
        return isValid;
      }
      if (isValid == false) {
        return false;
      }
    }
    return true;
  }

  private static int b(YOrientedRectangle obb, _h[] edgeSegments) {
    int index = 0;
    boolean debug = Scope.b() == null;
    double delta = Double.MAX_VALUE;
    for (int i = 0; i < edgeSegments.length; i++) {
      double distance = b(obb, edgeSegments[i].jd());
      if (debug) {
        break;
      }
      if (distance < delta) {
        delta = distance;
        index = i;
      }
    }
    return index;
  }

  private static double b(YOrientedRectangle obb, LineSegment edgeLineSegment) {
    YPoint[] pts = YOrientedRectangle.calcPoints(obb);
    YPoint a = edgeLineSegment.getFirstEndPoint();
    YPoint b = edgeLineSegment.getSecondEndPoint();

    double distance = b(pts[0], pts[1], a, b, true);
    // The check stops as soon as a distance is zero, because no smaller value can follow.
    if (distance == 0.000d) {
      return 0;
    }
    distance = Math.min(distance, b(pts[1], pts[2], a, b, true));
    if (distance == 0.000d) {
      return 0;
    }
    distance = Math.min(distance, b(pts[2], pts[3], a, b, true));
    if (distance == 0.000d) {
      return 0;
    }
    distance = Math.min(distance, b(pts[3], pts[0], a, b, true));
    return distance;
  }

  /**
   * Returns the distance between the two line segments; <code>0</code> if <code>checkCross</code> is set and the
   * segments intersect.
   */
  private static double b(YPoint sb, YPoint se, YPoint tb, YPoint te, boolean checkCross) {
    if (checkCross) {
      if (Geom.linesIntersect(sb.getX(), sb.getY(), se.getX(), se.getY(), tb.getX(), tb.getY(), te.getX(), te
          .getY())) {
        return 0.000d;
      }
    }

    // For segments that do not cross, the smallest distance is found at one of the four end
    // points, so four point-to-segment distances are enough.
    double distance = Geom.distanceToLineSegment(sb.getX(), sb.getY(), tb.getX(), tb.getY(), te.getX(), te.getY());

    if (distance == 0.000d) {
      return 0;
    }

    distance = Math.min(distance, Geom.distanceToLineSegment(se.getX(), se.getY(), tb.getX(), tb.getY(), te
        .getX(), te.getY()));

    if (distance == 0.000d) {
      return 0;
    }

    distance = Math.min(distance, Geom.distanceToLineSegment(tb.getX(), tb.getY(), sb.getX(), sb.getY(), se
        .getX(), se.getY()));

    if (distance == 0.000d) {
      return 0;
    }

    distance = Math.min(distance, Geom.distanceToLineSegment(te.getX(), te.getY(), sb.getX(), sb.getY(), se
        .getX(), se.getY()));

    return distance;
  }

  final void d(_h deadSegment) {
    AutoScopeInfo asi = getAutoScopeInfo(deadSegment.fd());
    // For edges that are not locally routed, marking one segment selects the whole edge.
    if (!asi.localRouting()) {
      asi.setWholeEdgeSelectedForRouting(true);
    }
    deadSegment.ed();
  }

  final boolean e(_h segment) {
    return getAutoScopeInfo(segment.fd()).isWholeEdgeSelectedForRouting()
        || segment.dd();
  }

  final boolean f(_h segment) {
    // last segment of its edge
    int idx = segment.gd();
    _h[] edgeSegments = d(segment.fd());
    return (edgeSegments.length - 1 == idx);
  }

  final boolean b(_h segment) {
    // first segment of its edge
    return (segment.gd() == 0);
  }

  final boolean d(YPoint endPoint, YPoint pt) {
    return YPoint.distance(endPoint, pt) < AUTO_SCOPE_EPS;
  }

  final boolean b(YRectangle nodeBox, _h segment) {
    LineSegment es = segment.ki;
    YPoint ept = es.getFirstEndPoint();
    YPoint tpt = es.getSecondEndPoint();
    return nodeBox.contains(ept) && nodeBox.contains(tpt);
  }

  /**
   * Checks whether the given node's node box is within the given rectangle bounds.
   * @param node the node to test
   * @param rect the rectangle to include the node into
   * @return whether the node is contained into the rectangle
   */
  final boolean b(Node node, YRectangle rect) {
    YRectangle nodeBounds = ((LayoutGraph) node.getGraph()).getBoundingBox(node);
    return rect.contains(nodeBounds);
  }

  final int b(Edge e, YRectangle rect) {
    int result = 0;
    if (!b(e.source(), rect)) {
      result += 1;
    }
    if (!b(e.target(), rect)) {
      result += 1;
    }
    return result;
  }

  private static final class _e extends DataProviderAdapter {

    private final IDataProvider zm;
    private final IDataProvider ym;

    public _e(IDataProvider zm, IDataProvider ym) {
      this.zm = zm;
      this.ym = ym;
    }

    @Override
    public Object get(Object dataHolder) {
      Object o = zm.get(dataHolder);
      return o == null ? ym.get(dataHolder) : o;
    }

  }

  private static class _g implements IntersectionAlgorithm.IIntersectionHandler {
    /**
     * The edge labels with detected conflicts.
     */
    private final ArrayList cd;
    private final AutoScopeSupport bd;

    ArrayList m() {
      return cd;
    }

    @Override
    public void checkIntersection(Object o1, Object o2) {

      // check if o1 or o2 is a segment
      _h seg1 = null;
      boolean debug = Scope.b() == null;
      _h seg2 = null;
      IPlaneObject obstacle = null;
      if (o1 instanceof _h) {
        seg1 = (_h) o1;
        if (o2 instanceof _h) {
          seg2 = (_h) o2;
        } else {
          obstacle = (IPlaneObject) o2;
        }
      } else if (o2 instanceof _h) {
        seg1 = (_h) o2;
        obstacle = (IPlaneObject) o1;
      }

      // Segment pairs whose edge is already rerouted are skipped.
      if (seg1 != null && seg2 != null) {
        if (bd.e(seg1)
            || bd.e(seg2)) {
          return;
        }
        // at least one of the segments has to be affected
        if (!seg1.id() && !seg2.id()) {
          return;
        }

        if (seg1.fd() == seg2.fd()) {
          AutoScopeInfo asi = bd.getAutoScopeInfo(seg1.fd());
          // A crossing of an edge with itself selects the whole edge when a self-crossing penalty
          // is set; neighbouring segments that meet at a bend are not counted.
          if (asi.getSelfCrossingPenalty() > 0 && c(seg1, seg2)) {
            asi.setWholeEdgeSelectedForRouting(true);
          }
          if (!debug) {
            return;
          }
        }
        if (bd.d(seg1, seg2)) {
          // prefer rerouting the edge with fewer segments
          if (seg2.id()) {
            if (seg1.id() == false
                || bd.d(seg1.fd()).length > bd.d(seg2.fd()).length) {
              bd.d(seg2);
              if (!debug) {
                return;
              }
            }
          }
          bd.d(seg1);
        }
        if (!debug) {
          return;
        }
      }

      // a segment against a node, an edge label or a node label
      if (seg1 != null && obstacle != null) {
        // Only segments of edges in the original scope are tested against obstacles.
        if (!seg1.id() || bd.e(seg1)) {
          return;
        }
        AutoScopeInfo asi = bd.getAutoScopeInfo(seg1.fd());
        if (obstacle instanceof _d) {
          _d nodeObstacle = (_d) obstacle;
          Edge owningEdge = seg1.fd();
          if (nodeObstacle.ai) {
            boolean groupCrossingResticted = asi.getGroupNodeCrossingPenalty() > 0;

            YRectangle groupBox = nodeObstacle.bd();
            // test owner of segment
            boolean isSource = owningEdge.source() == nodeObstacle.ci;
            boolean isTarget = owningEdge.target() == nodeObstacle.ci;

            if (isSource && isTarget) {
              if (groupCrossingResticted && b(seg1, nodeObstacle, false)) {
                bd.d(seg1);
              }
            } else if (isSource || isTarget) {
              if (groupCrossingResticted) {
                Node testPoint = isSource ? owningEdge.target() : owningEdge.source();
                if (!bd.b(testPoint, groupBox)) {
                  if (b(seg1, nodeObstacle, false)) {
                    bd.d(seg1);
                  }
                } else if (asi.isDirectGroupContentEdgeRoutingEnabled() && !bd.b(groupBox, seg1)) {
                  bd.d(seg1);
                }
              }
            } else {
              // check for number of outliers
              int countPointsOutside = bd.b(owningEdge, groupBox);

              if (countPointsOutside == 0) {
                // edge is inside
                if (groupCrossingResticted && !bd.b(groupBox, seg1)) {
                  bd.d(seg1);
                }
              } else if (countPointsOutside == 2) {
                if ((groupCrossingResticted && b(seg1, nodeObstacle, false))
                    || asi.getMinimumGroupNodeToEdgeDistancePenalty() > 0
                    && b(seg1, nodeObstacle, true)) {
                  bd.d(seg1);
                }
              }
            }
          } else if ((asi.getNodeCrossingPenalty() > 0 && b(seg1, nodeObstacle, false))
              || asi.getMinimumNodeToEdgeDistancePenalty() > 0 && b(seg1, nodeObstacle, true)) {
            bd.d(seg1);
          }
        } else if (obstacle instanceof _c) {
          // label conflicts are resolved after the intersection test
          if (asi.getEdgeLabelCrossingPenalty() > 0) {
            // Label conflicts are only collected here and judged after the sweep, once all segment
            // selections are known.
            cd.add(obstacle);
            ((_c) obstacle).c(seg1);
          }
        } else if (obstacle instanceof _f && asi.getNodeLabelCrossingPenalty() > 0
            && b(seg1, (_f) obstacle)) {
          bd.d(seg1);
        }
        if (!debug) {
          return;
        }
      }

      // Label pairs and labels against nodes or node labels are also collected for the later
      // check.
      if (o1 instanceof _c) {
        // add edge label boxes to cache
        cd.add(o1);
        ((_c) o1).c((IPlaneObject) o2);
      }
      if (o2 instanceof _c) {
        // add edge label boxes to cache
        cd.add(o2);
        ((_c) o2).c((IPlaneObject) o1);
      }
    }

    private boolean b(_h s1, _h s2) {
      // Segments whose indices differ by at most one share a bend, so their touching does not
      // count as a self-crossing.
      return Math.abs(s1.mi - s2.mi) <= 1; 
    }

    private boolean c(_h s1, _h s2) {
      if (b(s1, s2)) {
        return false;
      }
      LineSegment ls1 = s1.ki;
      LineSegment ls2 = s2.ki;
      YPoint ip = LineSegment.getIntersection(ls1, ls2);
      if (ip == null) {
        return false;
      }
      // An intersection within AUTO_SCOPE_EPS of an end point counts as a touch, not a crossing.
      return !bd.d(ip, ls1.getFirstEndPoint())
          && !bd.d(ip, ls1.getSecondEndPoint())
          && !bd.d(ip, ls2.getFirstEndPoint())
          && !bd.d(ip, ls2.getSecondEndPoint());
    }

    /**
     * Checks whether the segment conflicts with the node box. End segments at their own end node are only checked
     * by the scope helper.
     * 
     * @param segment the segment to test against the node and its edge
     * @param nodeObstacle the node obstacle to test the segment for
     * @param withDistance whether the box enlarged by the minimum distance is tested as well
     * @return if there is a conflict
     */
    private boolean b(_h segment, _d nodeObstacle, boolean withDistance) {
      Edge obstacleOwner = segment.fd();
      Node obstacleSource = nodeObstacle.ad();
      LineSegment lineSegment = segment.jd();
      // End segments at their own end node are judged by the helper o and not by a box test,
      // because they have to touch that node.
      if (bd.b(segment) && obstacleSource == obstacleOwner.source()) {
        // segment is the source segment
        if (bd.o.c(obstacleOwner, lineSegment, true)
            || !bd.o.b(obstacleOwner,
                true)) {
          return false;
        } else {
          return true;
        }
      } else if (bd.f(segment) && obstacleSource == obstacleOwner.target()) {
        // segment is the target segment
        if (bd.o.c(obstacleOwner, lineSegment, false)
            || !bd.o.b(obstacleOwner,
                false)) {
          return false;
        } else {
          return true;
        }
      }
      if (lineSegment.intersects(nodeObstacle.bd())) {
        return true;
      } else if (withDistance && lineSegment.intersects(nodeObstacle.getBoundingBox())) {
        // whole edge routing may pass close to its own end nodes
        int routingStyle = bd.getRoutingStyle(obstacleOwner);
        // With the whole-edge style an edge may come close to its own end nodes.
        return !(routingStyle == h && (obstacleSource == obstacleOwner.source() || obstacleSource == obstacleOwner.target()));
      } else {
        return false;
      }
    }

    private boolean b(_h segment, _f nb) {
      return YOrientedRectangle.intersects(nb.cd(), segment.jd(),
          bd.routerEps);
    }

    public _g(AutoScopeSupport bd) {
      this.bd = bd;
      this.cd = new ArrayList();
    }
  }

  /**
   * Helper class to represent edge segments.
   */
  static class _h implements IPlaneObject {
    private final YRectangle ji;
    final LineSegment ki;
    private final Edge ii;
    private boolean li;
    int mi;
    Object gi;
    private boolean hi;

    void ed() {
      hi = true;
    }

    boolean dd() {
      return hi;
    }

    boolean id() {
      return li;
    }

    Edge fd() {
      return ii;
    }

    int gd() {
      return mi;
    }

    @Override
    public YRectangle getBoundingBox() {
      return ji;
    }

    LineSegment jd() {
      return ki;
    }

    Direction hd() {
      YPoint p1 = ki.getFirstEndPoint();
      YPoint p2 = ki.getSecondEndPoint();
      // Segments are classified only when one coordinate differs by less than AUTO_SCOPE_EPS, so a
      // diagonal or skewed segment reaches the exception below.
      if (p1.getX() < p2.getX() && Math.abs(p1.getY() - p2.getY()) < AUTO_SCOPE_EPS) {
        return Direction.RIGHT;
      } else if (p1.getY() < p2.getY() && Math.abs(p1.getX() - p2.getX()) < AUTO_SCOPE_EPS) {
        return Direction.DOWN;
      } else if (p2.getX() < p1.getX() && Math.abs(p1.getY() - p2.getY()) < AUTO_SCOPE_EPS) {
        return Direction.LEFT;
      } else if (p2.getY() < p1.getY() && Math.abs(p1.getX() - p2.getX()) < AUTO_SCOPE_EPS) {
        return Direction.UP;
      }
      throw new IllegalArgumentException("Can not compute Direction of non-orthogonal segment");
    }

    /**
     * The bounding box is enlarged by epsilon on all sides; a segment from (0,0) to (10,0) with
     * epsilon 2 gets the box (-2,-2) of size 14 by 4.
     */
    _h(Edge edge, LineSegment segment, boolean affected, int index, double epsilon) {
      ii = edge;
      li = affected;
      ki = segment;
      mi = index;

      YPoint center1 = ki.getFirstEndPoint();
      YPoint center2 = ki.getSecondEndPoint();
      double minx = Math.min(center1.x, center2.x) - epsilon;
      double miny = Math.min(center1.y, center2.y) - epsilon;
      double maxx = Math.max(center1.x, center2.x) + epsilon;
      double maxy = Math.max(center1.y, center2.y) + epsilon;
      ji = new YRectangle(minx, miny, maxx - minx, maxy - miny);
    }

    /**
     * Segments built here get their plain bounding box and carry a graph node, for the group and
     * bus component tests.
     */
    _h(Edge edge, LineSegment segment, Object node) {
      ii = edge;
      ki = segment;
      gi = node;
      
      ji = ki.getBoundingBox();
    }

    boolean b(_h node) {
      return (AutoScopeSupport.b(ki) && AutoScopeSupport.b(node.ki))
            || (AutoScopeSupport.c(ki) && AutoScopeSupport.c(node.ki));
    }

    boolean c(_h node) {
      // Segments with different graph nodes belong to different paths.
      return gi.equals(node.gi) == false;
    }
  }

  /**
   * Helper class that represents an edge label obstacle.
   */
  private static class _c implements IPlaneObject {
    private final Edge xh;
    private final IEdgeLabelLayout vh;
    private final YRectangle wh;
    private final YOrientedRectangle uh;
    private final int zh;
    private ArrayList yh;

    Edge wc() {
      return xh;
    }

    IEdgeLabelLayout vc() {
      return vh;
    }

    YOrientedRectangle uc() {
      return uh;
    }

    int zc() {
      return zh;
    }

    _c(Edge edge, IEdgeLabelLayout label, YRectangle bounds, YOrientedRectangle obb, int nLabel) {
      xh = edge;
      vh = label;
      wh = bounds;
      uh = obb;
      zh = nLabel;
    }

    void c(IPlaneObject impl) {
      if (yh == null) {
        yh = new ArrayList();
      }
      yh.add(impl);
    }

    void yc() {
      yh = null;
    }

    ArrayList xc() {
      return yh;
    }

    @Override
    public YRectangle getBoundingBox() {
      return wh;
    }
  }

  /**
   * Implementation of {@link IPlaneObject} for obstacle tests with node labels.
   */
  private static class _f implements IPlaneObject {
    private final YOrientedRectangle fi;
    private final YRectangle ei;

    _f(YOrientedRectangle desc){
      fi = desc;
      ei = fi.getBoundingBox();
    }

    @Override
    public YRectangle getBoundingBox() {
      return ei;
    }

    public YOrientedRectangle cd() {
      return fi;
    }
  }

  /**
   * Implementation of {@link IPlaneObject} for obstacle tests with node boxes.
   */
  private static class _d implements IPlaneObject {
    final Node ci;
    private final YRectangle di;
    private final YRectangle bi;
    final boolean ai;

    _d(Node node, YRectangle expandedBox, YRectangle realBox, boolean group){
      ci = node;
      di = realBox;
      bi = expandedBox;
      ai = group;
    }

    public YRectangle bd() {
      return di;
    }

    @Override
    public YRectangle getBoundingBox() {
      return bi;
    }

    public Node ad() {
      return ci;
    }
  }

  /**
   * Intersection handler that connects the graph nodes of intersecting segments of different nodes.
   */
  private static class _j implements IntersectionAlgorithm.IIntersectionHandler {
    private final Graph dd;

    _j(Graph result) {
      dd = result;
    }

    @Override
    public void checkIntersection(Object o1, Object o2) {
      _h s1 = (_h)o1;
      _h s2 = (_h)o2;
      if (s1.c(s2)) {
        Node n1 = (Node)s1.gi;
        Node n2 = (Node)s2.gi;
        dd.createEdge(n1, n2);
      }
    }
  }

  private static class _i {
    final Edge b;
    final boolean c;

    _i(Edge e, boolean fromSource) {
      b = e;
      c = fromSource;
    }
  }

  /**
   * Intersection handler that connects the graph nodes of intersecting segments with the same orientation.
   */
  private static final class _b implements IntersectionAlgorithm.IIntersectionHandler {
    private final Graph ad;

    public _b(Graph ad) {
      this.ad = ad;
    }

    @Override
    public final void checkIntersection(Object o1, Object o2) {
      _h s1 = (_h) o1;
      _h s2 = (_h) o2;
      if (s1.b(s2)) {
        ad.createEdge((Node) s1.gi, (Node) s2.gi);
      }
    }
  }

}
