package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Collection;
import java.util.List;

/**
 * Central information of the {@link EdgeRouter} that is required by several phases of the
 * algorithm, under the names the obfuscated phases use. It is a {@link PolylineRouterState}; every
 * operation here is the state's own operation.
 */
class x extends PolylineRouterState {
  x(final LayoutGraph graph, final EdgeLayoutDescriptor defaultDescriptor, final IEdgeMap sourceEdgeMap) {
    super(graph, defaultDescriptor, sourceEdgeMap);
  }

  /**
   * Whether port candidates are available.
   */
  boolean g() {
    return hasPortCandidates();
  }

  /**
   * Whether port constraints are available.
   */
  boolean i() {
    return hasPortConstraints();
  }

  /**
   * Whether node port sets are available.
   */
  boolean l() {
    return hasNodePortSets();
  }

  /**
   * Whether routing groups have been defined.
   */
  boolean h() {
    return hasRoutingGroups();
  }

  /**
   * Returns the routing groups, or <code>null</code> if none have been defined.
   */
  List<Object> e() {
    return getRoutingGroups();
  }

  /**
   * Returns the routing group of the edge, or <code>null</code>.
   */
  ec d(final Edge edge) {
    // The cast holds only while every group stored in the state is an ec.
    return (ec) getRoutingGroup(edge);
  }

  /**
   * Returns the secondary routing group of the edge, or <code>null</code>.
   */
  ec b(final Edge edge) {
    // Same cast as d(edge); the secondary group must also be an ec.
    return (ec) getSecondaryRoutingGroup(edge);
  }

  /**
   * Adds the routing group and associates its edges with it.
   */
  void b(final ec group) {
    addRoutingGroup(group);
  }

  /**
   * Sets the bus that is being routed; <code>null</code> ends the routing of a bus.
   */
  void b(final Bundle bundle) {
    setCurrentBundle(bundle);
  }

  /**
   * Makes the group the routing group of the edge, e.g. of the group edge created for it.
   */
  void c(final Edge edge, final ec group) {
    setRoutingGroup(edge, group);
  }

  /**
   * Returns the edge layout descriptor of the edge.
   */
  EdgeLayoutDescriptor i(final Edge edge) {
    return getDescriptor(edge);
  }

  /**
   * Returns the edge layout descriptor of the edge (the name the bundle phase uses).
   */
  EdgeLayoutDescriptor j(final Edge edge) {
    // Identical to i(edge); both names reach the same descriptor.
    return getDescriptor(edge);
  }

  /**
   * Sets the edge layout descriptor of the edge.
   */
  void c(final Edge edge, final EdgeLayoutDescriptor descriptor) {
    setDescriptor(edge, descriptor);
  }

  /**
   * Whether the edge is flagged for routing.
   */
  boolean f(final Edge edge) {
    return isFlagged(edge);
  }

  /**
   * Flags the edge for routing or clears its flag.
   */
  void c(final Edge edge, final boolean flagged) {
    setFlagged(edge, flagged);
  }

  /**
   * Updates the state kept for the edge from the current port data and returns it.
   */
  EdgeState h(final Edge edge) {
    // Update runs only when state exists. A null result is passed through unchanged, so callers
    // must check it.
    final EdgeState state = getEdgeState(edge);
    if (state != null) {
      // The state reads the current port data from this object, so port setters called before this
      // take effect here.
      state.update(edge, this);
    }
    return state;
  }

  /**
   * Returns the port candidates of the edge at the end selected by <code>invert</code>.
   */
  Collection<Object> d(final Edge edge, final boolean invert) {
    // All invert accessors map onto the state's source-end accessors, and the flag picks the end.
    return getSourcePortCandidates(edge, invert);
  }

  /**
   * Sets the port candidates of the edge at the end selected by <code>invert</code>.
   */
  void b(final Edge edge, final Collection candidates, final boolean invert) {
    setSourcePortCandidates(edge, candidates, invert);
  }

  /**
   * Sets the port constraint of the edge at the end selected by <code>invert</code>.
   */
  void b(final Edge edge, final PortConstraint constraint, final boolean invert) {
    setSourcePortConstraint(edge, constraint, invert);
  }

  /**
   * Returns the group id of the edge at the end selected by <code>invert</code>.
   */
  Object e(final Edge edge, final boolean invert) {
    return getSourceGroupId(edge, invert);
  }

  /**
   * Sets the group id of the edge at the end selected by <code>invert</code>.
   */
  void c(final Edge edge, final Object groupId, final boolean invert) {
    setSourceGroupId(edge, groupId, invert);
  }

  /**
   * Returns the port group id of the edge at the end selected by <code>invert</code>.
   */
  Object f(final Edge edge, final boolean invert) {
    return getSourcePortGroupId(edge, invert);
  }

  /**
   * Sets the port group id of the edge at the end selected by <code>invert</code>.
   */
  void b(final Edge edge, final Object portGroupId, final boolean invert) {
    setSourcePortGroupId(edge, portGroupId, invert);
  }

  /**
   * Reverses the edge and its layout and toggles its reversed flag.
   */
  void l(final Edge edge) {
    // Afterwards, any path a routing group stored for this edge runs the old way; ec.e drops it.
    reverseEdge(edge);
  }

  /**
   * Whether the node is a bend node created by this state.
   */
  boolean b(final Node node) {
    return isBendNode(node);
  }

  /**
   * Creates a bend node at the point.
   */
  Node b(final YPoint point) {
    return createBendNode(point);
  }

  /**
   * Creates an edge between the nodes with the default descriptor.
   */
  Edge c(final Node source, final Node target) {
    return createEdge(source, target);
  }

  /**
   * Clears the cached edge partitions, e.g. after a preliminary run.
   */
  void m() {
    clearEdgePartitions();
  }

  /**
   * Disposes the transient bend node and edge state maps.
   */
  void o() {
    disposeTransientMaps();
  }

  /**
   * Releases all maps and restores the changed graph data.
   */
  void d() {
    cleanUp();
  }

  /**
   * Returns the preferred octilinear segment length of the default edge layout descriptor.
   */
  double n() {
    // Read from the default descriptor only. Per-edge values come through i(edge).
    return getDefaultDescriptor().getPreferredOctilinearSegmentLength();
  }

  /**
   * Returns the maximum octilinear segment ratio of the default edge layout descriptor.
   */
  double q() {
    // Also taken from the default descriptor, not from the edge's own.
    return getDefaultDescriptor().getMaximumOctilinearSegmentRatio();
  }

  /**
   * Returns the map of the edge layout descriptor of each edge.
   */
  IEdgeMap p() {
    // This is the state's map, not a copy, so writes through it change the descriptors used by
    // i(edge).
    return getEdgeDescriptors();
  }
}
