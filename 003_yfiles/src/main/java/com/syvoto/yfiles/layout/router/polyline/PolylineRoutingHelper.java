/*
 * Splits partly rerouted edges into chains of dummy edges joined by bend nodes, so that segments
 * selected for rerouting are handed to the router while the rest keep their sketch path.
 * splitRoutedEdges builds the chains, restricts port candidates at each joint to continue the
 * neighbouring fixed segment, and moves labels onto the dummies before hiding the originals. The
 * returned RoutedEdgeInfo list then drives removeOctilinearPadding, which takes back the extra
 * segment length added to rerouted octilinear dummies, and restoreEdgePaths, which stitches the
 * dummy paths onto the unhidden original edge, writes label positions back and deletes the bend
 * nodes. While a dummy edge is routed, the two per-edge overrides take the cell registrations of
 * its unflipped siblings out of the interval tracker and put them back afterwards.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.ILabelLayoutFactory;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.router.AutoScopeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The only instance state is hiddenEdgeLists, filled by initializeCurrentEdge and emptied again by
 * finalizeCurrentEdge; every other method is static and works only on its arguments.
 */
class PolylineRoutingHelper extends PathSearchExtension {
  private static final int SEGMENT_MARGIN = 5;
  /**
   * Distance in either axis by which a relative port may lie beyond the node border, or away from
   * the nearest side, and still be given that side as its direction.
   */
  private static final double PORT_TOLERANCE = 0.51d;
  /**
   * Padding added to the minimum first and last segment lengths of rerouted octilinear dummies and
   * subtracted again in removeOctilinearPadding; it is also the floor for the extra
   * perpendicular-port penalty of octilinear edges.
   */
  private static final double OCTILINEAR_MIN_SEGMENT_LENGTH = 5.0d;
  /**
   * Equals 1e6, so roundToScale keeps six decimal places.
   */
  private static final double ROUNDING_SCALE = Math.pow(10.0d, 6.0d);
  // hook lists taken from the edges that belong to the same original edge as the current edge;
  // each list carries its edge as last element while the current edge is routed
  private ArrayList hiddenEdgeLists;


