package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * Keys of the node data that the label handling of the orthogonal layout reads.
 */
final class GroupingManager {
  /**
   * The class only holds keys; the private constructor keeps it from being created.
   */
  private GroupingManager() {
  }

  /**
   * Marks the group nodes; the same key as {@link GroupingKeys#GROUP_DPKEY}.
   */
  static final NodeDpKey<Boolean> GROUP_KEY = GroupingKeys.GROUP_DPKEY;

  /**
   * The halos of the nodes; the same key as {@link NodeHalo#NODE_HALO_DPKEY}.
   */
  static final NodeDpKey<NodeHalo> NODE_HALO_DP_KEY = NodeHalo.NODE_HALO_DPKEY;

  /**
   * Marks the nodes that stand for labels.
   */
  static final NodeDpKey<Boolean> LABELED_NODES_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, GroupingManager.class, "LabeledNodesDpKey");
}
