package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Lays out the component below a node; {@link EdgeComparator} under short names.
 */
interface b {
  /**
   * Lays out the node and the component it starts and returns the borders of the result.
   * @param node the node
   * @param context the context of the layout run
   */
  k b(Node node, f context);
}
