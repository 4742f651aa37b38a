/*
 * Collects the routing input of a polyline edge router from the graph's data providers into
 * graph-owned edge and node maps, so the routing steps can query and change it through one object.
 * The constructor walks every edge once to store port candidates, port constraints, group and port
 * group ids, and a layout descriptor. It also turns intermediate routing points into the partition
 * orientation and lengthens first and last segments for octilinear edges. Source/target accessors
 * consult the reversal map, so the data stays with its node after reverseEdge. Bend nodes, bundled
 * paths, port wrappers and path requests are set up lazily. dispose restores bus points and node
 * id providers, undoes reversals and disposes the created maps.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Context object that holds all necessary data for the edge routers. The edge routers share data (port candidates,
 * edge layout descriptors etc.) using this context data object.
 */
class PolylineRouteContext {
  /**
   * Key under which the graph may carry the orientation layout of the current partition; the
   * constructor reads it once with the graph itself as the key object.
   */
  private static final GraphDpKey<OrientationLayout> PARTITION_ORIENTATION_KEY = OrientationLayout.PARTITION_ORIENTATION_DPKEY;
  /**
   * Divisor that turns a preferred octilinear segment length into its extent along one axis, since
   * a 45-degree segment of length L spans L / sqrt(2) in x and in y.
   */
  private static final double SQRT_2 = Math.sqrt(2);
  /**
   * Cap on the shift added to the minimum first/last segment lengths. Example: a preferred length
   * of 20 gives 20 / 1.414 = 14.14, which is added as is; 50 gives 35.36, which is cut to 25.
   */
  private static final double MAX_SEGMENT_SHIFT = 25;

  private final LayoutGraph graph;

  // optimization: initially false, so code that uses these maps can first check if we have
  // any port candidates at all.
  private boolean hasPortCandidates;
  /**
   * Set in the constructor when any edge has a source or target port constraint; setPortConstraint
   * does not change it.
   */
  private boolean hasPortConstraints;
  /**
   * Set once any node with a non-empty PortCandidateSet has been registered.
   */
  private boolean hasNodePortSets;

  /**
   * Parent id provider the graph had before initGroupMaps wrapped it, or null; dispose puts it
   * back.
   */
  private IDataProvider originalParentIdProvider;
  // edge -> EdgePortCandidates
  private IEdgeMap edgeWrappers;

  // node -> parent node id
  private INodeMap parentIdMap;

  /**
   * Descriptor used for each edge; it may be a copy of the graph's descriptor with changed segment
   * lengths or transformed intermediate points. Edges made by createEdge get the default
   * descriptor.
   */
  private IEdgeMap edgeDescriptors;

  // edge -> Collection<PortCandidate>, contains the source/target port candidates of an edge
  private IEdgeMap sourcePortCandidates;
  private IEdgeMap targetPortCandidates;

  // node -> NodePortSet
  private INodeMap nodePortSets;

  // edge -> PortConstraint, contains the port constraints of an edge
  private IEdgeMap sourcePortConstraints;
  private IEdgeMap targetPortConstraints;

  // edge -> Object, contains source/target group ids of an edge
  private IEdgeMap sourceGroupIds;
  private IEdgeMap targetGroupIds;

  // edge -> Object, contains source/target port group ids of an edge
  private IEdgeMap sourcePortGroupIds;
  private IEdgeMap targetPortGroupIds;

  // edge -> EdgeBundle
  private IEdgeMap primaryPaths;
  private IEdgeMap secondaryPaths;
  // helper collections
  private List<Object> paths;
  /**
   * Edges flagged by markEdge; null until the first mark, so isMarked is false for every edge
   * before that.
   */
  private HashSet markedEdges;
  /**
   * Bus group handed in by setCallback; cleared by disposeGroupMaps and dispose.
   */
  private BusGroup callback;
  private List<Object> busDescriptors;
  /**
   * Maps each BusDescriptor changed by processBus to the YPointPath it had before, so dispose can
   * restore it.
   */
  private HashMap originalBusPoints;

  private final EdgeLayoutDescriptor defaultDescriptor;
  private OrientationLayout orientationLayout;
  /**
   * Supplied by the caller and not created here, so dispose leaves it alone; getFlipped, isFlipped
   * and shouldRoute all read it.
   */
  private IEdgeMap flippedEdges;
  /**
   * True when at least one edge's descriptor from the provider is a different object than the
   * default descriptor.
   */
  private boolean descriptorChanged;
  /**
   * Boolean per edge that reverseEdge toggles; null until the first reversal, in which case
   * isReversed is false for every edge.
   */
  private IEdgeMap reversedEdges;
  // marks the bend nodes created by createBendNode
  private INodeMap groupNodes;
  /**
   * Node id provider the graph had before initGroupMaps replaced it, or null when the graph had
   * none.
   */
  private IDataProvider originalNodeIdProvider;
  /**
   * Optional per-edge user objects, created on the first setUserData call.
   */
  private IEdgeMap edgeUserData;

  // edge -> EdgePathRequest
  private HashMap edgeContexts;

