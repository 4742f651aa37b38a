package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * A routing group: edges that share a port group at one node and are routed together. The group
 * may get a tap node, a point near the node where the member edges split, and a group edge that
 * runs from the node to the tap node.
 */
class ec extends EdgeBundle {
  private final boolean selfLoopGroup;
  private final Object key;
  private final x layout;
  /**
   * Each member edge maps to at most one path. The map never holds null values, because storing
   * null removes the entry.
   */
  private final Map<Edge, Path> paths = new HashMap<Edge, Path>();
  private Node tapNode;
  private Edge groupEdge;

  /**
   * Creates a routing group for the edges at the anchor node.
   *
   * @param anchor the node that the edges are connected to
   * @param edges the edges of the group
   * @param selfLoopGroup whether the group holds edges that connect the node with itself
   * @param compact whether the group is always routed as a whole (see {@link #d()})
   * @param key the key of the group
   * @param layout the routing state that the group belongs to
   */
  ec(final Node anchor, final EdgeList edges, final boolean selfLoopGroup, final boolean compact,
     final Object key, final x layout) {
    // The base class takes the edges first and the anchor second, the reverse of this
    // constructor's order.
    super(edges, anchor, compact);
    this.selfLoopGroup = selfLoopGroup;
    this.key = key;
    this.layout = layout;
  }

  /**
   * Returns the edges of the group.
   */
  EdgeList j() {
    return getEdges();
  }

  /**
   * Returns the key of the group.
   */
  Object b() {
    return key;
  }

  /**
   * Returns the node that the edges of the group are connected to.
   */
  Node e() {
    return getNode();
  }

  /**
   * Returns the tap node of the group, or <code>null</code> if none has been created yet.
   */
  Node h() {
    return tapNode;
  }

  /**
   * Sets the tap node of the group.
   */
  void b(final Node tapNode) {
    this.tapNode = tapNode;
  }

  /**
   * Returns the group edge that runs from the node to the tap node, or <code>null</code>.
   */
  Edge f() {
    return groupEdge;
  }

  /**
   * Sets the group edge.
   */
  void c(final Edge groupEdge) {
    this.groupEdge = groupEdge;
  }

  /**
   * Whether the group has a group edge.
   */
  boolean g() {
    return groupEdge != null;
  }

  /**
   * Whether the group is always routed as a whole: it keeps no common box and its edges may run
   * directly to the content of a group node.
   */
  boolean d() {
    return isCompact();
  }

  /**
   * Whether the group holds edges that connect the node with itself.
   */
  boolean i() {
    return selfLoopGroup;
  }

  /**
   * Whether the edge starts at the group, i.e. at its node or at its tap node.
   */
  boolean d(final Edge edge) {
    return isGroupEnd(edge.source());
  }

  /**
   * Whether the edge ends at the group, i.e. at its node or at its tap node.
   */
  boolean b(final Edge edge) {
    return isGroupEnd(edge.target());
  }

  private boolean isGroupEnd(final Node node) {
    // The null check keeps an edge end from matching the tap node while no tap node exists.
    return node == getNode() || (tapNode != null && node == tapNode);
  }

  /**
   * Returns the path stored for the member edge, or <code>null</code>.
   */
  Path f(final Edge edge) {
    return paths.get(edge);
  }

  /**
   * Stores the path found for the member edge.
   */
  void b(final Edge edge, final Path path) {
    // Storing null removes the entry, so f(edge) gives null whether a path was cleared or never
    // stored.
    if (path == null) {
      paths.remove(edge);
    } else {
      paths.put(edge, path);
    }
  }

  /**
   * Called when the member edge has been reversed: a path stored for it runs the old way and is
   * dropped.
   */
  void e(final Edge edge) {
    // Dropping the path makes the next lookup return null, so a path is found again in the new
    // direction.
    paths.remove(edge);
  }
}
