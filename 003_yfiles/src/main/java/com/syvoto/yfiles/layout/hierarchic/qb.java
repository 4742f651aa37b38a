package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * The keys of the edge groups at the nodes of a hierarchic layout: the edges at a node form a
 * group if they have the same group id at that node and meet it at the same end.
 */
final class qb {
  private qb() {
  }

  /**
   * Returns the key of the group of the edge at the node: its source group if the node is its
   * source, its target group otherwise; <code>null</code> if the edge belongs to no group there.
   */
  static _b b(Node node, Edge edge, ILayoutDataProvider layoutData) {
    final IEdgeData data = layoutData.getEdgeData(edge);
    if (data == null) {
      return null;
    }
    // Compared by identity; for a self-loop the node is both ends, and the edge counts at its
    // source end.
    final boolean atSource = edge.source() == node;
    final Object group = atSource ? data.getSourceGroup() : data.getTargetGroup();
    // Only keys with a non-null group are built here, which equals and hashCode rely on.
    return group != null ? new _b(node, atSource, group) : null;
  }

  /**
   * The key of an edge group: the node, the end of the edges at it and the group id.
   */
  static final class _b {
    private final Node node;
    private final boolean atSource;
    private final Object group;

    _b(Node node, boolean atSource, Object group) {
      this.node = node;
      this.atSource = atSource;
      this.group = group;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof _b)) {
        return false;
      }
      final _b other = (_b) o;
      // The node is matched by identity and the group by equals; a key with a null group would
      // throw here.
      return node == other.node && atSource == other.atSource && group.equals(other.group);
    }

    @Override
    public int hashCode() {
      // Uses the identity hash of the node to agree with the == test in equals.
      return (System.identityHashCode(node) * 31 + (atSource ? 1 : 0)) * 31 + group.hashCode();
    }
  }
}
