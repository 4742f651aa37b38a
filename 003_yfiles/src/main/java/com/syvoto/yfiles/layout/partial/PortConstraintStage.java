package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;

/**
 * Adds port constraints to edges whose source or target changed and then runs the core layout.
 * @see LayoutGraphUtilities#clipEdgeOnBounds
 */
class PortConstraintStage extends AbstractLayoutStage {
  /**
   * portAssigner receives the new port candidates. endpointMap supplies, per edge, the recorded
   * original end nodes and receives the saved path points.
   */
  private final EdgePortAssigner portAssigner;
  private final IEdgeMap endpointMap;
  /**
   * These are the overlays installed by applyLayout, kept until removeOverlays restores the
   * providers they replaced; null while none are installed.
   */
  private ArrayList overlays;

  PortConstraintStage(final ILayoutAlgorithm algorithm, final EdgePortAssigner portAssigner, IEdgeMap endpointMap) {
    super(algorithm);
    this.portAssigner = portAssigner;
    this.endpointMap = endpointMap;
  }

  /**
   * {@inheritDoc}
   * Sets the port constraints and delegates to the core layout algorithm.
   */
  @Override
  public void applyLayout(final LayoutGraph graph) {
    EdgeList changedEdges = new EdgeList();

    // for each edge where source/target changed, remember the path points that lie
    // within the end node bounds and clip the edge path at the end node borders
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      EdgeLayoutData.EdgeEndpoints endpoints = (EdgeLayoutData.EdgeEndpoints)endpointMap.get(e);
      // Edges with no entry in endpointMap, or whose two ends are still the recorded nodes, get
      // neither clipping nor port constraints.
      if(endpoints == null || (endpoints.originalSource == e.source() && endpoints.originalTarget == e.target())) {
        continue;
      }

      // Path points must be saved before clipEdgeToBounds runs, because clipping drops the bends
      // that lie inside the end node.
      if(endpoints.originalSource != e.source()) {
        endpoints.sourcePathPoints = computePathPointsRelativeTo(graph, e, endpoints.originalSource, true);
      }
      if(endpoints.originalTarget != e.target()) {
        endpoints.targetPathPoints = computePathPointsRelativeTo(graph, e, endpoints.originalTarget, false);
      }
      // clip the edge path at the bounds of the changed end nodes
      clipEdgeToBounds(graph, e, endpoints.originalSource != e.source(), endpoints.originalTarget != e.target());
      changedEdges.add(e);
    }

