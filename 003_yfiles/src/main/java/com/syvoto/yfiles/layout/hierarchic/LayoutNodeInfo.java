package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * What the grouping support knows about a node of the layered graph: the first and last layer its
 * content occupies and, for group nodes with alternative bounds, those bounds.
 */
class LayoutNodeInfo extends ob {

  /** The node this info describes. */
  final Node node;

  /** The topmost layer that holds the node or one of its descendants, or null. */
  ILayer firstLayer;

  /** The bottommost layer that holds the node or one of its descendants, or null. */
  ILayer lastLayer;

  /** The alternative bounds of the group node, or null. */
  YRectangle bounds;

  /** The bounds paths of edges at the group are clipped to, or null. */
  YRectangle clipBounds;

  LayoutNodeInfo(Node node) {
    super(node);
    this.node = node;
  }

  /**
   * Widens the layer range so that it covers the given layer.
   */
  void include(ILayer layer) {
    // A null end means no layer yet, so the first layer included sets both ends.
    if (firstLayer == null || layer.getIndex() < firstLayer.getIndex()) {
      firstLayer = layer;
    }
    if (lastLayer == null || layer.getIndex() > lastLayer.getIndex()) {
      lastLayer = layer;
    }
  }

  /**
   * Forgets the layer range and the members.
   */
  void reset() {
    // The node and both bounds are kept; only the layer range and the members are cleared.
    firstLayer = null;
    lastLayer = null;
    members.clear();
  }
}
