package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * The content of a group node of the layered graph: the group node and the nodes of the layers
 * that belong to it.
 */
class ob {

  /**
   * The key of the layering constraints of a graph, the lists of constraints per node id; the same as
   * {@link LayererDataKeys#DATA_MAP_KEY}.
   */
  static final GraphDpKey<Object> b = LayererDataKeys.DATA_MAP_KEY;

  /** The group node. */
  final Node j;

  /** The nodes of the layers that belong to the group, in the order they were added. */
  final NodeList members = new NodeList();

  /**
   * The group node is fixed at construction; only the member list changes afterwards.
   */
  ob(Node groupNode) {
    this.j = groupNode;
  }

  /**
   * Adds a node of the layers (for example a dummy node that inherits the group) to the group.
   */
  void c(Node node) {
    // Keeps each node at most once, in the order of its first addition, so adding a node twice has
    // no effect.
    if (!members.contains(node)) {
      members.add(node);
    }
  }
}
