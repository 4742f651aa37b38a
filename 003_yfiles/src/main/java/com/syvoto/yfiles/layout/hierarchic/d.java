package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The keys of the data of the constraint graph, under their short names; they are those of
 * {@link LayoutDataKeys}.
 */
final class d {

  /** Same as {@link LayoutDataKeys#NODE_BY_OBJECT_KEY}: the map from the node keys to the nodes of the constraint graph. */
  static final GraphDpKey<Object> b = LayoutDataKeys.NODE_BY_OBJECT_KEY;

  /** Same as {@link LayoutDataKeys#NODE_MAP_KEY}: the values of the nodes of the constraint graph. */
  static final NodeDpKey<Object> c = LayoutDataKeys.NODE_MAP_KEY;

  /**
   * No instances; the class only holds the keys.
   */
  private d() {
  }
}