  /**
   * The descriptor passed here is used for every edge without its own descriptor. When
   * octilinearRouting is false, no segment lengths are adjusted.
   */
  PolylineRouteContext(
      LayoutGraph graph, EdgeLayoutDescriptor defaultDescriptor, IEdgeMap flippedEdges, boolean octilinearRouting) {
    this.graph = graph;
    this.defaultDescriptor = defaultDescriptor;
    this.flippedEdges = flippedEdges;

    // Each map is filled only for edges where the provider exists and returns non-null, so a
    // missing provider leaves the map empty.
    sourcePortCandidates = graph.createEdgeMap();
    IDataProvider spcDp = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    targetPortCandidates = graph.createEdgeMap();
    IDataProvider tpcDp = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    nodePortSets = graph.createNodeMap();
    IDataProvider nodePortCandidatesDp = graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
    sourcePortConstraints = graph.createEdgeMap();
    IDataProvider spcDepDp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    targetPortConstraints = graph.createEdgeMap();
    IDataProvider tpcDepDp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    sourceGroupIds = graph.createEdgeMap();
    IDataProvider srcGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    targetGroupIds = graph.createEdgeMap();
    IDataProvider tgtGroupDp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
    sourcePortGroupIds = graph.createEdgeMap();
    IDataProvider srcPortGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    targetPortGroupIds = graph.createEdgeMap();
    IDataProvider tgtPortGroupDp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    edgeDescriptors = graph.createEdgeMap();
    this.edgeContexts = new HashMap();

    IDataProvider descriptorDp = graph.getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);

    // Record the current orientation layout (if any), it is used to transform bus points and
    // intermediate routing points.
    IDataProvider orientationLayoutDp = graph.getDataProvider(PARTITION_ORIENTATION_KEY);
    // Without this provider orientationLayout stays null, and transformPoints then only copies
    // points.
    if (orientationLayoutDp != null) {
      orientationLayout = (OrientationLayout) orientationLayoutDp.get(graph);
    }

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();

      Object pcSet;

      pcSet = spcDp != null ? spcDp.get(edge) : null;
      if (pcSet != null) {
        sourcePortCandidates.set(edge, pcSet);
        hasPortCandidates = true;
      }
      pcSet = tpcDp != null ? tpcDp.get(edge) : null;
      if (pcSet != null) {
        targetPortCandidates.set(edge, pcSet);
        hasPortCandidates = true;
      }
      PortCandidateSet pcs;

      // Both end nodes are checked for every edge. A node reached through several edges keeps the
      // NodePortSet from its first registration, and sets with no connections are ignored.
      pcs = (PortCandidateSet) (nodePortCandidatesDp != null ? nodePortCandidatesDp.get(edge.source()) : null);
      if (pcs != null && pcs.getConnectionCount() > 0) {
        registerNodePortSet(edge.source(), pcs);
      }
      pcs = (PortCandidateSet) (nodePortCandidatesDp != null ? nodePortCandidatesDp.get(edge.target()) : null);
      if (pcs != null && pcs.getConnectionCount() > 0) {
        registerNodePortSet(edge.target(), pcs);
      }
      Object pc;

      pc = spcDepDp != null ? spcDepDp.get(edge) : null;
      if (pc != null) {
        sourcePortConstraints.set(edge, pc);
        hasPortConstraints = true;
      }
      pc = tpcDepDp != null ? tpcDepDp.get(edge) : null;
      if (pc != null) {
        targetPortConstraints.set(edge, pc);
        hasPortConstraints = true;
      }

      Object sourceGroupId = srcGroupDp != null ? srcGroupDp.get(edge) : null;
      if (sourceGroupId != null) {
        sourceGroupIds.set(edge, sourceGroupId);
      }
      Object targetGroupId = tgtGroupDp != null ? tgtGroupDp.get(edge) : null;
      if (targetGroupId != null) {
        targetGroupIds.set(edge, targetGroupId);
      }
      Object bundleId;

      // A port group id is read only when that end has no group id, so the group id wins and the
      // port group map stays empty for that end.
      bundleId = srcPortGroupDp != null && sourceGroupId == null ? srcPortGroupDp.get(edge) : null;
      if (bundleId != null) {
        sourcePortGroupIds.set(edge, bundleId);
      }
      bundleId = tgtPortGroupDp != null && targetGroupId == null ? tgtPortGroupDp.get(edge) : null;
      if (bundleId != null) {
        targetPortGroupIds.set(edge, bundleId);
      }

      EdgeLayoutDescriptor descriptor = getDescriptorOrDefault(edge, descriptorDp);

      // This is an identity test: an edge whose own descriptor holds the same values as the
      // default still counts as changed. The octilinear copy below comes after this test and does
      // not affect it.
      if (descriptor != defaultDescriptor) {
        descriptorChanged = true;
      }