  /**
   * Runs before an edge is routed and resets hiddenEdgeLists, so lists left from the previous edge
   * are not reused; finalizeCurrentEdge has to follow for the same edge to undo the changes made
   * here.
   */
  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    Edge currentEdge = context.getCurrentEdge();
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    Edge originalEdge;
    PolylineRouteContext routeContext = getConfiguration().getRouteContext();
    Object currentData = routeContext.getUserData(currentEdge);
    hiddenEdgeLists = null;
    // The test assumes ordinary edges carry themselves as user data, while splitRoutedEdges gives
    // each dummy its original edge, so a mismatch marks a dummy.
    if (currentData != currentEdge) {
      // currently routing one of the routed segments
      hiddenEdgeLists = new ArrayList();
      LayoutGraph graph = getConfiguration().getGraph();
      // The provider under this key has to be registered and be an IDataMap whenever dummy edges
      // are routed, or the cast or the later get fails.
      IDataMap splitsDP = (IDataMap) graph.getDataProvider(EdgeRouter.REGISTERED_EDGE_INFO_DPKEY);
      IEdgeCursor edges = graph.getEdgeCursor();
      for (; edges.ok(); edges.next()) {
        originalEdge = edges.edge();
        // Selects the fixed, unflipped dummies that come from the same original edge as the
        // current one.
        if (routeContext.getUserData(originalEdge) == currentData &&
            !routeContext.isFlipped(originalEdge)) {
          ArrayList splits = (ArrayList) splitsDP.get(originalEdge);
          if (splits != null) {
            hooks:
            {
              for (int i = 0; i < splits.size(); i++) {
                CellIntervalTracker.EdgeCellRegistration hook = (CellIntervalTracker.EdgeCellRegistration) splits.get(i);
                // Each registration stays out of the tracker until finalizeCurrentEdge registers
                // it again.
                hook.unregister();
                if (guard != null) {
                  break hooks;
                }
              }
              // Clearing the map entry and appending the edge as last element lets
              // finalizeCurrentEdge find the owner of a list without a second lookup.
              splitsDP.set(originalEdge, null);
              splits.add(originalEdge);
            }
            hiddenEdgeLists.add(splits);
          }
        }
        if (guard != null) {
          break;
        }
      }
    }
  }

  /**
   * Undoes initializeCurrentEdge: registrations go back into the tracker and each list returns to
   * its edge in the map.
   */
  @Override
  protected void finalizeCurrentEdge(PathSearchContext context) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    Edge originalEdge;
    if (hiddenEdgeLists != null) {
      LayoutGraph graph = context.getConfiguration().getGraph();
      IDataMap splitsDP = (IDataMap) graph.getDataProvider(EdgeRouter.REGISTERED_EDGE_INFO_DPKEY);
      // re-enable the hooks and put the lists back to their edges
      for (Iterator hiddenListsIt = hiddenEdgeLists.iterator(); hiddenListsIt.hasNext(); ) {
        ArrayList splits = (ArrayList) hiddenListsIt.next();
        // Taking the edge off the end leaves the list holding only registrations again, the form
        // in which it was stored.
        originalEdge = (Edge) splits.remove(splits.size() - 1);
        hooks:
        {
          for (int i = 0; i < splits.size(); i++) {
            CellIntervalTracker.EdgeCellRegistration hook = (CellIntervalTracker.EdgeCellRegistration) splits.get(i);
            hook.register();
            if (guard != null) {
              break hooks;
            }
          }
          splitsDP.set(originalEdge, splits);
        }
        if (guard != null) {
          break;
        }
      }
    }
  }


  /**
   * Returns one RoutedEdgeInfo for each original edge that was split; edges whose route info
   * selects all segments are not split and only get default port candidates at ends with a fixed
   * direction.
   */
  static final ArrayList splitRoutedEdges(LayoutGraph graph, EdgeRouter router, PolylineRouteContext routeContext, IEdgeMap edgeLabelStyles) {
    ArrayList routedEdges = new ArrayList();
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    // iterate over a copy of the edges so that the edges created for splitting are not visited
    EdgeList origEdgeList = new EdgeList(graph.getEdgeCursor());
    IEdgeCursor edges = origEdgeList.edges();
    while (edges.ok()) {
      Edge originalEdge = edges.edge();
      boolean flipped = routeContext.isFlipped(originalEdge);
      if (guard != null) {
        if (flipped) {
          return routedEdges;
        }
        break;
      }
      // Stays true when the edge is unflipped, has no segment indices, or all its indices fall
      // outside the path, and in each of these cases the edge is left untouched.
      boolean skip = true;
      if (flipped) {
        AutoScopeInfo routeInfo = router.getSegmentRouteInfo(originalEdge);
        ArrayList segmentsToRoute = routeInfo != null ? routeInfo.getSegmentsToRoute() : null;
        if (segmentsToRoute != null && !segmentsToRoute.isEmpty()) {
          YPointPath routedPath = graph.getPath(originalEdge);
          boolean[] routedSegments = new boolean[routedPath.getLineSegmentCount()];
          for (Iterator segmentIndices = segmentsToRoute.iterator(); segmentIndices.hasNext();) {
            int segmentIndex = ((Number) segmentIndices.next()).intValue();
            // Out-of-range indices are dropped silently; a path with 3 segments and indices {1, 5}
            // marks only segment 1.
            if (segmentIndex >= 0 && segmentIndex < routedPath.getLineSegmentCount()) {
              routedSegments[segmentIndex] = true;
              skip = false;
            }
          }
          if (!skip) {
            // A path whose segments are all selected needs no dummies, and since the split branch
            // needs both a selected and an unselected segment, any split path has at least two
            // segments.
            if (allSegmentsRouted(routedSegments)) {
              // the whole edge has been rerouted, so just adjust the port candidates
              if (routeInfo.getFixedDirection(0) != null) {
                copyPortCandidates(graph, routeContext, originalEdge, originalEdge, routeContext.getEdgeDescriptor(originalEdge), true);
              }
              if (routeInfo.getFixedDirection(routedSegments.length - 1) != null) {
                copyPortCandidates(graph, routeContext, originalEdge, originalEdge, routeContext.getEdgeDescriptor(originalEdge), false);
              }
            } else {
              // we have to split the edge for later rerouting
              RoutedEdgeInfo rerouteInfo = new RoutedEdgeInfo(originalEdge); {
                routedEdges.add(rerouteInfo);
              }
              int i = 0;
              int skippedSegments = 0;
              Node source = originalEdge.source();
              for (ILineSegmentCursor sgmnts = routedPath.lineSegments(); sgmnts.ok(); ++i, sgmnts.next()) {
                LineSegment segment = sgmnts.lineSegment();
                // Index 0 has no predecessor, so joints can only be found from the second segment
                // on.
                if (i != 0) {
                  // if the mode of routing has changed for the previous segment
                  if (routedSegments[i - 1] != routedSegments[i]) {
                    // The new node sits at the start of segment i, the point shared by segments i
                    // - 1 and i.
                    Node target = routeContext.createBendNode(segment.getFirstEndPoint()); {
                      rerouteInfo.dummyNodes.add(target);
                    }
                    Edge splittedEdge = routeContext.createEdge(source, target);
                    // Segment ranges are inclusive, from skippedSegments up to the segment before
                    // the joint.
                    rerouteInfo.dummyEdges.add(new DummyEdge(splittedEdge, skippedSegments, i - 1));
                    routeContext.setUserData(splittedEdge, originalEdge);
                    // Each dummy gets its own descriptor copy so that later changes, such as the
                    // octilinear padding, affect only that dummy.
                    EdgeLayoutDescriptor designation = routeContext.getEdgeDescriptor(originalEdge).createCopy();
                    // Only the first dummy starts at the original source, so only it keeps the
                    // source port location and the source port candidates; dummies starting at a
                    // bend node get no minimum first segment length.
                    if (originalEdge.source() == splittedEdge.source()) {
                      graph.setSourcePointAbs(splittedEdge, routedPath.getFirst());
                      copyPortCandidates(graph, routeContext, originalEdge, splittedEdge, designation, true);
                      if (guard != null) {
                        designation.setMinimumFirstSegmentLength(0.0d);
                      }
                    } else {
                      designation.setMinimumFirstSegmentLength(0.0d);
                    }
                    // Inner dummies end at a bend node, so the original minimum last segment
                    // length and intermediate routing points do not apply to them.
                    designation.setMinimumLastSegmentLength(0.0d);
                    designation.setIntermediateRoutingPoints(null);
                    routeContext.setEdgeDescriptor(splittedEdge, designation);
                    // The flags differ at a joint, so a selected segment i means the finished
                    // range before it is unselected: that dummy is marked unflipped and keeps its
                    // sketch points, while in the other case it is flipped and left to the router.
                    if (routedSegments[i]) {
                      // will be routed - i.e. was flipped
                      routeContext.setFlipped(splittedEdge, false);
                      setPathSegments(graph, splittedEdge, routedPath, skippedSegments, i);
                      if (guard != null) {
                        routeContext.setFlipped(splittedEdge, true);
                      }
                    } else {
                      routeContext.setFlipped(splittedEdge, true);
                    }
                    // The bend node becomes the source of the next dummy, whose range starts at
                    // segment i.
                    source = target;
                    skippedSegments = i;
                  }
                  // Runs in the same iteration as a joint at the last segment, so a joint there
                  // yields the inner dummy and then a one-segment last dummy.
                  if (i == routedPath.getLineSegmentCount() - 1) {
                    // last edge
                    Edge lastEdge = routeContext.createEdge(source, originalEdge.target()); {
                      routeContext.setUserData(lastEdge, originalEdge);
                      // The last dummy ends at the original target point; its range runs from
                      // skippedSegments to the final segment, so setPathSegments gets i + 1 as its
                      // exclusive end.
                      graph.setTargetPointAbs(lastEdge, routedPath.getLast());
                      if (routedSegments[i]) {
                        // will be routed
                        routeContext.setFlipped(lastEdge, true);
                        if (guard != null) {
                          routeContext.setFlipped(lastEdge, false);
                          setPathSegments(graph, lastEdge, routedPath, skippedSegments, i + 1);
                        }
                      } else {
                        // will stay
                        routeContext.setFlipped(lastEdge, false);
                        setPathSegments(graph, lastEdge, routedPath, skippedSegments, i + 1);
                      }
                      EdgeLayoutDescriptor designation = routeContext.getEdgeDescriptor(originalEdge).createCopy();
                      // The last dummy starts at the original source only when no joint was found,
                      // which the split branch does not allow, so this normally falls to the zero
                      // first segment length.
                      if (originalEdge.source() == lastEdge.source()) {
                        graph.setSourcePointAbs(lastEdge, routedPath.getFirst());
                        copyPortCandidates(graph, routeContext, originalEdge, lastEdge, designation, true);
                        if (guard != null) {
                          designation.setMinimumFirstSegmentLength(0.0d);
                        }
                      } else {
                        designation.setMinimumFirstSegmentLength(0.0d);
                      }
                      // Only the last dummy inherits the target port candidates and keeps the
                      // original minimum last segment length.
                      copyPortCandidates(graph, routeContext, originalEdge, lastEdge, designation, false);
                      designation.setIntermediateRoutingPoints(null);
                      routeContext.setEdgeDescriptor(lastEdge, designation);
                      rerouteInfo.dummyEdges.add(new DummyEdge(lastEdge, skippedSegments, i));
                    }
                  }
                }
                if (guard != null) {
                  break;
                }
              }
            }
          }
        }
      }
      edges.next();
    }

    // The second phase runs only when at least one edge was split.
    if (!routedEdges.isEmpty() || guard != null && edges.ok()) {
      // move the labels to the dummy edges and hide the original edges
      DummyEdge previousDummy = null;
      DummyEdge dummy = null;
      IDataProvider originalLayoutDP = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
      if (router.integratedLabelingActive) {
        // While integrated labeling is active, label lookups first see the data assigned to
        // dummies in edgeLabelStyles and fall back to the provider that was registered before.
        graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, new MergedLabelDataProvider(edgeLabelStyles, originalLayoutDP));
      }

      ILabelLayoutFactory labelFactory = null;
      for (Iterator routedEdgesIt = routedEdges.iterator(); routedEdgesIt.hasNext();) {
        RoutedEdgeInfo routedEdgeInfo = (RoutedEdgeInfo) routedEdgesIt.next();
        labels:
        {
          // Label data of the original edge is read here, while the edge is still visible, and
          // each label goes to the dummy whose segment range holds the label's segment.
          if (router.isIntegratedEdgeLabelingEnabled() || router.isEdgeLabelConsiderationEnabled()) {
            AutoScopeInfo routeInfo = router.getSegmentRouteInfo(
                routedEdgeInfo.edge);

            // assign the label data to the dummy edges
            // this has to be done before hiding the original edge
            if (router.integratedLabelingActive) {
              // An original edge without label data keeps its dummies unlabeled, but is still
              // hidden and gets its joint port candidates below.
              if (originalLayoutDP == null || originalLayoutDP.get(routedEdgeInfo.edge) == null) {
                break labels;
              }
              LabelLayoutData[] autoLabelData = (LabelLayoutData[]) originalLayoutDP.get(routedEdgeInfo.edge);
              // An empty array needs no factory and no assignment.
              if (autoLabelData.length > 0) {
                if (labelFactory == null) {
                  labelFactory = LayoutGraphUtilities.getLabelFactory(graph);
                }
                assignLabelLayouts(graph, routeContext, labelFactory, edgeLabelStyles, routedEdgeInfo,
                    autoLabelData, routeInfo);
              }
              if (guard == null) {
                break labels;
              }
            }
            // Reached when integrated labeling is not active; labels are then cloned onto dummies
            // as layouts and remembered for write-back in restoreEdgePaths.
            if (router.isEdgeLabelConsiderationEnabled()) {
              IEdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(routedEdgeInfo.edge);
              if (labelLayouts != null && labelLayouts.length > 0) {
                if (labelFactory == null) {
                  labelFactory = LayoutGraphUtilities.getLabelFactory(graph);
                }
                transferLabelLayouts(graph, routeInfo, labelFactory, routedEdgeInfo, labelLayouts);
              }
            }
          }
        }

        // Hiding takes the original edge out of routing; restoreEdgePaths unhides it and gives it
        // the stitched path.
        graph.hide(routedEdgeInfo.edge);
        previousDummy = null;
        for (int i = 0; i < routedEdgeInfo.dummyEdges.size(); ++i) {
          dummy = (DummyEdge) routedEdgeInfo.dummyEdges.get(i);
          Edge currentEdge = dummy.edge;
          AutoScopeInfo routeInfo = router.getSegmentRouteInfo(routedEdgeInfo.edge);

          // Port candidates are restricted only at joints where a fixed dummy meets a rerouted
          // one, so the rerouted part continues in the direction of the fixed segment next to it.
          if (previousDummy != null) {
            if (!routeContext.isFlipped(previousDummy.edge) &&
                routeContext.isFlipped(
                    currentEdge)) {
              // restrict the source port candidates of the current edge to the direction of the previous edge
              YPointPath routedPath = graph.getPath(previousDummy.edge);
              LineSegment lastSgmnt = routedPath.getLineSegment(routedPath.getLineSegmentCount() - 1);
              // The fixed direction is looked up at the first segment of the rerouted dummy;
              // without one, candidates follow the orientation of the previous dummy's last
              // segment.
              Direction portDir = routeInfo.getFixedDirection(dummy.firstSegment);
              ArrayList candidates;
              if (portDir != null) {
                candidates = directionPortCandidates(
                    portDir, lastSgmnt, false,
                        routeContext.getEdgeDescriptor(currentEdge).getPenaltySettings().getSketchViolationPenalty());
                if (guard != null) {
                  candidates = segmentPortCandidates(lastSgmnt, false, routeContext.getEdgeDescriptor(currentEdge));
                }
              } else {
                candidates = segmentPortCandidates(lastSgmnt, false, routeContext.getEdgeDescriptor(currentEdge));
              }
              // The candidates go to the source end of the rerouted dummy, the end at the shared
              // bend node.
              routeContext.setPortCandidates(currentEdge, candidates, true);
            }
            if (routeContext.isFlipped(previousDummy.edge) &&
                !routeContext.isFlipped(
                    currentEdge)) {
              // restrict the target port candidates of the previous edge to the direction of the current edge
              YPointPath nextPath = graph.getPath(currentEdge);
              LineSegment firstSgmnt = nextPath.getLineSegment(0);
              // The direction is mirrored because it is applied at the target end of the rerouted
              // dummy; the sketch segment is the first segment of the fixed dummy that follows.
              Direction portDir = routeInfo.getFixedDirection(previousDummy.lastSegment);
              ArrayList candidates;
              if (portDir != null) {
                EdgeLayoutDescriptor descriptor = routeContext.getEdgeDescriptor(currentEdge);
                candidates = directionPortCandidates(
                    portDir.getMirror(), firstSgmnt, true,
                        descriptor.getPenaltySettings().getSketchViolationPenalty());
                if (guard != null) {
                  candidates = segmentPortCandidates(firstSgmnt, true, routeContext.getEdgeDescriptor(previousDummy.edge));
                }
              } else {
                candidates = segmentPortCandidates(firstSgmnt, true, routeContext.getEdgeDescriptor(previousDummy.edge));
              }
              routeContext.setPortCandidates(previousDummy.edge, candidates, false);
            }
          }

          // octilinear dummy edges that will be routed get longer minimum first and last segments
          if (routeContext.isFlipped(currentEdge)) {
            EdgeLayoutDescriptor descriptor = routeContext.getEdgeDescriptor(currentEdge);
            if (descriptor.getRoutingStyle().value() == EdgeRoutingStyle.OCTILINEAR.value()) {
              // A descriptor with minimum lengths 10 and 10 becomes 15 and 15 here, and
              // removeOctilinearPadding takes the 5 off again.
              descriptor.setMinimumFirstSegmentLength(descriptor.getMinimumFirstSegmentLength() + OCTILINEAR_MIN_SEGMENT_LENGTH);
              descriptor.setMinimumLastSegmentLength(descriptor.getMinimumLastSegmentLength() + OCTILINEAR_MIN_SEGMENT_LENGTH);
            }
          }

          previousDummy = dummy;
          if (guard != null) {
            break;
          }
        }
        if (guard != null) {
          break;
        }
      }
    }
    return routedEdges;
  }

  /**
   * With no candidates and no port constraint on the original end, default candidates from the
   * sketch port are put on the new edge, which is how the unsplit case with newEdge equal to
   * originalEdge gets them; otherwise existing candidates and constraint are copied to a different
   * new edge.
   */
  private static void copyPortCandidates(LayoutGraph graph, PolylineRouteContext routeContext, Edge originalEdge, Edge newEdge, EdgeLayoutDescriptor descriptor, boolean source) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    Collection originalCandidates = routeContext.getPortCandidates(originalEdge, source);
    // Both must be missing, since an existing port constraint alone also counts as a port
    // restriction to keep.
    if (originalCandidates == null && routeContext.getPortConstraint(originalEdge, source) == null) {
      // supply default port candidates pointing in the direction of the original port
      ArrayList candidates = createPortCandidates(graph, originalEdge, descriptor, source);
      if (candidates != null) {
        routeContext.setPortCandidates(newEdge, candidates, source);
      }

      if (guard == null) {
        return;
      }
    }

    // copy port candidates to the new edge
    if (newEdge != originalEdge) {
      // Candidates and constraint are copied together so the new end keeps the same restriction as
      // the original end.
      routeContext.setPortCandidates(newEdge, originalCandidates, source);
      routeContext.setPortConstraint(newEdge, routeContext.getPortConstraint(originalEdge, source), source);
    }
  }

  /**
   * Returns null when the relative port is not close to any side of its node; otherwise the list
   * holds a fixed candidate at the sketch port only when sketch violations carry a positive
   * penalty, and a candidate in any direction at that penalty.
   */
  private static ArrayList createPortCandidates(LayoutGraph graph, Edge originalEdge, EdgeLayoutDescriptor descriptor, boolean atSource) {
    YPoint port = atSource ? graph.getSourcePointRel(originalEdge) : graph.getTargetPointRel(originalEdge);
    int candidateDirection = nearestPortDirection(graph.getNodeLayout(atSource ? originalEdge.source() : originalEdge.target()), port);
    if (candidateDirection != -1) {
      ArrayList portCandidates = new ArrayList(2);
      // With a penalty of 0 the fixed candidate is omitted and the single any-direction candidate
      // costs nothing.
      if (descriptor.getPenaltySettings().getSketchViolationPenalty() > 0) {
        // add as a fixed candidate
        portCandidates.add(PortCandidate.createCandidate(port.getX(), port.getY(),
            PortDirections.fromOrdinal(candidateDirection), 0.0d));
      }
      portCandidates.add(PortCandidate.createCandidate(PortDirections.ANY, descriptor.getPenaltySettings().getSketchViolationPenalty()));
      return portCandidates;
    } else {
      return null;
    }
  }

  /**
   * Works on a port relative to the node centre, with the node spanning half its width and height
   * to each side; returns a port direction value, or -1 when no side fits.
   */
  private static int nearestPortDirection(INodeLayout node, YPoint port) {
    // only identify direction if we are nearly on node border
    double noLeft = -node.getWidth() * 0.5d;
    double noRight = node.getWidth() * 0.5d;
    double noTop = -node.getHeight() * 0.5d;
    double noBottom = node.getHeight() * 0.5d;

    // Points more than the tolerance outside the node box in either axis get no side.
    if (Math.abs(port.getX()) > node.getWidth() * 0.5d + PORT_TOLERANCE ||
        Math.abs(port.getY()) > node.getHeight() * 0.5d + PORT_TOLERANCE) {
      return -1;
    }

    // Exact hits are tested in the order top, right, bottom, left, so a port exactly on a corner
    // counts as top or right.
    if (port.getY() == noTop) {
      return PortDirections.NORTH.value();
    } else if (port.getX() == noRight) {
      return PortDirections.EAST.value();
    } else if (port.getY() == noBottom) {
      return PortDirections.SOUTH.value();
    } else if (port.getX() == noLeft) {
      return PortDirections.WEST.value();
    } else {
      // find nearest side
      int candidateDirection = PortDirections.NORTH.value();
      // Ties keep the earlier side because only a strictly smaller distance replaces it; for a
      // 40x20 node and port (19.8, 3) the distances are 13, 0.2, 7 and 39.8, giving east with 0.2
      // below the tolerance.
      double minDistance = Math.abs(noTop - port.getY());
      double distance = Math.abs(noRight - port.getX());
      if (distance < minDistance) {
        minDistance = distance;
        candidateDirection = PortDirections.EAST.value();
      }
      distance = Math.abs(noBottom - port.getY());
      if (distance < minDistance) {
        minDistance = distance;
        candidateDirection = PortDirections.SOUTH.value();
      }
      distance = Math.abs(noLeft - port.getX());
      if (distance < minDistance) {
        minDistance = distance;
        candidateDirection = PortDirections.WEST.value();
      }

      // A port deep inside the node fails here; the centre of a 40x20 node is 10 away from top and
      // bottom, so it returns -1.
      if (minDistance < PORT_TOLERANCE) {
        return candidateDirection;
      } else {
        return -1;
      }
    }
  }


  /**
   * Builds candidates at the node centre: the given direction costs nothing, and the other sides
   * cost the given penalty, with the side that continues the sketch segment listed first when the
   * segment runs across the given direction.
   */
  private static ArrayList directionPortCandidates(Direction portDirection, LineSegment sketchLine, boolean useSketchDirection, double penalty) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    ArrayList portCandidates = new ArrayList(3);

    // Vertical fixed directions put north (up) or south (down) first at no cost.
    if (Direction.UP.equals(portDirection) || Direction.DOWN.equals(portDirection)) {
      boolean positive = Direction.UP.equals(portDirection);
      portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d,
          PortDirections.fromOrdinal(positive ? PortDirections.NORTH.value() : PortDirections.SOUTH.value()), 0.0d));
      if (sketchLine.isHorizontal()) {
        // The comparison picks the side from the segment direction and useSketchDirection
        // together: a rightward segment gives west when useSketchDirection is true, east when it
        // is false.
        if (sketchLine.getDeltaX() > 0.0d == useSketchDirection) {
          portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.WEST, penalty));
          if (guard != null) {
            portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.EAST, penalty));
          }
        } else {
          portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.EAST, penalty));
        }
        // The opposite vertical side is added last, giving three candidates in this branch.
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.fromOrdinal(positive ? PortDirections.SOUTH.value() : PortDirections.NORTH.value()), penalty));
        if (guard != null) {
          portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.WEST, penalty));
          portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.EAST, penalty));
        }
      } else {
        // A segment not horizontal offers both horizontal sides at the penalty, again three
        // candidates.
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.WEST, penalty));
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.EAST, penalty));
      }

      if (guard == null) {
        return portCandidates;
      }
    }
    // Any direction other than up or down lands here; only right maps to east, all others to west.
    boolean positive = Direction.RIGHT.equals(portDirection);
    portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, 
        PortDirections.fromOrdinal(positive ? PortDirections.EAST.value() : PortDirections.WEST.value()), 0.0d));

    if (sketchLine.isVertical()) {
      // Same rule on the vertical axis: a segment with positive deltaY gives north when
      // useSketchDirection is true, south when it is false.
      if (sketchLine.getDeltaY() > 0.0d == useSketchDirection) {
        portCandidates.add(
            PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.NORTH, penalty));
        if (guard != null) {
          portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.SOUTH, penalty));
        }
      } else {
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.SOUTH, penalty));
      }
      portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d,
          PortDirections.fromOrdinal(positive ? PortDirections.WEST.value() : PortDirections.EAST.value()), penalty));

      if (guard == null) {
        return portCandidates;
      }
    }


    // A segment that is not vertical offers both vertical sides at the penalty.
    portCandidates.add(
        PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.SOUTH, penalty));
    portCandidates.add(
        PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.NORTH, penalty));

    return portCandidates;
  }


  /**
   * Assumes the i-th entry of labelLayoutData belongs to the i-th label layout of the routed edge,
   * as both are indexed by the same i.
   */
  private static void assignLabelLayouts(LayoutGraph graph, PolylineRouteContext routeContext,
                                         ILabelLayoutFactory labelFactory,
                                         IEdgeMap edgeLabelStyles,
                                         RoutedEdgeInfo routedEdgeInfo, LabelLayoutData[] labelLayoutData, AutoScopeInfo routeInfo) {
    Edge routedEdge = routedEdgeInfo.edge;
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    int i = 0;
    for (; i < labelLayoutData.length; ++i) {
      LabelLayoutData currentStyle = labelLayoutData[i];
      // see which one of the dummy edges holds this label
      DummyEdge dummy = routedEdgeInfo.findDummyEdge(
          routeInfo.getLabelSegmentIndex(i));
      routerLabel:
      {
        // A label on a selected segment whose dummy will be rerouted goes to the integrated
        // labeler through that dummy's entry in edgeLabelStyles.
        if (routeInfo.isLabelAtSelectedSegment(i) && routeContext.isFlipped(dummy.edge)) {
          // assign this one for the automatic layout
          appendLabelData(dummy.edge, currentStyle, edgeLabelStyles);
          if (guard == null) {
            break routerLabel;
          }
        }
        // Other labels keep their current place: the box is computed from the label model on the
        // original edge and a label with that box is added to the dummy.
        IEdgeLabelLayout previousLayout = graph.getEdgeLabelLayout(routedEdge)[i];
        YOrientedRectangle originalLabelBox = previousLayout.getLabelModel().getLabelPlacement(
                previousLayout.getOrientedBox().getSize(),
                graph.getEdgeLayout(routedEdge),
                graph.getNodeLayout(routedEdge.source()),
                graph.getNodeLayout(routedEdge.target()),
                previousLayout.getModelParameter());
        IEdgeLabelLayout clonedLayout = labelFactory.createLabelLayout(dummy.edge,
            new YOrientedRectangle(originalLabelBox),
            previousLayout.getLabelModel(),
            previousLayout.getPreferredPlacementDescriptor());
        labelFactory.addLabelLayout(dummy.edge, clonedLayout);
        // The label data is updated to the same box so both sources agree on the label position.
        currentStyle.getBounds().adoptValues(originalLabelBox);
      }
      if (guard != null) {
        break;
      }
    }
  }

  /**
   * Example: a dummy holding two entries gets a new array of three with the added data last; a
   * dummy with none gets a one-element array.
   */
  private static void appendLabelData(Edge dummy, LabelLayoutData additionalData, IEdgeMap edgeLabelStyles) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    if (edgeLabelStyles.get(dummy) == null) {
      edgeLabelStyles.set(dummy, new LabelLayoutData[]{additionalData});
      if (guard == null) {
        return;
      }
    }
    LabelLayoutData[] oldArray = (LabelLayoutData[]) edgeLabelStyles.get(dummy);
    LabelLayoutData[] newArray = new LabelLayoutData[oldArray.length + 1];
    System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
    newArray[newArray.length - 1] = additionalData;
    edgeLabelStyles.set(dummy, newArray);
  }

  /**
   * Labels on segments selected for rerouting are left out; each other label is cloned onto the
   * dummy holding its segment, and its original layout is stored on that dummy in the same order
   * as the clones.
   */
  private static void transferLabelLayouts(LayoutGraph graph, AutoScopeInfo scopeInfo, ILabelLayoutFactory labelFactory,
                                           RoutedEdgeInfo routedEdgeInfo, IEdgeLabelLayout[] labelLayouts) {
    // The set of selected segments serves for fast lookup of the label segment index.
    HashSet ignoredSegments = new HashSet(scopeInfo.getSegmentsToRoute());
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    int i = 0;
    for (; i < labelLayouts.length; ++i) {
      IEdgeLabelLayout currentLayout = labelLayouts[i];
      if (!ignoredSegments.contains(scopeInfo.getLabelSegmentIndex(i))) {
        // see which one of the dummy edges holds this label
        DummyEdge dummy = routedEdgeInfo.findDummyEdge(
            scopeInfo.getLabelSegmentIndex(i));
        Edge originalEdge = graph.getOwner(currentLayout);
        YOrientedRectangle originalLabelBox = currentLayout.getLabelModel().getLabelPlacement(
                currentLayout.getOrientedBox().getSize(),
                graph.getEdgeLayout(originalEdge),
                graph.getNodeLayout(originalEdge.source()),
                graph.getNodeLayout(originalEdge.target()),
                currentLayout.getModelParameter());
        IEdgeLabelLayout clonedLayout = labelFactory.createLabelLayout(dummy.edge,
            originalLabelBox,
            currentLayout.getLabelModel(),
            currentLayout.getPreferredPlacementDescriptor());
        labelFactory.addLabelLayout(dummy.edge, clonedLayout);
        // restoreEdgePaths pairs the j-th stored layout with the j-th label layout of the dummy,
        // so clones and originals must be added in the same order.
        dummy.addLabelLayout(currentLayout);
      }
      if (guard != null) {
        break;
      }
    }
  }

  /**
   * Collects the first point of each segment in the half-open index range plus the end of its last
   * segment; for range 1..3 on points p0..p4 the path becomes p1, p2, p3.
   */
  private static void setPathSegments(LayoutGraph graph, Edge splittedEdge, YPointPath routedPath, int firstSegmentIndex, int lastSegmentIndex) {
    YList points = new YList();
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    for (int i = firstSegmentIndex; i < lastSegmentIndex; ++i) {
      LineSegment sgmnt = routedPath.getLineSegment(i);
      points.add(sgmnt.getFirstEndPoint());
      if (guard != null) {
        return;
      }
      if (i == lastSegmentIndex - 1) {
        points.add(sgmnt.getSecondEndPoint());
      }
    }
    graph.setPath(splittedEdge, points);
  }

  /**
   * Builds candidates at the node centre from a fixed sketch segment: the side continuing that
   * segment costs nothing, the two perpendicular sides cost diagPortPenalty, and a segment neither
   * horizontal nor vertical yields one any-direction candidate at no cost.
   */
  private static ArrayList segmentPortCandidates(LineSegment sketchLine, boolean useSketchDirection, EdgeLayoutDescriptor desc) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    ArrayList portCandidates = new ArrayList(3);
    double bendPenalty = desc.getPenaltySettings().getBendPenalty();
    // the penalty for the perpendicular directions; octilinear edges add the greater of a fixed minimum and the double bend penalty
    double diagPortPenalty = bendPenalty + (desc.getRoutingStyle().value() == EdgeRoutingStyle.OCTILINEAR.value() ?
        Math.max(2.0d * bendPenalty, OCTILINEAR_MIN_SEGMENT_LENGTH) : 0.0d);

    // Uses EdgeRouter's own test for horizontal rather than the segment's, unlike
    // directionPortCandidates.
    if (EdgeRouter.isHorizontalSegment(sketchLine)) {
      // Same selection rule as in directionPortCandidates: a rightward segment gives west when
      // useSketchDirection is true, east when it is false.
      if (sketchLine.getDeltaX() > 0.0d == useSketchDirection) {
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.WEST, 0.0d));
        if (guard != null) {
          portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.EAST, 0.0d));
        }
      } else {
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.EAST, 0.0d));
      }
      // Example: bend penalty 1 gives 1 for orthogonal edges and 1 + max(2, 5) = 6 for octilinear
      // ones.
      portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.NORTH, diagPortPenalty));
      portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.SOUTH, diagPortPenalty));

      if (guard == null) {
        return portCandidates;
      }
    }
    if (EdgeRouter.isVerticalSegment(sketchLine)) {
      if (sketchLine.getDeltaY() > 0.0d == useSketchDirection) {
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.NORTH, 0.0d));
        if (guard != null) {
          portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.SOUTH, 0.0d));
        }
      } else {
        portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.SOUTH, 0.0d));
      }
      portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.EAST, diagPortPenalty));
      portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.WEST, diagPortPenalty));

      if (guard == null) {
        return portCandidates;
      }
    }

    // Only a sloped segment reaches this point when neither branch above returned.
    portCandidates.add(PortCandidate.createCandidate(0.0d, 0.0d, PortDirections.ANY, 0.0d));
    return portCandidates;
  }


  /**
   * Reverses the padding that splitRoutedEdges adds to flipped octilinear dummies, so it must run
   * once for the same list and only after that padding was added.
   */
  static final void removeOctilinearPadding(PolylineRouteContext routeContext, ArrayList reroutingInfo) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    if (reroutingInfo != null && !reroutingInfo.isEmpty()) {
      for (Iterator reroutingInfoIt = reroutingInfo.iterator(); reroutingInfoIt.hasNext();) {
        RoutedEdgeInfo routedEdgeInfo = (RoutedEdgeInfo) reroutingInfoIt.next(); {
          for (int i = 0; i < routedEdgeInfo.dummyEdges.size(); ++i) {
            Edge splittedEdge = ((DummyEdge) routedEdgeInfo.dummyEdges.get(i)).edge;
            if (routeContext.isFlipped(splittedEdge)) {
              EdgeLayoutDescriptor desc = routeContext.getEdgeDescriptor(splittedEdge);
              if (desc.getRoutingStyle().value() == EdgeRoutingStyle.OCTILINEAR.value()) {
                desc.setMinimumFirstSegmentLength(desc.getMinimumFirstSegmentLength() - OCTILINEAR_MIN_SEGMENT_LENGTH);
                desc.setMinimumLastSegmentLength(desc.getMinimumLastSegmentLength() - OCTILINEAR_MIN_SEGMENT_LENGTH);
              }
            }

            if (guard != null) {
              break;
            }
          }
          if (guard != null) {
            break;
          }
        }
      }
    }
  }

  /**
   * Rebuilds each original edge from its dummies in path order, writes label positions back from
   * the dummies to the original labels and removes the bend nodes.
   */
  static final void restoreEdgePaths(LayoutGraph graph, PolylineRouteContext routeContext, ArrayList reroutingInfo) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    if (reroutingInfo != null && !reroutingInfo.isEmpty()) {
      for (Iterator reroutingInfoIt = reroutingInfo.iterator(); reroutingInfoIt.hasNext();) {
        RoutedEdgeInfo routedEdgeInfo = (RoutedEdgeInfo) reroutingInfoIt.next();
        Edge edge = routedEdgeInfo.edge;
        // The original edge has to be visible again before its path and label parameters are set
        // below.
        graph.unhide(edge);
        YList newPath = new YList();

        int i;
        edges:
        for (i = 0; i < routedEdgeInfo.dummyEdges.size(); ++i) {
          Edge splittedEdge = ((DummyEdge) routedEdgeInfo.dummyEdges.get(i)).edge;
          YList pathPoints = graph.getPathList(splittedEdge);

          boolean flipped = routeContext.isFlipped(splittedEdge);

          if (flipped) {
            // remove collinear points
            removeCollinearPoints(pathPoints);
          }

          // Example: an accumulated path ending (0,0),(10,0) and a next path (10,0),(20,0),(20,10)
          // lose the shared (10,0) by popLast, and because (0,0),(10,0),(20,0) are collinear the
          // joint point is popped as well, giving (0,0),(20,0),(20,10).
          if (!newPath.isEmpty()) {
            // the shared point is taken from the next path
            newPath.popLast();
            if (isCollinear((YPoint) newPath.last(), (YPoint) pathPoints.first(),
                (YPoint) pathPoints.firstCell().succ().getInfo())) {
              // pop the straight node
              pathPoints.pop();
            }
          }

          newPath.addAll(pathPoints);

          if (guard != null) {
            break edges;
          }
        }

        // The path has to be set before the label loop, because label parameters are computed
        // against the original edge layout.
        graph.setPath(edge, newPath);

        // restore previously "hidden" labels
        labels:
        for (i = 0; i < routedEdgeInfo.dummyEdges.size(); ++i) {
          DummyEdge dummyEdge = (DummyEdge) routedEdgeInfo.dummyEdges.get(i);
          Edge splittedEdge = dummyEdge.edge;

          // Only dummies that got labels through transferLabelLayouts hold stored layouts.
          if (dummyEdge.labelLayouts != null) {
            IEdgeLabelLayout[] newlyRoutedLayouts = graph.getEdgeLabelLayout(splittedEdge);

            for (int j = 0; j < newlyRoutedLayouts.length; ++j) {
              IEdgeLabelLayout currentLayout = newlyRoutedLayouts[j];
              YOrientedRectangle newLabelBox = currentLayout.getLabelModel().getLabelPlacement(
                      currentLayout.getOrientedBox().getSize(),
                      graph.getEdgeLayout(splittedEdge),
                      graph.getNodeLayout(splittedEdge.source()),
                      graph.getNodeLayout(splittedEdge.target()),
                      currentLayout.getModelParameter());
              // The box placed on the dummy is turned into a model parameter of the original label
              // relative to the original edge, and the oriented box is updated to match.
              IEdgeLabelLayout originalLayout = (IEdgeLabelLayout) dummyEdge.labelLayouts.get(j);
              originalLayout.setModelParameter(originalLayout.getLabelModel().createModelParameter(newLabelBox,
                  graph.getEdgeLayout(edge),
                  graph.getNodeLayout(edge.source()),
                  graph.getNodeLayout(edge.target())));
              originalLayout.getOrientedBox().adoptValues(newLabelBox);
              if (guard != null) {
                break labels;
              }
            }
          }
        }

        // Removing a bend node also removes the dummy edges attached to it, so no dummy edge has
        // to be removed separately.
        for (INodeCursor nc = routedEdgeInfo.dummyNodes.nodes(); nc.ok(); nc.next()) {
          graph.removeNode(nc.node());
          if (guard != null) {
            break;
          }
        }
      }
    }
  }

  /**
   * Removes all collinear points from a point list.
   * This works independently of the edge's direction.
   */
  static final void removeCollinearPoints(YList pathPoints) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    // Paths with fewer than three points have no inner point to test.
    if (pathPoints.size() < 3) {
      return;
    }

    ListCell previous = pathPoints.firstCell();
    ListCell current = previous.succ();
    ListCell next = current.succ();
    while (next != null) {
      ListCell nextNext = next.succ();
      // Points that turn back on the same line also test as collinear, so (0,0),(10,0),(5,0) loses
      // its middle point.
      if (isCollinear((YPoint) previous.getInfo(), (YPoint) current.getInfo(), (YPoint) next.getInfo())) {
        // After a removal, previous stays in place, so a run of collinear points shrinks to its
        // two ends; (0,0),(5,0),(10,0),(10,5) becomes (0,0),(10,0),(10,5), and the first and last
        // points are kept.
        pathPoints.removeCell(current);
        if (guard != null) {
          previous = current;
        }
      } else {
        previous = current;
      }
      current = next;
      next = nextNext;
      if (guard != null) {
        break;
      }
    }
  }

  /**
   * The rounded retry accepts points that are collinear only up to differences beyond the sixth
   * decimal place.
   */
  private static boolean isCollinear(YPoint p1, YPoint p2, YPoint p3) {
    if (Geom.orientation(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y) == 0) {
      return true;
    } else {
      // we also check with rounded coordinates
      double p1x = roundToScale(p1.x);
      double p1y = roundToScale(p1.y);
      double p2x = roundToScale(p2.x);
      double p2y = roundToScale(p2.y);
      double p3x = roundToScale(p3.x);
      double p3y = roundToScale(p3.y);
      return Geom.orientation(p1x, p1y, p2x, p2y, p3x, p3y) == 0;
    }
  }

  /**
   * Example: 1.23456789 becomes 1234567.89, rounds to 1234568 and returns 1.234568.
   */
  private static double roundToScale(double value) {
    return Math.rint(value * ROUNDING_SCALE) / ROUNDING_SCALE;
  }

  /**
   * Returns true only when every flag is set; an empty array also gives true.
   */
  private static boolean allSegmentsRouted(boolean[] routed) {
    GraphObject[] guard = PathSearchExtension.getGuardObjects();
    for (int i = 0; i < routed.length; ++i) {
      if (guard != null) {
        return routed[i];
      }
      if (!routed[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * One piece of a split edge: firstSegment and lastSegment are the inclusive segment range of the
   * original path that it covers.
   */
  static class DummyEdge {
    Edge edge;
    int firstSegment;
    int lastSegment;
    /**
     * Original label layouts whose clones were put on this dummy, in the order of those clones;
     * stays null when it got none.
     */
    ArrayList labelLayouts;

    DummyEdge(Edge edge, int firstSegment, int lastSegment) {
      this.edge = edge;
      this.firstSegment = firstSegment;
      this.lastSegment = lastSegment;
    }

    void addLabelLayout(IEdgeLabelLayout labelLayout) {
      if (labelLayouts == null) {
        labelLayouts = new ArrayList(3);
      }
      labelLayouts.add(labelLayout);
    }

  }

  /**
   * Bookkeeping for one split original edge, created by splitRoutedEdges and consumed by
   * removeOctilinearPadding and restoreEdgePaths.
   */
  static class RoutedEdgeInfo {
    Edge edge;
    /**
     * Dummies in order from the original source to the original target, which restoreEdgePaths
     * relies on when joining their paths.
     */
    ArrayList dummyEdges = new ArrayList(4);
    /**
     * The bend nodes created at the joints, removed again in restoreEdgePaths.
     */
    NodeList dummyNodes = new NodeList();

    RoutedEdgeInfo(Edge origEdge) {
      this.edge = origEdge;
    }


    /**
     * Returns the first dummy whose inclusive range holds the index; since the ranges of a split
     * edge follow one another without gaps, an index inside the path finds exactly one.
     */
    DummyEdge findDummyEdge(int segmentIndex) {
      GraphObject[] guard = PathSearchExtension.getGuardObjects();
      for (int i = 0; i < dummyEdges.size(); i++) {
        DummyEdge e = (DummyEdge) dummyEdges.get(i);
        try {
          if (segmentIndex >= e.firstSegment && segmentIndex <= e.lastSegment) {
            return e;
          }
        } catch (IllegalStateException ise) {
          throw ise;
        }
        if (guard != null) {
          break;
        }
      }

      // An index outside every range, such as one beyond the path, ends in this exception.
      throw new IllegalStateException("No dummy edge found for segment index " + segmentIndex);
    }
  }

  /**
   * Lets the label lookups see the data gathered for dummy edges in labelMap first, with the
   * previously registered provider as fallback.
   */
  private static final class MergedLabelDataProvider extends DataProviderAdapter {
    private final IEdgeMap labelMap;
    private final IDataProvider fallbackProvider;

    public MergedLabelDataProvider(final IEdgeMap labelMap, final IDataProvider fallbackProvider) {
      this.labelMap = labelMap;
      this.fallbackProvider = fallbackProvider;
    }

    @Override
    public Object get(Object item) {
      // A null entry in labelMap falls through to the fallback, and without a fallback the lookup
      // yields null.
      Object data = labelMap.get(item);
      if (data != null) {
        return data;
      }
      return fallbackProvider != null ? fallbackProvider.get(item) : null;
    }
  }
}
