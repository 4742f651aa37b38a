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
 * This class stores central information of the {@link EdgeRouter} that is required by several
 * phases of the algorithm.
 */
class PolylineRouterState {
  private final LayoutGraph graph;
  private boolean hasPortCandidates;
  private boolean hasPortConstraints;
  private boolean hasNodePortSets;
  private IEdgeMap edgeStates;
  // port candidates
  private IEdgeMap sourcePortCandidates;
  private IEdgeMap targetPortCandidates;
  private IEdgeMap sourcePortConstraints;
  private IEdgeMap targetPortConstraints;
  private INodeMap nodePortSets;
  private IDataProvider nodeIdProvider;
  private IDataProvider parentNodeIdProvider;
  private INodeMap parentMap;
  private IEdgeMap edgeDescriptors;
  private boolean hasChangedDescriptors;
  private final EdgeLayoutDescriptor defaultDescriptor;

  private HashMap edgePartitions;

  private IEdgeMap sourceGroupIds;
  private IEdgeMap targetGroupIds;
  private IEdgeMap sourcePortGroupIds;
  private IEdgeMap targetPortGroupIds;
  private IEdgeMap routingGroupEdges;
  private IEdgeMap secondaryRoutingGroupEdges;
  private List<Object> routingGroups;
  private HashSet markedEdges;
  private EdgeRouter settings;

  private List<Object> busDescriptors;
  private HashMap originalBusPoints;
  private Bundle currentBundle;

  private OrientationLayout orientationLayout;
  private IEdgeMap sourceEdgeMap;
  private IEdgeMap reversedEdges;
  private INodeMap bendNodes;

  private static final GraphDpKey<OrientationLayout> PARTITION_ORIENTATION_KEY = new GraphDpKey<OrientationLayout>(
      OrientationLayout.class, PolylineRouterState.class, "PartitionOrientationDpKey");

  /**
   * Creates a new instance of {@link PolylineRouterState} with the given parameters.
   * @param graph The layout graph that describes the current layout.
   * @param defaultDescriptor The router default edge layout descriptor.
   * @param sourceEdgeMap an edge map storing a boolean flag for each edge.
   */
  PolylineRouterState(final LayoutGraph graph, final EdgeLayoutDescriptor defaultDescriptor,
      final IEdgeMap sourceEdgeMap) {
    this.graph = graph;
    this.defaultDescriptor = defaultDescriptor;
    this.sourceEdgeMap = sourceEdgeMap;

    this.sourcePortCandidates = graph.createEdgeMap();
    final IDataProvider sourcePortCandidateProvider = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    this.targetPortCandidates = graph.createEdgeMap();
    final IDataProvider targetPortCandidateProvider = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    this.nodePortSets = graph.createNodeMap();
    final IDataProvider nodePortSetProvider = graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
    this.sourcePortConstraints = graph.createEdgeMap();
    final IDataProvider sourcePortConstraintProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    this.targetPortConstraints = graph.createEdgeMap();
    final IDataProvider targetPortConstraintProvider = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    this.sourceGroupIds = graph.createEdgeMap();
    final IDataProvider sourceGroupIdProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    this.targetGroupIds = graph.createEdgeMap();
    final IDataProvider targetGroupIdProvider = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
    this.sourcePortGroupIds = graph.createEdgeMap();
    final IDataProvider sourcePortGroupIdProvider = graph
        .getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    this.targetPortGroupIds = graph.createEdgeMap();
    final IDataProvider targetPortGroupIdProvider = graph
        .getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    this.edgeDescriptors = graph.createEdgeMap();
    this.edgePartitions = new HashMap();
    final IDataProvider edgeLayoutDescriptorProvider = graph
        .getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);

    // read graph-level partition orientation, if any
    IDataProvider orientationProvider = graph.getDataProvider(PARTITION_ORIENTATION_KEY);
    if (orientationProvider != null) {
      orientationLayout = (OrientationLayout) orientationProvider.get(graph);
    }

