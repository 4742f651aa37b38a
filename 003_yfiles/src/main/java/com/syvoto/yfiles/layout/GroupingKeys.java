package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;

/**
 * The data provider keys that describe the grouping (nesting) of the nodes of a graph.
 */
public final class GroupingKeys {

  /**
   * Unique id of each node.
   */
  public static final NodeDpKey<Object> NODE_ID_DPKEY =
      new NodeDpKey<Object>(Object.class, GroupingKeys.class, "NodeIdDpKey");

  /**
   * Id (as given by {@link #NODE_ID_DPKEY}) of the group node that contains a node; null for a top
   * level node.
   */
  public static final NodeDpKey<Object> PARENT_NODE_ID_DPKEY =
      new NodeDpKey<Object>(Object.class, GroupingKeys.class, "ParentNodeIdDpKey");

  /**
   * Whether a node is a group node.
   */
  public static final NodeDpKey<Boolean> GROUP_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, GroupingKeys.class, "GroupDpKey");

  /**
   * The insets between the bounds of a group node and its content.
   */
  public static final NodeDpKey<YInsets> GROUP_NODE_INSETS_DPKEY =
      new NodeDpKey<YInsets>(YInsets.class, GroupingKeys.class, "GroupNodeInsetsDpKey");

  /**
   * The minimum size of a group node.
   */
  public static final NodeDpKey<YDimension> MINIMUM_NODE_SIZE_DPKEY =
      new NodeDpKey<YDimension>(YDimension.class, GroupingKeys.class, "MinimumNodeSizeDpKey");

  /**
   * Holds only key constants. GroupingSupport reads the hierarchy only when the id, parent id and
   * group keys are all registered.
   */
  private GroupingKeys() {
  }
}
