package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * The region tree of an orthogonal layout: each node of the graph has a region ({@link bd}), and
 * the region of a node lies in the region of the group that contains the node. The root region
 * stands for the whole drawing.
 */
class yf {
  /**
   * The root region has neither parent nor node and is not in the map, so b(node) never returns
   * it.
   */
  private final bd root = new bd(null, null);
  private final Map<Node, bd> regions = new HashMap<Node, bd>();

  /**
   * Returns the root region.
   */
  bd getRoot() {
    return root;
  }

  /**
   * Returns the region of the given node; <code>null</code> for a node without a region.
   */
  public bd b(Node node) {
    return regions.get(node);
  }

  /**
   * Creates the region of the given node below the given parent region and registers it as the
   * region of the node. The caller adds it to the parent with {@link bd#b(bd)}.
   */
  public bd b(bd parent, Node node) {
    bd region = new bd(parent, node);
    // Registering a node again replaces its region in the map; the older region stays wherever it
    // was added.
    regions.put(node, region);
    return region;
  }
}