    for (final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();

      Object pcc = sourcePortCandidateProvider != null
          ? sourcePortCandidateProvider.get(edge)
          : null;
      if (pcc != null) {
        sourcePortCandidates.set(edge, pcc);
        hasPortCandidates = true;
      }
      pcc = targetPortCandidateProvider != null ? targetPortCandidateProvider.get(edge) : null;
      if (pcc != null) {
        targetPortCandidates.set(edge, pcc);
        hasPortCandidates = true;
      }
      PortCandidateSet pcs = nodePortSetProvider != null ? (PortCandidateSet)nodePortSetProvider.get(edge
          .source()) : null;
      // Only sets with at least one connection are registered; the first registration per node
      // wins, since an edge loop sees the same node many times.
      if (pcs != null && pcs.getConnectionCount() > 0) {
        registerNodePortSet(edge.source(), pcs);
      }
      pcs = nodePortSetProvider != null ? (PortCandidateSet)nodePortSetProvider.get(edge
          .target()) : null;
      if (pcs != null && pcs.getConnectionCount() > 0) {
        registerNodePortSet(edge.target(), pcs);
      }
      Object pc = sourcePortConstraintProvider != null
          ? sourcePortConstraintProvider.get(edge)
          : null;
      if (pc != null) {
        sourcePortConstraints.set(edge, pc);
        hasPortConstraints = true;
      }
      pc = targetPortConstraintProvider != null ? targetPortConstraintProvider.get(edge) : null;
      if (pc != null) {
        targetPortConstraints.set(edge, pc);
        hasPortConstraints = true;
      }
      Object sourceGroupId = sourceGroupIdProvider != null? sourceGroupIdProvider.get(edge) : null;
      if (sourceGroupId != null) {
        sourceGroupIds.set(edge, sourceGroupId);
      }
      Object targetGroupId = targetGroupIdProvider != null? targetGroupIdProvider.get(edge) : null;
      if (targetGroupId != null) {
        targetGroupIds.set(edge, targetGroupId);
      }
      // A port group id is read only when no edge group id exists at that end, so an edge never
      // carries both kinds of grouping at one end.
      Object id = sourcePortGroupIdProvider != null && sourceGroupId == null ? sourcePortGroupIdProvider
          .get(edge) : null;
      if (id != null) {
        sourcePortGroupIds.set(edge, id);
      }
      id = targetPortGroupIdProvider != null && targetGroupId == null ? targetPortGroupIdProvider
          .get(edge) : null;
      if (id != null) {
        targetPortGroupIds.set(edge, id);
      }
      EdgeLayoutDescriptor descriptor = edgeLayoutDescriptorProvider != null
          ? (EdgeLayoutDescriptor)edgeLayoutDescriptorProvider
              .get(edge)
          : null;
      // Identity comparison: an explicitly assigned default descriptor counts as unchanged and
      // does not set the changed flag.
      if (descriptor == null || descriptor == defaultDescriptor) {
        descriptor = defaultDescriptor;
      } else {
        hasChangedDescriptors = true;
      }
      edgeDescriptors.set(edge, descriptor);
      // Runs after the descriptor is stored, because applyIntermediatePoints may replace it with a
      // modified copy through setDescriptor.
      applyIntermediatePoints(edge, descriptor);
    }
  }

  private void registerNodePortSet(Node node, PortCandidateSet pcs) {
    if (nodePortSets == null) {
      nodePortSets = graph.createNodeMap();
    }
    // A node reached through several edges keeps its first holder, so per-edge visits never reset
    // the holder's state.
    if (nodePortSets.get(node) == null) {
      nodePortSets.set(node, new NodePortSet(pcs));
    }
    hasNodePortSets = true;
  }

  /**
   * Adjusts the bus points of the given descriptor (orientation, coincident points, orthogonality)
   * and remembers the original points if they had to be changed.
   * @param bus the descriptor to be adjusted
   */
  void routeBus(BusDescriptor bus) {
    YPointPath busPoints = bus.getBusPoints();
    if (busPoints == null || busPoints.length() <= 0) {
      return;
    }
    final boolean[] modified = new boolean[1];
    // The mirror step creates a new list, so the descriptor's own path is never edited in place;
    // the original is kept for restoring in cleanUp.
    final YList bends = mirrorPoints(busPoints.toList(), orientationLayout, modified);
    if (removeCoincidentPoints((List)bends)) {
      modified[0] = true;
    }
    if (makeOrthogonal(bends)) {
      modified[0] = true;
    }
    // always include at least two points
    if (bends.size() == 1) {
      final YPoint bp = (YPoint)bends.first();
      bends.add(new YPoint(bp.getX() + 2d, bp.getY()));
      modified[0] = true;
    }
    // Only changed buses are recorded, so cleanUp restores exactly those and leaves untouched
    // buses alone.
    if (modified[0]) {
      if (busDescriptors == null) {
        busDescriptors = new ArrayList();
        originalBusPoints = new HashMap();
      }
      originalBusPoints.put(bus, busPoints);
      busDescriptors.add(bus);
      bus.setBusPoints(new YPointPath(bends));
    }
  }

  private void applyIntermediatePoints(final Edge edge, final EdgeLayoutDescriptor descriptor) {
    final List intermediatePoints = descriptor.getIntermediateRoutingPoints();
    if (intermediatePoints == null || intermediatePoints.isEmpty()) {
      return;
    }
    final boolean [] modified = new boolean[1];
    final YList bends = mirrorPoints(intermediatePoints, orientationLayout, modified);
    if (removeCoincidentPoints((List)bends)) {
      modified[0] = true;
    }
    if (modified[0]) {
      // The shared descriptor, possibly the default one used by many edges, is copied instead of
      // changed, so other edges keep their points.
      EdgeLayoutDescriptor modifiedDescriptor = descriptor.createCopy();
      modifiedDescriptor.setIntermediateRoutingPoints(bends);
      setDescriptor(edge, modifiedDescriptor);
    }
  }

  private static boolean makeOrthogonal(final YList bends) {
    boolean modified = false;
    // Each diagonal segment is fixed by replacing its end point, and the loop then continues from
    // that replaced point; the last point may therefore move.
    for (ListCell cell = bends.firstCell(); cell.succ() != null; cell = cell.succ()) {
      final YPoint bp = (YPoint)cell.getInfo();
      final YPoint next = (YPoint)cell.succ().getInfo();
      if (isDiagonal(bp, next)) {
        bends.setInfo(cell.succ(), EdgeRouter.createOrthogonalPoint(bp, next));
        modified = true;
      }
    }
    return modified;
  }

  private static boolean isDiagonal(final YPoint p1, final YPoint p2) {
    if (p1.getX() == p2.getX()) {
      return false;
    }
    if (p1.getY() == p2.getY()) {
      return false;
    }
    return true;
  }

  private static boolean removeCoincidentPoints(List<Object> list) {
    YPoint prev = null;
    boolean modified = false;
    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
      YPoint point = (YPoint)iterator.next();
      // Points closer than 1E-6 to the previously kept point are dropped; prev then becomes the
      // dropped point, which lies within that distance anyway.
      if (prev != null && point.distanceTo(prev) < 1E-6) {
        modified = true;
        iterator.remove();
      }
      prev = point;
    }
    return modified;
  }

  private static YList mirrorPoints(final List<Object> intermediatePoints, final OrientationLayout olayout, final boolean[] modified) {
    if (olayout != null) {
        int mirror = olayout.getMirrorMode().value();
        LayoutOrientation orientation = olayout.getOrientation();
        final YList bends = new YList();
        for (final Iterator it = intermediatePoints.iterator(); it.hasNext();) {
          final YPoint bp = (YPoint)it.next();
          bends.add(transformPoint(bp.getX(), bp.getY(), orientation, mirror));
        }
        // Any orientation transform counts as a change, even when the mapping is the identity
        // (unmirrored TOP_TO_BOTTOM).
        modified[0] = true;
        return bends;
      }
    return new YList(intermediatePoints);
  }

  /**
   * Maps a point into the orientation's coordinate system. Example: unmirrored LEFT_TO_RIGHT turns
   * (3, 7) into (-7, 3); mirrored it gives (7, 3).
   */
  private static YPoint transformPoint(double x, double y, final LayoutOrientation orientation, final int mirror) {
    if (isMirrored(orientation, mirror)) {
      switch (orientation) {
        case BOTTOM_TO_TOP:
          return new YPoint(x, -y);
        case TOP_TO_BOTTOM:
          return new YPoint(-x, y);
        case RIGHT_TO_LEFT:
          return new YPoint(-y, -x);
        case LEFT_TO_RIGHT:
          return new YPoint(y, x);
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    }
    switch (orientation) {
      case BOTTOM_TO_TOP:
        return new YPoint(-x, -y);
      case TOP_TO_BOTTOM:
        return new YPoint(x, y);
      case RIGHT_TO_LEFT:
        return new YPoint(y, -x);
      case LEFT_TO_RIGHT:
        return new YPoint(-y, x);
      default:
        throw new IllegalStateException("Illegal orientation");
    }
  }

  /**
   * The mirror mode is a bit mask; only the bit belonging to the current orientation decides
   * whether mirroring applies.
   */
  private static boolean isMirrored(final LayoutOrientation orientation, final int mirrorMode) {
    switch (orientation) {
      case BOTTOM_TO_TOP:
        return (MirrorModes.BOTTOM_TO_TOP.value() & mirrorMode) != 0;
      case TOP_TO_BOTTOM:
        return (MirrorModes.TOP_TO_BOTTOM.value() & mirrorMode) != 0;
      case RIGHT_TO_LEFT:
        return (MirrorModes.RIGHT_TO_LEFT.value() & mirrorMode) != 0;
      case LEFT_TO_RIGHT:
        return (MirrorModes.LEFT_TO_RIGHT.value() & mirrorMode) != 0;
      default:
        return false;
    }
  }

  /**
   * Returns the default edge layout descriptor that will be applied to additional edges created
   * within the routing process.
   * @return {@link EdgeLayoutDescriptor} instance.
   */
  EdgeLayoutDescriptor getDefaultDescriptor() {
    return defaultDescriptor;
  }

  /**
   * Disposes the bend node and edge state maps and resets the routing settings.
   */
  void disposeTransientMaps() {
    // Only the transient maps are released here; descriptors, port data and group ids survive for
    // later phases until cleanUp.
    settings = null;
    if (bendNodes != null) {
      graph.disposeNodeMap(bendNodes);
      bendNodes = null;
    }
    if (edgeStates != null) {
      graph.disposeEdgeMap(edgeStates);
      edgeStates = null;
    }
  }

  /**
   * Clears temporary co-maps in the layout graph, regardless of graph changes performed by the
   * routing phase.
   */
  void cleanUp() {
    //restore bus points if needed
    if (busDescriptors != null) {
      for (Iterator iterator = busDescriptors.iterator(); iterator.hasNext(); ) {
        BusDescriptor bus = (BusDescriptor)iterator.next();
        bus.setBusPoints((YPointPath) originalBusPoints.get(bus));
      }
      busDescriptors = null;
      originalBusPoints = null;
    }

    // A provider that existed before is put back; one that only this state added (parentMap set)
    // is removed instead.
    if (nodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
    } else if (parentMap != null) {
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
    }
    if (parentNodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIdProvider);
    } else if (parentMap != null) {
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    }

    // restore edge orientation
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      if (isReversed(edge)) {
        reverseEdge(edge);
      }
    }

    // Dispose calls here run on maps that may still be null when never created.
    graph.disposeNodeMap(parentMap);
    graph.disposeNodeMap(bendNodes);
    graph.disposeEdgeMap(edgeDescriptors);
    graph.disposeEdgeMap(reversedEdges);
    graph.disposeEdgeMap(sourcePortConstraints);
    graph.disposeEdgeMap(targetPortConstraints);
    graph.disposeEdgeMap(sourcePortCandidates);
    graph.disposeEdgeMap(targetPortCandidates);
    graph.disposeEdgeMap(sourceGroupIds);
    graph.disposeEdgeMap(targetGroupIds);
    graph.disposeEdgeMap(sourcePortGroupIds);
    graph.disposeEdgeMap(targetPortGroupIds);
    graph.disposeEdgeMap(routingGroupEdges);
    graph.disposeEdgeMap(secondaryRoutingGroupEdges);
    graph.disposeEdgeMap(edgeStates);
    if (nodePortSets != null) {
      graph.disposeNodeMap(nodePortSets);
    }
    reversedEdges = null;
    sourcePortCandidates = null;
    targetPortCandidates = null;
    sourcePortConstraints = null;
    targetPortConstraints = null;
    sourceGroupIds = null;
    targetGroupIds = null;
    sourcePortGroupIds = null;
    targetPortGroupIds = null;
    parentMap = null;
    edgeDescriptors = null;
    routingGroups = null;
    markedEdges = null;
    settings = null;

    routingGroupEdges = null;
    edgeStates = null;
    bendNodes = null;
    secondaryRoutingGroupEdges = null;
    edgePartitions = null;
    nodePortSets = null;
  }

  /**
   * Determines whether {@link PortCandidate}s are available.
   * @return Whether port candidates are available.
   */
  boolean hasPortCandidates() {
    return hasPortCandidates;
  }

  /**
   * Determines whether {@link PortConstraint}s are available.
   * @return Whether port constraints are available.
   */
  boolean hasPortConstraints() {
    return hasPortConstraints;
  }

  /**
   * Determines whether there are node port sets available.
   * @return true if so, false otherwise.
   */
  boolean hasNodePortSets() {
    return hasNodePortSets;
  }

  /**
   * Determines whether routing groups have been defined.
   * @return <code>true</code> if routing groups are present; false otherwise.
   */
  boolean hasRoutingGroups() {
    return routingGroups != null;
  }

  /**
   * Creates a new edge with the specified end points and sets its edge layout descriptor to the
   * default value configured for this router.
   * <p>
   * The created edge will also be added to the {@link LayoutGraph} instance.
   * </p>
   * @param sourceNode The source node
   * @param targetNode The target node
   * @return edge instance that has been created within the {@link LayoutGraph}.
   */
  Edge createEdge(final Node sourceNode, final Node targetNode) {
    final Edge newEdge = graph.createEdge(sourceNode, targetNode);
    // Edge states are created lazily; when the map already exists, new edges need their own state
    // so later lookups do not return null.
    if (edgeStates != null) {
      edgeStates.set(newEdge, new EdgeState(newEdge, this));
    }
    edgeDescriptors.set(newEdge, defaultDescriptor);
    return newEdge;
  }

  /**
   * Creates a new bend node of size 1x1 centered at the given point.
   * @param point the initial location of the bend node
   * @return a newly created node instance
   */
  Node createBendNode(final YPoint point) {
    final Node bendNode = graph.createNode();
    graph.setSize(bendNode, 1.0, 1.0);
    graph.setCenter(bendNode, point);

    // The first bend node also installs the parent-id providers, so grouping lookups work for bend
    // nodes from then on.
    if (bendNodes == null) {
      bendNodes = graph.createNodeMap();

      initParentMap();
    }
    bendNodes.setBool(bendNode, true);

    return bendNode;
  }

  private void initParentMap() {
    if (parentMap == null) {
      nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
      // Bend nodes have no id in the user's provider, so the wrapper falls back to the node
      // itself as its id.
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new FallbackDataProvider(
          nodeIdProvider));
      parentMap = graph.createNodeMap();

      parentNodeIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      // Installed even when no parent provider existed; parentMap then supplies parents for bend
      // nodes.
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new ParentDataProvider(
          parentNodeIdProvider, parentMap));
    }
  }

  /**
   * Assigns parent group information to the bend nodes of the layout graph, based on the group
   * nodes they overlap.
   */
  void assignGroupParents() {
    YList groups = new YList();
    NodeList bends = new NodeList();
    IDataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    if (groupDp != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (groupDp.getBool(node)) {
          groups.add(new NodeEntry(graph, node, true));
        } else if (isBendNode(node)) {
          bends.add(node);
        }
      }
    }
    // Without any group node nothing can contain a bend, and bends keep no parent.
    if (groups.isEmpty()) {
      return;
    }
    for (INodeCursor nc = bends.nodes(); nc.ok(); nc.next()) {
      groups.add(new NodeEntry(graph, nc.node(), false));
    }
    IntersectionAlgorithm.intersect(groups, new OverlapHandler());
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      NodeEntry entry = (NodeEntry)it.next();
      if (!entry.isGroup()) {
        NodeEntry parentEntry = entry.getParent();
        Node parent = null;
        if (parentEntry != null) {
          parent = parentEntry.getNode();
        }
        setParentNode(entry.getNode(), parent);
      }
    }
  }

  private void setParentNode(Node node, Node parentNode) {
    if (parentMap == null) {
      // Parents can only be stored after a bend node was created, because that initializes
      // parentMap.
      throw new IllegalStateException("Parent map not set yet");
    }
    if (parentNode != null) {
      // Stores the group's id as reported by the current node id provider, which may be the
      // fallback wrapper.
      parentMap.set(node, graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY)
          .get(parentNode));
    }
  }

  /**
   * Returns the node port candidate set for the given node.
   * @param node given node
   * @return the node port candidate set for the given node or <code>null</code> if this could not
   * be found.
   */
  NodePortSet getNodePortSet(Node node) {
    return nodePortSets != null
        ? (NodePortSet)nodePortSets.get(node)
        : null;
  }

  /**
   * Return true if some of the routed edges have a special descriptor assigned.
   * This means that there is descriptor data that differs from the default.
   * @return true if at least a single edge has a descriptor set that differs from the default.
   */
  boolean hasChangedDescriptors() {
    return hasChangedDescriptors;
  }

  EdgeLayoutDescriptor getDescriptor(final Edge edge) {
    return (EdgeLayoutDescriptor)edgeDescriptors.get(edge);
  }

  void setDescriptor(final Edge edge, final EdgeLayoutDescriptor descriptor) {
    edgeDescriptors.set(edge, descriptor);
  }

  Collection<Object> getSourcePortCandidates(final Edge edge, final boolean invert) {
    // Edges the router reversed keep their candidates under the original end, so the lookup swaps
    // to the other map when exactly one of invert and the reversed flag holds. With both false the
    // method returns the target map, because callers ask from the point of view of the opposite
    // end.
    if (invert ^ isReversed(edge)) {
      return (Collection) sourcePortCandidates.get(edge);
    } else {
      return (Collection) targetPortCandidates.get(edge);
    }
  }

  PortConstraint getSourcePortConstraint(final Edge edge, final boolean invert) {
    // Same selection rule as the candidate lookup: XOR of invert and the reversed flag picks the
    // source map, otherwise the target map.
    return invert ^ isReversed(edge) ? (PortConstraint)sourcePortConstraints.get(edge)
        : (PortConstraint)targetPortConstraints.get(edge);
  }

  Object getSourceGroupId(final Edge edge, final boolean invert) {
    return invert ^ isReversed(edge) ? sourceGroupIds.get(edge)
        : targetGroupIds.get(edge);
  }

  void setSourceGroupId(final Edge edge, final Object sourceGroupId, final boolean invert) {
    if (invert ^ isReversed(edge)) {
      sourceGroupIds.set(edge, sourceGroupId);
    } else {
      targetGroupIds.set(edge, sourceGroupId);
    }
  }

  Object getSourcePortGroupId(final Edge edge, final boolean invert) {
    return invert ^ isReversed(edge) ? sourcePortGroupIds.get(edge)
        : targetPortGroupIds.get(edge);
  }

  void setSourcePortGroupId(final Edge edge, final Object sourcePortGroupId, final boolean invert) {
    if (invert ^ isReversed(edge)) {
      sourcePortGroupIds.set(edge, sourcePortGroupId);
    } else {
      targetPortGroupIds.set(edge, sourcePortGroupId);
    }
  }

  void setSourcePortCandidates(final Edge edge, final Collection<Object> candidates,
      final boolean invert) {
    if (invert ^ isReversed(edge)) {
      sourcePortCandidates.set(edge, candidates);
    } else {
      targetPortCandidates.set(edge, candidates);
    }
    notifyEdgeChanged(edge);
  }

  void setSourcePortConstraint(final Edge edge, final PortConstraint constraint,
      final boolean invert) {
    if (invert ^ isReversed(edge)) {
      sourcePortConstraints.set(edge, constraint);
    } else {
      targetPortConstraints.set(edge, constraint);
    }
    notifyEdgeChanged(edge);
  }

  private void notifyEdgeChanged(final Edge edge) {
    final EdgeState state = getEdgeState(edge);
    if (state != null) {
      state.update(edge, this);
    }
  }

  EdgeState getEdgeState(final Edge edge) {
    if (edgeStates == null) {
      // Built on first request for every edge present at that moment; edges added later get states
      // through createEdge.
      edgeStates = graph.createEdgeMap();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge theEdge = ec.edge();
        edgeStates.set(theEdge, new EdgeState(theEdge, this));
      }
    }
    return (EdgeState)edgeStates.get(edge);
  }


  /**
   * Reverses the specified edge and its layout and toggles its reversed flag.
   * @param edge The edge to reverse
   */
  void reverseEdge(final Edge edge) {
    if (reversedEdges == null) {
      reversedEdges = graph.createEdgeMap();
    }
    // Toggled rather than set, so reversing an edge twice restores the original direction and
    // flag.
    reversedEdges.setBool(edge, !reversedEdges.getBool(edge));
    graph.reverseEdge(edge);
    // The stored layout is reversed too, so bends and ports stay attached to the matching ends.
    LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));

    notifyEdgeChanged(edge);
  }

  boolean isReversed(final Edge edge) {
    return reversedEdges != null && reversedEdges.getBool(edge);
  }

  /**
   * Adds the edges specified by the given routing group to the state, setting their primary and/or
   * secondary group association.
   * @param group the routing group
   */
  void addRoutingGroup(final EdgeBundle group) {
    if (routingGroupEdges == null) {
      routingGroupEdges = graph.createEdgeMap();
      routingGroups = new ArrayList();
    }
    routingGroups.add(group);
    for (IEdgeCursor ec = group.getEdges().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // allow the first group to set itself
      if (routingGroupEdges.get(edge) == null) {
        setRoutingGroup(edge, group);
      } else {
        // if the edge already has a primary group association, set up secondary association
        if (secondaryRoutingGroupEdges == null) {
          secondaryRoutingGroupEdges = graph.createEdgeMap();
        }
        setSecondaryRoutingGroup(edge, group);
      }
    }
  }

  /**
   * Returns the bus that is being routed, or <code>null</code> if regular edges are routed.
   */
  Bundle getCurrentBundle() {
    return currentBundle;
  }

  void setCurrentBundle(Bundle bundle) {
    this.currentBundle = bundle;
  }

  IEdgeMap getSourceEdgeMap() {
    return sourceEdgeMap;
  }

  IEdgeMap getEdgeDescriptors() {
    return edgeDescriptors;
  }

  List<Object> getRoutingGroups() {
    return routingGroups;
  }

  void markEdge(Edge edge) {
    if (markedEdges == null) {
      markedEdges = new HashSet();
    }
    markedEdges.add(edge);
  }

  boolean isMarked(Edge edge) {
    return markedEdges != null && markedEdges.contains(edge);
  }

  void setSettings(EdgeRouter settings) {
    this.settings = settings;
  }

  EdgeRouter getSettings() {
    return settings;
  }

  EdgeBundle getRoutingGroup(Edge edge) {
    return routingGroupEdges != null ? (EdgeBundle) routingGroupEdges.get(edge) : null;
  }

  EdgeBundle getSecondaryRoutingGroup(Edge edge) {
    return secondaryRoutingGroupEdges != null ? (EdgeBundle) secondaryRoutingGroupEdges.get(edge) : null;
  }

  void setRoutingGroup(Edge edge, EdgeBundle group) {
    routingGroupEdges.set(edge, group);
  }

  void setSecondaryRoutingGroup(Edge edge, EdgeBundle group) {
    secondaryRoutingGroupEdges.set(edge, group);
  }

  boolean hasRoutingGroup(Edge edge) {
    return getRoutingGroup(edge) != null || getSecondaryRoutingGroup(edge) != null;
  }

  boolean isBendNode(Node n) {
    return n != null && bendNodes != null && bendNodes.getBool(n);
  }

  boolean isFlagged(final Edge edge) {
    return sourceEdgeMap.getBool(edge);
  }

  void setFlagged(final Edge edge, boolean flagged) {
    sourceEdgeMap.setBool(edge, flagged);
  }

  /**
   * Looks up the partition info for given edge, in the context of given partition grid.
   * If  not found it will be created on first access.
   * @param edge the edge in question
   * @param grid the partition grid
   * @return the found or created partition info instance
   */
  EdgePathRequest getEdgePartition(final Edge edge, final GraphPartition grid) {
    // Partition info is cached per edge and created with the obstacles of the given grid; a
    // different grid reuses the cached entry until clearEdgePartitions.
    EdgePathRequest partition = (EdgePathRequest)edgePartitions.get(edge);
    if (partition == null) {
      Obstacle os = grid.getObstacle(edge.source());
      Obstacle ot = grid.getObstacle(edge.target());
      edgePartitions.put(edge, partition = new EdgePathRequest(edge, os, ot, this));
    }
    return partition;
  }

  /**
   * Returns the map containing all edge partition information.
   * @return a map storing a partition info for each edge.
   */
  HashMap getEdgePartitions() {
    return edgePartitions;
  }
  /**
   * Clears all stored edge partition information.
   */
  void clearEdgePartitions() {
    edgePartitions.clear();
  }

  /**
   * This adapter delegates all queries to the underlying delegate. However, if the delegate
   * returns <code>null</code>, the queried data holder itself is returned.
   */
  private static class FallbackDataProvider extends DataProviderAdapter {
    private final IDataProvider delegate;

    FallbackDataProvider(final IDataProvider delegate) {
      this.delegate = delegate;
    }

    @Override
    public Object get(final Object dataHolder) {
      final Object val = delegate != null ? delegate.get(dataHolder) : null;
      // A missing id is replaced by the queried object itself, so every node has a non-null id.
      return val != null ? val : dataHolder;
    }

  }

  /**
   * This provider returns the value of the delegate data provider. If there is no delegate or it
   * returns <code>null</code>, the value is retrieved from the given node provider.
   */
  private static class ParentDataProvider extends DataProviderAdapter {
    private final IDataProvider parentProvider;
    private final IDataProvider nodeProvider;

    ParentDataProvider(IDataProvider delegate, final IDataProvider nodeProvider) {
      this.parentProvider = delegate;
      this.nodeProvider = nodeProvider;
    }

    @Override
    public Object get(final Object dataHolder) {
      Object val = parentProvider != null? parentProvider.get(dataHolder) : null;
      // The original parent wins; parentMap answers only for nodes the delegate does not know.
      return val != null ? val : nodeProvider.get(dataHolder);
    }

  }

  private static class OverlapHandler implements IntersectionAlgorithm.IIntersectionHandler {
    @Override
    public void checkIntersection(Object o1, Object o2) {
      NodeEntry e1 = (NodeEntry) o1;
      NodeEntry e2 = (NodeEntry) o2;
      NodeEntry parent = null;
      NodeEntry child = null;
      // Pairs of two groups or two bends carry no parent relation and are ignored.
      if (e1.isGroup() && !e2.isGroup()) {
        parent = e1;
        child = e2;
      } else if (!e1.isGroup() && e2.isGroup()) {
        parent = e2;
        child = e1;
      }
      if (parent != null) {
        NodeEntry pp = child.getParent();
        if (pp != null) {
          // only replace the current parent by a group that is not larger
          if (parent.getBoundingBox().getHeight() <= pp.getBoundingBox().getHeight()) {
            if (parent.getBoundingBox().getWidth() <= pp.getBoundingBox().getWidth()) {
              child.setParent(parent);
            }
          }
        } else {
          child.setParent(parent);
        }
      }
    }
  }

  private static class NodeEntry implements IPlaneObject {
    private final YRectangle boundingBox;
    private final boolean group;
    private final Node node;
    private NodeEntry parent;

    public NodeEntry(LayoutGraph graph, Node node, boolean group) {
      this.group = group;
      this.node = node;
      boundingBox = graph.getBoundingBox(node);
    }

    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    public boolean isGroup() {
      return group;
    }

    public Node getNode() {
      return node;
    }

    public NodeEntry getParent() {
      return parent;
    }

    public void setParent(final NodeEntry entry) {
      parent = entry;
    }
  } // end of class NodeEntry
}