      // If a preferred octilinear segment length is set, it is added to the minimum
      // first/last segment lengths (capped by MAX_SEGMENT_SHIFT).
      if (octilinearRouting && descriptor.getRoutingStyle().value() == EdgeRoutingStyle.OCTILINEAR.value()
              && descriptor.getPreferredOctilinearSegmentLength() > 0) {
        // The shift is applied to the result of createCopy rather than to the descriptor from the
        // provider, which may be the default descriptor shared by many edges.
        descriptor = descriptor.createCopy();
        // Example: a preferred length of 10 and minimum first/last lengths of 5 give a shift of
        // 7.07, so both minimums become 12.07.
        double shift = Math.min(MAX_SEGMENT_SHIFT, descriptor.getPreferredOctilinearSegmentLength() / SQRT_2);
        descriptor.setMinimumFirstSegmentLength(descriptor.getMinimumFirstSegmentLength() + shift);
        descriptor.setMinimumLastSegmentLength(descriptor.getMinimumLastSegmentLength() + shift);
      }

      edgeDescriptors.set(edge, descriptor);
      // Must run after the descriptor is stored, because it may replace the stored entry with a
      // copy that holds the transformed intermediate points.
      processIntermediatePoints(edge, descriptor);
    }
  }

  /**
   * Returns the provider's descriptor for the edge, or the default descriptor when there is no
   * provider or no entry for the edge.
   */
  @SuppressWarnings({"unchecked"})
  private EdgeLayoutDescriptor getDescriptorOrDefault(Edge edge, IDataProvider descriptorDp) {
    EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor) (descriptorDp != null ? descriptorDp.get(edge) : null);
    return descriptor == null ? defaultDescriptor : descriptor;
  }

  /**
   * Restores the minimum first/last segment lengths of the stored edge descriptors from the descriptors of the graph.
   */
  void syncSegmentLengths() {
    // The octilinear shift was added to copies only, so copying the lengths back from the graph's
    // descriptors removes it. When the stored descriptor is the graph's own object, the values are
    // just set to themselves.
    IDataProvider descriptorDp = graph.getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgeLayoutDescriptor nd = getDescriptorOrDefault(edge, descriptorDp);
      EdgeLayoutDescriptor ed = getEdgeDescriptor(edge);
      if (ed != null && nd != null) {
        ed.setMinimumFirstSegmentLength(nd.getMinimumFirstSegmentLength());
        ed.setMinimumLastSegmentLength(nd.getMinimumLastSegmentLength());
      }
    }
  }

  private void registerNodePortSet(Node node, PortCandidateSet pcs) {
    // The constructor already creates this map, so the check only matters once the map has been
    // dropped.
    if (nodePortSets == null) {
      nodePortSets = graph.createNodeMap();
    }
    if (nodePortSets.get(node) == null) {
      nodePortSets.set(node, new NodePortSet(pcs));
    }
    hasNodePortSets = true;
  }

  /**
   * Processes the specified bus descriptor.
   * The bus points are transformed to the layout orientation, coincident points are removed and
   * segments are made orthogonal. If the points change, the original points are restored in {@link #dispose()}.
   */
  @SuppressWarnings({"unchecked"})
  void processBus(BusDescriptor descriptor) {
    // An empty or missing bus is left untouched, which also keeps the helper below from seeing an
    // empty list.
    YPointPath busPoints = descriptor.getBusPoints();
    if (busPoints == null || busPoints.length() <= 0) {
      return;
    }

    // we have to transform the points to the desired layout orientation...
    boolean changed[] = new boolean[1];
    YList path =
        transformPoints(busPoints.toList(), orientationLayout, changed);
    if (removeCoincidentPoints(path)) {
      changed[0] = true;
    }
    if (makeSegmentsOrthogonal(path)) {
      changed[0] = true;
    }
    // Once coincident points are gone, a bus of one point is given a second point 2 to the right
    // so it has a segment. Example: (5,5),(5,5) becomes (5,5),(7,5).
    if (path.size() == 1) {
      YPoint p0 = (YPoint) path.first();
      path.add(new YPoint(p0.getX() + 2, p0.getY()));
      changed[0] = true;
    }
    // Only a changed bus gets a new point path. The old path is kept by identity in
    // originalBusPoints so dispose can restore it.
    if (changed[0]) {
      // keep original objects in order to restore them later
      if (busDescriptors == null) {
        busDescriptors = new ArrayList();
        originalBusPoints = new HashMap();
      }

      originalBusPoints.put(descriptor, busPoints);
      busDescriptors.add(descriptor);
      descriptor.setBusPoints(new YPointPath(path));
    }
  }

  /**
   * Transposes intermediate points of the specified descriptor, if a layout orientation is specified.
   * Modifies the edge descriptor in this path data object, if necessary.
   *
   * @param edge       the edge
   * @param descriptor the descriptor of the edge
   */
  private void processIntermediatePoints(Edge edge, EdgeLayoutDescriptor descriptor) {
    // Unlike processBus, intermediate points are not made orthogonal here; they are only
    // reoriented and cleared of duplicates.
    List pts = descriptor.getIntermediateRoutingPoints();
    if (pts == null || pts.isEmpty()) {
      // nothing to do
      return;
    }
    boolean changed[] = new boolean[1];
    YList points = transformPoints(pts, orientationLayout, changed);
    if (removeCoincidentPoints(points)) {
      changed[0] = true;
    }

    // When an orientation layout exists, transformPoints always reports a change, so the
    // descriptor is always copied, even for an identity transform.
    if (changed[0]) {
      EdgeLayoutDescriptor newDescriptor = descriptor.createCopy();
      newDescriptor.setIntermediateRoutingPoints(points);
      setEdgeDescriptor(edge, newDescriptor);
    }
  }


  /**
   * Walks consecutive point pairs and replaces the second point of any diagonal pair with
   * EdgeRouter.createOrthogonalPoint(source, target). Each later pair is then tested against the
   * point already replaced. It needs at least one point because it starts from firstCell(), which
   * processBus ensures. It returns whether anything was replaced.
   */
  private static boolean makeSegmentsOrthogonal(YList points) {
    boolean isChanged = false;
    ListCell currentCell;
    for (currentCell = points.firstCell(); currentCell.succ() != null; currentCell = currentCell.succ()) {
      YPoint source = (YPoint) currentCell.getInfo();
      YPoint target = (YPoint) currentCell.succ().getInfo();
      if (isDiagonal(source, target)) {
        points.setInfo(currentCell.succ(), EdgeRouter.createOrthogonalPoint(source, target));
        isChanged = true;
      }
    }

    return isChanged;
  }

  /**
   * Uses exact double comparison: (0,0)-(3,4) is diagonal, while (0,0)-(0,4) and (0,0)-(0,0) are
   * not.
   */
  private static boolean isDiagonal(YPoint source, YPoint target) {
    return source.getX() != target.getX() && source.getY() != target.getY();
  }

  /**
   * Drops each point within 1E-6 of the point directly before it in the input, even if that
   * earlier point was itself dropped. The first point is always kept. It needs a list whose
   * iterator supports remove and returns whether any point was dropped.
   */
  private static boolean removeCoincidentPoints(List<Object> path) {
    boolean result = false;
    YPoint lastPoint = null;
    for (Iterator iterator = path.iterator(); iterator.hasNext();) {
      YPoint nextPoint = (YPoint) iterator.next();
      if (lastPoint != null) {
        if (nextPoint.distanceTo(lastPoint) < 1E-6) {
          // remove the duplicate point
          iterator.remove();
          result = true;
        }
      }
      // Updated even after a removal, so the next comparison is with the removed point and not
      // with the last kept one.
      lastPoint = nextPoint;
    }
    return result;
  }

  /**
   * Transforms the points with respect to the used orientation layout.
   * @param orientationLayout the orientation layout, may be null
   * @param changed must be initialized by the caller and will be set within this method whether the points where
   * actually changed by the transformation
   * @return the transformed points
   */
  private static YList
      transformPoints(List<Object> points, OrientationLayout orientationLayout,
                      boolean[] changed) {
    // Mirror mode and orientation are read once and applied to every point, producing a new list
    // in the same order.
    if (orientationLayout != null) {
      int mirrorModesValue = orientationLayout.getMirrorMode().value();
      LayoutOrientation orientation = orientationLayout.getOrientation();
      YList result = new YList();
      for (YPoint p : (List<YPoint>) (List) points) {
        result.add(transformPoint(p.getX(), p.getY(), orientation, mirrorModesValue));
      }
      // Set whenever an orientation layout exists, without comparing coordinates, so callers treat
      // every oriented list as changed.
      changed[0] = true;
      return result;
    } else {
      // Copies the list so that later removals and replacements do not touch the caller's list;
      // the change flag is left as the caller set it.
      return new YList(points);
    }
  }

  /**
   * Transforms the specified point with respect to the used orientation layout.
   */
  private static YPoint transformPoint(double x, double y, LayoutOrientation orientation, int mirrorModesValue) {
    // Each of the eight cases maps (x, y) by swapping and/or negating coordinates. Example: (10,
    // 3) becomes (-3, 10) for unmirrored LEFT_TO_RIGHT and (3, 10) for mirrored LEFT_TO_RIGHT.
    // Unmirrored TOP_TO_BOTTOM is the identity.
    boolean isMirrored = isMirrored(orientation, mirrorModesValue);

    if (isMirrored) {
      switch (orientation) {
        case TOP_TO_BOTTOM:
          return new YPoint(-x, y);
        case BOTTOM_TO_TOP:
          return new YPoint(x, -y);
        case LEFT_TO_RIGHT:
          return new YPoint(y, x);
        case RIGHT_TO_LEFT:
          return new YPoint(-y, -x);
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    } else {
      switch (orientation) {
        case LEFT_TO_RIGHT:
          return new YPoint(-y, x);
        case RIGHT_TO_LEFT:
          return new YPoint(y, -x);
        case TOP_TO_BOTTOM:
          return new YPoint(x, y);
        case BOTTOM_TO_TOP:
          return new YPoint(-x, -y);
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    }
  }

  /**
   * Tests the MirrorModes bit that belongs to the given orientation against the mask. Example: a
   * mask holding only the LEFT_TO_RIGHT bit mirrors LEFT_TO_RIGHT and no other orientation. An
   * orientation outside these four is reported as not mirrored.
   */
  private static boolean isMirrored(LayoutOrientation orientation, int mirrorMode) {
    switch (orientation) {
      case TOP_TO_BOTTOM:
        return (MirrorModes.TOP_TO_BOTTOM.value() & mirrorMode) != 0;
      case BOTTOM_TO_TOP:
        return (MirrorModes.BOTTOM_TO_TOP.value() & mirrorMode) != 0;
      case LEFT_TO_RIGHT:
        return (MirrorModes.LEFT_TO_RIGHT.value() & mirrorMode) != 0;
      case RIGHT_TO_LEFT:
        return (MirrorModes.RIGHT_TO_LEFT.value() & mirrorMode) != 0;
      default:
        return false;
    }
  }

  EdgeLayoutDescriptor getDefaultDescriptor() {
    return defaultDescriptor;
  }

  /**
   * Releases only the bend node marks and port wrappers; the node id providers and parentIdMap
   * stay installed until dispose. Afterwards isGroupNode is false for all nodes, and
   * getEdgeWrapper rebuilds wrappers on its next call.
   */
  void disposeGroupMaps() {
    callback = null;
    // dispose all helper node map used for group routing
    if (groupNodes != null) {
      graph.disposeNodeMap(groupNodes);
      groupNodes = null;
    }
    if (edgeWrappers != null) {
      graph.disposeEdgeMap(edgeWrappers);
      edgeWrappers = null;
    }
  }

  @SuppressWarnings({"unchecked"})
  void dispose() {
    // Restores each changed bus descriptor to its saved point path, in the order processBus
    // changed them.
    if (originalBusPoints != null) {
      for (Iterator iterator = busDescriptors.iterator(); iterator.hasNext();) {
        BusDescriptor descriptor = (BusDescriptor) iterator.next();
        descriptor.setBusPoints((YPointPath) originalBusPoints.get(descriptor));
      }
      originalBusPoints = null;
      busDescriptors = null;
    }

    // parentIdMap is non-null exactly when initGroupMaps installed the wrappers. A wrapper is then
    // either replaced by the original provider or removed when the graph had none.
    if (originalNodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, originalNodeIdProvider);
    } else if (parentIdMap != null) {
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
    }

    if (originalParentIdProvider != null) {
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, originalParentIdProvider);
    } else if (parentIdMap != null) {
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    }

    // undo reverse operations
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (isReversed(edge)) {
        reverseEdge(edge);
      }
    }

    // these maps will be disposed...
    graph.disposeNodeMap(parentIdMap);
    graph.disposeNodeMap(groupNodes);
    graph.disposeEdgeMap(edgeDescriptors);
    graph.disposeEdgeMap(reversedEdges);
    graph.disposeEdgeMap(sourcePortConstraints);
    graph.disposeEdgeMap(sourcePortCandidates);
    graph.disposeEdgeMap(targetPortCandidates);

    graph.disposeEdgeMap(targetPortConstraints);

    graph.disposeEdgeMap(sourceGroupIds);
    graph.disposeEdgeMap(targetGroupIds);
    graph.disposeEdgeMap(sourcePortGroupIds);
    graph.disposeEdgeMap(targetPortGroupIds);

    graph.disposeEdgeMap(primaryPaths);
    graph.disposeEdgeMap(secondaryPaths);
    graph.disposeEdgeMap(edgeWrappers);

    // nodePortSets and edgeUserData are checked for null first, since setUserData may never have
    // created edgeUserData.
    if (nodePortSets != null) {
      graph.disposeNodeMap(nodePortSets);
    }
    if (edgeUserData != null) {
      graph.disposeEdgeMap(edgeUserData);
    }

    // release all references
    reversedEdges = null;
    sourcePortCandidates = null;
    targetPortCandidates = null;

    sourcePortConstraints = null;
    targetPortConstraints = null;

    sourceGroupIds = null;
    targetGroupIds = null;
    sourcePortGroupIds = null;
    targetPortGroupIds = null;

    parentIdMap = null;
    edgeDescriptors = null;
    paths = null;
    markedEdges = null;
    callback = null;
    primaryPaths = null;
    edgeWrappers = null;
    groupNodes = null;
    secondaryPaths = null;
    edgeContexts = null;
    nodePortSets = null;
    edgeUserData = null;
  }

  boolean hasPortCandidatesFlag() {
    return hasPortCandidates;
  }

  boolean hasPortConstraintsFlag() {
    return hasPortConstraints;
  }

  boolean hasNodePortSetsFlag() {
    return hasNodePortSets;
  }

  boolean hasPaths() {
    // True from the first addPath call until dispose.
    return paths != null;
  }

  /**
   * A new edge gets the default descriptor. It gets a wrapper only when the wrapper map already
   * exists; otherwise the first getEdgeWrapper call builds wrappers for every edge, including this
   * one.
   */
  Edge createEdge(Node source, Node target) {
    Edge edge = graph.createEdge(source, target);
    if (edgeWrappers != null) {
      edgeWrappers.set(edge, new EdgePortCandidates(edge, this));
    }
    edgeDescriptors.set(edge, defaultDescriptor);
    return edge;
  }

  /**
   * Creates a 1x1 node centred at the location and marks it. The first call also creates the
   * marker map and installs the node id and parent id wrappers.
   */
  Node createBendNode(YPoint location) {
    Node v = graph.createNode();
    graph.setSize(v, 1, 1);
    graph.setCenter(v, location);
    if (groupNodes == null) {
      groupNodes = graph.createNodeMap();
      initGroupMaps();
    }
    groupNodes.setBool(v, true);
    return v;
  }

  private void initGroupMaps() {
    // Runs once. The node id wrapper gives every node an id, falling back to the node itself, so
    // new bend nodes have ids. Parent ids come first from the original provider and then from
    // parentIdMap, so a parent set here only applies to nodes the original provider gives no
    // parent.
    if (parentIdMap == null) {
      originalNodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new FallbackDataProvider(originalNodeIdProvider));
      parentIdMap = graph.createNodeMap();
      // wrap the original provider
      originalParentIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new ChainedDataProvider(originalParentIdProvider, parentIdMap));
    }
  }

  void assignGroupParents() {
    // Group nodes (GROUP_DPKEY true) become primary boxes and bend nodes from createBendNode
    // become secondary boxes. Without a GROUP_DPKEY provider or any group node, the method returns
    // without changes.
    YList boxes = new YList();
    NodeList pathNodes = new NodeList();

    boolean hasChildNodes = false;
    IDataProvider dp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    if (dp != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (dp.getBool(node)) {
          hasChildNodes = true;
          boxes.add(new NodeBox(graph, node, true));
        } else if (isGroupNode(node)) {
          pathNodes.add(node);
        }
      }
    }
    hasChildNodes = hasChildNodes || !boxes.isEmpty();

    if (!hasChildNodes) {
      return;
    }

    for (INodeCursor c = pathNodes.nodes(); c.ok(); c.next()) {
      boxes.add(new NodeBox(graph, c.node(), false));
    }
    // The handler gives each bend box an overlapping group box as its parent. Only bend boxes that
    // get a parent receive a parent id, because setParentId ignores a null parent.
    IntersectionAlgorithm.intersect(boxes, new OverlapHandler());
    for (Iterator it = boxes.iterator(); it.hasNext();) {
      NodeBox box = (NodeBox) it.next();
      if (!box.isPrimary()) {
        NodeBox parent = box.getParent();
        Node parentNode = null;
        if (parent != null) {
          parentNode = parent.getNode();
        }
        setParentId(box.getNode(), parentNode);
      }
    }
  }

  /**
   * Requires initGroupMaps to have run; assignGroupParents only gets here for bend nodes, whose
   * creation ran it.
   */
  private void setParentId(Node node, Node parent) {
    if (parentIdMap == null) {
      throw new IllegalStateException("Parent map not set yet");
    }
    if (parent != null) {
      // Uses the installed fallback provider, so a group node without an id of its own is stored
      // under the Node object itself.
      IDataProvider nodeIdDp = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
      parentIdMap.set(node, nodeIdDp.get(parent));
    }
  }

  NodePortSet getNodePortSet(Node node) {
    return nodePortSets != null ? (NodePortSet) nodePortSets.get(node) : null;
  }

  boolean isDescriptorChanged() {
    return descriptorChanged;
  }

  EdgeLayoutDescriptor getEdgeDescriptor(Edge edge) {
    return (EdgeLayoutDescriptor) edgeDescriptors.get(edge);
  }

  void setEdgeDescriptor(Edge edge, EdgeLayoutDescriptor descriptor) {
    edgeDescriptors.set(edge, descriptor);
  }

  /**
   * Same as {@link #getEdgeDescriptor(Edge)}.
   */
  EdgeLayoutDescriptor getEdgeLayoutDescriptor(Edge edge) {
    return getEdgeDescriptor(edge);
  }

  /**
   * Whether the descriptor of at least one edge of the graph enables direct group content routing.
   */
  boolean isDirectGroupContentRoutingEnabled() {
    // Stops at the first edge whose descriptor enables it; returns false for a graph with no
    // edges.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      EdgeLayoutDescriptor descriptor = getEdgeDescriptor(ec.edge());
      if (descriptor != null && descriptor.isDirectGroupContentEdgeRoutingEnabled()) {
        return true;
      }
    }
    return false;
  }

  Collection<Object> getPortCandidates(Edge edge, boolean isSource) {
    // The XOR picks the map for the requested end of the edge as it is now. Example: for a
    // reversed edge, isSource true gives true ^ true = false, so the target map is read, which
    // holds the data of the node now at the source.
    return (Collection<Object>) ((isSource ^ isReversed(edge)) ?
           sourcePortCandidates.get(edge) :
           targetPortCandidates.get(edge));
  }

  PortConstraint getPortConstraint(Edge edge, boolean isSource) {
    return (PortConstraint) ((isSource ^ isReversed(edge)) ? 
           sourcePortConstraints.get(edge) :
           targetPortConstraints.get(edge));
  }

  Object getGroupId(Edge edge, boolean isSource) {
    return isSource ^ isReversed(edge) ? sourceGroupIds.get(edge) :
        targetGroupIds.get(edge);
  }

  void setGroupId(Edge edge, Object groupId, boolean isSource) {
    if (isSource ^ isReversed(edge)) {
      sourceGroupIds.set(edge, groupId);
    } else {
      targetGroupIds.set(edge, groupId);
    }
  }

  Object getPortGroupId(Edge edge, boolean isSource) {
    return isSource ^ isReversed(edge) ? sourcePortGroupIds.get(edge) :
        targetPortGroupIds.get(edge);
  }

  void setPortGroupId(Edge edge, Object groupId, boolean isSource) {
    if (isSource ^ isReversed(edge)) {
      sourcePortGroupIds.set(edge, groupId);
    } else {
      targetPortGroupIds.set(edge, groupId);
    }
  }

  void setPortCandidates(Edge edge, Collection<Object> candidates, boolean isSource) {
    if (isSource ^ isReversed(edge)) {
      sourcePortCandidates.set(edge, candidates);
    } else {
      targetPortCandidates.set(edge, candidates);
    }
    // Updating the wrapper through getEdgeWrapper builds wrappers for all edges if none exist yet.
    notifyEdgeChanged(edge);
  }

  void setPortConstraint(Edge edge, PortConstraint constraint, boolean isSource) {
    if (isSource ^ isReversed(edge)) {
      sourcePortConstraints.set(edge, constraint);
    } else {
      targetPortConstraints.set(edge, constraint);
    }
    notifyEdgeChanged(edge);
  }

  private void notifyEdgeChanged(Edge edge) {
    // getEdgeWrapper creates the wrapper map on demand, so this wrapper is null only for edges
    // added to the graph outside createEdge after the map was built.
    EdgePortCandidates wrapper = getEdgeWrapper(edge);
    if (wrapper != null) {
      wrapper.update(edge, this);
    }
  }

  EdgePortCandidates getEdgeWrapper(Edge edge) {
    // First call builds one EdgePortCandidates per existing edge; after that, only createEdge adds
    // new entries.
    if (edgeWrappers == null) {
      edgeWrappers = graph.createEdgeMap();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        edgeWrappers.set(e, new EdgePortCandidates(e, this));
      }
    }
    return (EdgePortCandidates) edgeWrappers.get(edge);
  }

  /**
   * Same as {@link #getEdgeWrapper(Edge)}.
   */
  EdgePortCandidates getEdgePortCandidates(Edge edge) {
    return getEdgeWrapper(edge);
  }

  /**
   * Calling this twice on the same edge restores both the graph direction and the flag. Reversing
   * the edge layout keeps the bends in line with the new direction, and the wrapper is refreshed
   * so its data follows the nodes.
   */
  void reverseEdge(Edge edge) {
    if (reversedEdges == null) {
      reversedEdges = graph.createEdgeMap();
    }
    reversedEdges.setBool(edge, !reversedEdges.getBool(edge));
    graph.reverseEdge(edge);
    LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));
    notifyEdgeChanged(edge);
  }

  boolean isReversed(Edge edge) {
    return reversedEdges != null && reversedEdges.getBool(edge);
  }

  /**
   * Keeps every bundle in paths. The first bundle added for an edge stays its primary path, and
   * each later bundle overwrites the secondary entry, so an edge in three bundles keeps the first
   * and the last.
   */
  void addPath(EdgeBundle path) {
    if (primaryPaths == null) {
      primaryPaths = graph.createEdgeMap();
      paths = new ArrayList<Object>();
    }
    paths.add(path);

    for (IEdgeCursor ec = path.getEdges().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (primaryPaths.get(e) == null) {
        setPrimaryPath(e, path);
      } else {
        if (secondaryPaths == null) {
          secondaryPaths = graph.createEdgeMap();
        }
        setSecondaryPath(e, path);
      }
    }
  }

  IEdgeMap getFlippedEdges() {
    return flippedEdges;
  }

  IEdgeMap getEdgeDescriptors() {
    return edgeDescriptors;
  }

  List<Object> getPaths() {
    return paths;
  }

  void markEdge( Edge edge ) {
    if( markedEdges == null ) {
      markedEdges = new HashSet();
    }
    markedEdges.add( edge );
  }

  boolean isMarked( Edge edge ) {
    return markedEdges != null && markedEdges.contains( edge );
  }

  void setCallback(BusGroup callback) {
    this.callback = callback;
  }

  BusGroup getCallback() {
    return callback;
  }

  /**
   * Same as {@link #getCallback()}: the bus group that is routed at the moment, or null.
   */
  BusGroup getCurrentBusGroup() {
    return callback;
  }

  void setUserData( Edge edge, Object userData ) {
    if( edgeUserData == null ) {
      edgeUserData = graph.createEdgeMap();
    }
    edgeUserData.set( edge, userData );
  }

  /**
   * Returns the edge itself when no user object (or null) was stored, so callers always get a
   * non-null key.
   */
  Object getUserData( Edge edge ) {
    Object result = null;
    if( edgeUserData != null ) {
      result = edgeUserData.get( edge );
    }
    return result != null ? result : edge;
  }

  /**
   * Primary and secondary lookups return null until addPath has created their maps.
   */
  EdgeBundle getPrimaryPath(Edge edge) {
    return primaryPaths != null ? (EdgeBundle) primaryPaths.get(edge) : null;
  }

  EdgeBundle getSecondaryPath(Edge edge) {
    return secondaryPaths != null ? (EdgeBundle) secondaryPaths.get(edge) : null;
  }

  void setPrimaryPath(Edge edge, EdgeBundle path) {
    primaryPaths.set(edge, path);
  }

  void setSecondaryPath(Edge edge, EdgeBundle path) {
    secondaryPaths.set(edge, path);
  }

  boolean hasPath(Edge edge) {
    return getPrimaryPath(edge) != null || getSecondaryPath(edge) != null;
  }

  boolean isGroupNode(Node node) {
    // Null-safe; false for every node before the first createBendNode and after disposeGroupMaps.
    return node != null && groupNodes != null && groupNodes.getBool(node);
  }

  boolean getFlipped(Edge edge) {
    return flippedEdges.getBool(edge);
  }

  /**
   * Same as {@link #getFlipped(Edge)}.
   */
  boolean isFlipped(Edge edge) {
    return getFlipped(edge);
  }

  /**
   * Whether the edge is to be routed in the current run, i.e. whether it is {@link #isFlipped(Edge) flipped}.
   */
  boolean shouldRoute(Edge edge) {
    return isFlipped(edge);
  }

  void setFlipped(Edge edge, boolean flipped) {
    flippedEdges.setBool(edge, flipped);
  }

  /**
   * Builds the EdgePathRequest lazily and caches it per edge. A cached entry is returned as is, even
   * for another partition, until clearEdgeContexts() is called.
   */
  EdgePathRequest getEdgePathData(Edge edge, GraphPartition partition) {
    // The partition is used only when the request is first built; its obstacles for the two end
    // nodes are stored in the request.
    EdgePathRequest result = (EdgePathRequest) edgeContexts.get(edge);
    if (result == null) {
      Obstacle ss = partition.getObstacle(edge.source());
      Obstacle ts = partition.getObstacle(edge.target());
      edgeContexts.put(edge, result = new EdgePathRequest(edge, ss, ts, this));
    }
    return result;
  }

  HashMap getEdgeContexts() {
    return edgeContexts;
  }

  /**
   * Must be called before a later pass that needs requests built from another partition, since
   * getEdgePathData returns cached entries as they are.
   */
  void clearEdgeContexts() {
    edgeContexts.clear();
  }

  private static class FallbackDataProvider extends DataProviderAdapter {
    private final IDataProvider delegate;

    FallbackDataProvider(IDataProvider delegate) {
      this.delegate = delegate;
    }

    @Override
    public Object get(Object dataHolder) {
      // Returns the delegate's value when there is one; otherwise the data holder itself, so every
      // node has a non-null id.
      Object value = delegate != null ? delegate.get(dataHolder) : null;
      return value != null ? value : dataHolder;
    }
  }

  private static class ChainedDataProvider extends DataProviderAdapter {
    private final IDataProvider primary;
    private final IDataProvider fallback;

    ChainedDataProvider(IDataProvider primary, IDataProvider fallback) {
      this.primary = primary;
      this.fallback = fallback;
    }

    @Override
    public Object get(Object dataHolder) {
      // The primary provider is optional, but the fallback is used without a null check; here it
      // is always parentIdMap.
      Object value = primary != null ? primary.get(dataHolder) : null;
      return value != null ? value : fallback.get(dataHolder);
    }
  }

  private static class NodeBox implements IPlaneObject {
    /**
     * Captured when the box is built; later moves or resizes of the node are not reflected.
     */
    private final YRectangle boundingBox;
    private final boolean primaryFlag;
    private final Node node;
    private NodeBox parent;

    public NodeBox(LayoutGraph graph, Node node, boolean primary) {
      this.primaryFlag = primary;
      this.node = node;
      boundingBox = graph.getBoundingBox(node);
    }

    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    public boolean isPrimary() {
      return primaryFlag;
    }

    public Node getNode() {
      return node;
    }

    public NodeBox getParent() {
      return parent;
    }

    public void setParent(NodeBox parent) {
      this.parent = parent;
    }
  }

  private static class OverlapHandler implements IntersectionAlgorithm.IIntersectionHandler {
    @Override
    public void checkIntersection(Object o, Object o1) {
      // Only pairs of one group box and one bend box count; pairs of two group boxes or two bend
      // boxes are ignored.
      NodeBox box1 = (NodeBox) o;
      NodeBox box2 = (NodeBox) o1;
      NodeBox primary = null;
      NodeBox child = null;
      if (box1.isPrimary() && !box2.isPrimary()) {
        primary = box1;
        child = box2;
      } else if (!box1.isPrimary() && box2.isPrimary()) {
        primary = box2;
        child = box1;
      }
      if (primary != null) {
        // A bend box without a parent takes the group. Otherwise the group replaces the current
        // parent only if it is at most as tall and at most as wide. Example: a current parent of
        // 100x80 is replaced by a 60x50 group but kept against a 60x90 group.
        NodeBox currentParent = child.getParent();
        if (currentParent != null) {
          if (primary.getBoundingBox().getHeight() <= currentParent.getBoundingBox().getHeight()
              && primary.getBoundingBox().getWidth() <= currentParent.getBoundingBox().getWidth()) {
            child.setParent(primary);
          }
        } else {
          child.setParent(primary);
        }
      }
    }
  }
}
