package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * Keys of the halo data that the label handling of the orthogonal layout reads.
 */
final class LayoutKeys2 {
  /**
   * Only holds keys; HALO_KEY is the same key as the halo key of GroupingManager, so both read the
   * same data.
   */
  private LayoutKeys2() {
  }

  /**
   * The halos of the nodes; the same key as {@link NodeHalo#NODE_HALO_DPKEY}.
   */
  static final NodeDpKey<NodeHalo> HALO_KEY = NodeHalo.NODE_HALO_DPKEY;

  /**
   * The space to keep free around each edge.
   */
  static final EdgeDpKey<Object> EDGE_HALO_DP_KEY =
      new EdgeDpKey<Object>(Object.class, LayoutKeys2.class, "EdgeHaloDpKey");
}
