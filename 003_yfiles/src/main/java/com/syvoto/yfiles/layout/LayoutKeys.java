package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * General data provider keys used by several layout algorithms.
 */
public final class LayoutKeys {

  /**
   * Unique id of each node; the same key as {@link GroupingKeys#NODE_ID_DPKEY}.
   */
  public static final NodeDpKey<Object> NODE_ID_DPKEY = GroupingKeys.NODE_ID_DPKEY;

  /**
   * Marks the edges a layout or router should work on.
   */
  public static final EdgeDpKey<Boolean> AFFECTED_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, LayoutKeys.class, "AffectedEdgesDpKey");

  /**
   * Marks the nodes a layout should work on.
   */
  public static final NodeDpKey<Boolean> AFFECTED_NODES_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, LayoutKeys.class, "AffectedNodesDpKey");

  /**
   * A type per node; nodes of equal type are kept together where a layout supports it.
   */
  public static final NodeDpKey<Object> NODE_TYPE_DPKEY =
      new NodeDpKey<Object>(Object.class, LayoutKeys.class, "NodeTypeDpKey");

  /**
   * Holds only constant keys, so instances are never needed. NODE_ID_DPKEY is the same object as
   * the grouping key, so data registered under either name is found through both.
   */
  private LayoutKeys() {
  }
}
