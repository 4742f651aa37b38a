package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The keys of the data of the helper graph of the layering constraints, under their short names;
 * they are those of {@link LayoutDataKeys}.
 */
final class uc {

  /** Same as {@link LayoutDataKeys#NODE_BY_OBJECT_KEY}: the map from the constrained objects to their helper nodes. */
  static final GraphDpKey<Object> b = LayoutDataKeys.NODE_BY_OBJECT_KEY;

  /** Same as {@link LayoutDataKeys#NODE_MAP_KEY}: the data of the helper nodes. */
  static final NodeDpKey<Object> c = LayoutDataKeys.NODE_MAP_KEY;

  /**
   * Holds only the two keys; no instances are made.
   */
  private uc() {
  }
}