    // Overlays are added only when some edge changed. They stay registered after this method
    // returns; removeOverlays must be called to put the original providers back.
    if(!changedEdges.isEmpty()) {
      // make sure that we can remove all edge data after layout again
      EdgeOverlayProvider sourceGroup = addEdgeOverlay(graph, PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
      EdgeOverlayProvider sourcePortGroup = addEdgeOverlay(graph, PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
      EdgeOverlayProvider targetGroup = addEdgeOverlay(graph, PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
      EdgeOverlayProvider targetPortGroup = addEdgeOverlay(graph, PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);

      // now we can iterate over all changed edges and add the correct port
      // data to them.
      for (IEdgeCursor ec = changedEdges.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();

        EdgeLayoutData.EdgeEndpoints endpoints = (EdgeLayoutData.EdgeEndpoints)endpointMap.get(e);

        // if the source changed add port constraints
        if(endpoints.originalSource != e.source()) {
          // add a source port
          portAssigner.getPortData(e).setSourceCandidate(createPortCandidate(graph, e, true));

          // A fresh Object equals no other value, so this edge shares its group id with no other
          // edge at the changed end.
          sourceGroup.setOverlayValue(e, new Object());
          // put in a dummy instance to be sure we have no conflicts
          sourcePortGroup.setOverlayValue(e, new Object());
        }

        // if the target changed add port constraints
        if(endpoints.originalTarget != e.target()) {
          // add a target port
          portAssigner.getPortData(e).setTargetCandidate(createPortCandidate(graph, e, false));

          targetGroup.setOverlayValue(e, new Object());
          // put in a dummy instance to be sure we have no conflicts
          targetPortGroup.setOverlayValue(e, new Object());
        }
      }
    }

    // call the core layout algorithm
    applyLayoutCore(graph);
  }

  /**
   * clips the given edge path depending on the given source and target changed flags.
   * if both flags are set to {@code true} an appropriate implementation of clipping is chosen
   * in order to determine correct bend points of the clipped edge.
   * @param graph the graph to process
   * @param edge the edge to clip
   * @param changedSource indicates if the source node has changed
   * @param changedTarget indicates if the target node has changed
   */
  private static void clipEdgeToBounds(final LayoutGraph graph, final Edge edge, final boolean changedSource, final boolean changedTarget) {
    // With neither flag set the path is left as it is.
    if(changedSource && changedTarget) {
      //Layoutgraph.clipEdgeOnBounds can handle this case
      LayoutGraphUtilities.clipEdgeOnBounds(graph, edge);
    }
    else if(changedSource) {
      // create a dummy bounds of size 0 on the target edge.
      YPoint targetPoint = graph.getTargetPointAbs(edge);
      YRectangle targetBounds = new YRectangle(targetPoint.getX(), targetPoint.getY(), 0, 0);

      // clip edge on source side bounds and dummy target bounds
      clipPathToBounds(graph, edge, graph.getBoundingBox(edge.source()), targetBounds);
    }
    else if(changedTarget) {
      // create a dummy bounds of size 0 on the source edge.
      YPoint sourcePoint = graph.getSourcePointAbs(edge);
      YRectangle sourceBounds = new YRectangle(sourcePoint.getX(), sourcePoint.getY(), 0, 0);

      // clip edge on target side bounds and dummy source bounds
      clipPathToBounds(graph, edge, sourceBounds, graph.getBoundingBox(edge.target()));
    }
  }

  /**
   * clips the path of the given edge at the given source and target bounds
   * and applies it if the clipped path is not empty
   */
  private static void clipPathToBounds(final LayoutGraph graph, final Edge edge, final YRectangle boundsSource, final YRectangle boundsTarget) {
    YPointPath path = LayoutGraphUtilities.clipPathOnBounds(graph.getPath(edge), boundsSource, boundsTarget);
    // An empty clipped path, for example when the whole path lies inside the bounds, leaves the
    // existing path untouched.
    if(path.length() > 0) {
      graph.setPath(edge, path);
    }
  }

  /**
   * Retrieves the dataprovider with the specified key and returns a overlay for this provider.
   * Through this overlay new values can be assigned for dedicated edges. When the core layout
   * is done, the original provider can be simply restored by setting it at the graph.
   */
  private EdgeOverlayProvider addEdgeOverlay(final LayoutGraph graph, final Object key) {
    EdgeOverlayProvider edgeOverlay;
    if(overlays == null) {
      overlays = new ArrayList();
    }

    // The overlay must be created before it is registered, because its constructor reads the
    // provider currently stored under key; registering first would make it wrap itself.
    edgeOverlay = new EdgeOverlayProvider(graph, key);
    graph.addDataProvider(key, edgeOverlay);

    overlays.add(edgeOverlay);

    return edgeOverlay;
  }

  /**
   * Restores the original data provider of data provider overlays created by this stage.
   */
  void removeOverlays() {
    if(overlays == null) {
      return;
    }

    for (final Object overlay1 : overlays) {
      EdgeOverlayProvider overlay = (EdgeOverlayProvider) overlay1;
      overlay.restoreProvider();
    }
    // Cleared so that a second call does nothing.
    overlays = null;
  }

  /**
   * Constructs a PortCandidate instance for the given source or target end node of the given edge depending
   * on the value of the isSource flag.
   */
  private PortCandidate createPortCandidate(final LayoutGraph lg, final Edge edge, final boolean isSource) {
    YPoint edgePoint = isSource ? lg.getSourcePointAbs(edge) : lg.getTargetPointAbs(edge);
    YRectangle bounds = lg.getBoundingBox(isSource ? edge.source() : edge.target());
    // The port direction follows from where the absolute end point lies relative to the end node's
    // box; the candidate pins the current relative offset at zero cost.
    int dir = PortSideFinder.getDirection(bounds,edgePoint);

    //get the relative portcoordinates
    YPoint rel_port_position = isSource ? lg.getSourcePointRel(edge) : lg.getTargetPointRel(edge);

    // create a PortCandidate instance for the computed values
    return PortCandidate.createCandidate(rel_port_position.getX(), rel_port_position.getY(), PortDirections.fromOrdinal(dir), 0.0d);
  }

  /**
   * Collects the leading path points that lie within the bounds of the given end of the edge,
   * relative to the given node's position; returns {@code null} if there are none.
   */
  private YList computePathPointsRelativeTo(final LayoutGraph lg, final Edge edge, final Node n, final boolean computeSourceSide) {
    // Bounds are those of the current end node, while coordinates are made relative to n, e.g. a
    // point at (110, 50) with n at (100, 40) is stored as (10, 10).
    YRectangle oldBox = lg.getBoundingBox(computeSourceSide ? edge.source() : edge.target());
    YList path;
    YList pointList = null;
    if (computeSourceSide) {
      path = lg.getPathList(edge);
    } else {
      path = lg.getPathList(edge);
      // Reversed so that the walk starts at the target end.
      path.reverse();
    }
    double cx, cy;
    cx = lg.getX(n);
    cy = lg.getY(n);

    // Only the leading run inside the box is kept: the first point outside stops the walk, and
    // null is returned when the first point is already outside.
    for (final Object aPath : path) {
      YPoint p = (YPoint) aPath;
      if (isPointInBounds(oldBox, p)) {
        if(pointList == null) {
          pointList = new YList();
        }
        pointList.add(new YPoint(p.getX() - cx, p.getY() - cy));
      } else {
        break;
      }
    }
    return pointList;
  }

  /**
   * determines whether the given point lies within the given bounds
   * @param rect the bounds to check
   * @param p the point to check
   * @return {@code true} if point lies within bounds, {@code false} otherwise
   */
  private static boolean isPointInBounds(final YRectangle rect, final YPoint p) {
    // The border counts as inside: with x=10 and width=20, both 10 and 30 pass, 30.5 does not.
    return p.x >= rect.x && p.x - rect.x <= rect.width && p.y >= rect.y
        && p.y - rect.y <= rect.height;
  }


  /**
   * simple implementation of an edge DataProvider that delegates a user defined edge
   * map for its overlay values or the original data provider if no overlay value could
   * be found for a queried edge object.
   */
  private static class EdgeOverlayProvider extends DataProviderAdapter {
    private Graph graph;
    private Object key;
    private IEdgeMap overlayMap;
    private IDataProvider originalProvider;

    EdgeOverlayProvider(final Graph graph, final Object key) {
      this.graph = graph;
      this.key = key;
      // Captures the provider registered under key at construction time; restoreProvider puts it
      // back, or removes the key if there was none.
      originalProvider = graph.getDataProvider(key);
      overlayMap = Maps.createHashedEdgeMap();
    }

    void restoreProvider() {
      if(originalProvider != null) {
        graph.addDataProvider(key, originalProvider);
      }
      else {
        graph.removeDataProvider(key);
      }
    }

    @Override
    public Object get(final Object item) {
      // retrieve an overlay value from overlay map
      if(originalProvider != null) {
        // A non-null overlay value wins, otherwise the original provider answers. Without an
        // original provider, edges with no overlay value yield null.
        Object obj = overlayMap.get(item);
        if(obj != null) {
          return obj;
        }
        else {
          return originalProvider.get(item);
        }
      }
      // if no original provider exists just return the overlay value
      return overlayMap.get(item);
    }

    public void setOverlayValue(final Object item, final Object value) {
      overlayMap.set(item, value);
    }
  }
}
