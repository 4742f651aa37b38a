package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * Keys of the data the layering phases attach to their helper graphs (constraint and proxy
 * graphs).
 */
final class LayoutDataKeys {

  /** The map from the ids of the layout nodes to the nodes of the helper graph. */
  static final GraphDpKey<Object> NODE_MAP_DPKEY =
      new GraphDpKey<Object>(Object.class, LayoutDataKeys.class, "NodeMapDpKey");

  /** Marks the nodes of the helper graph that stand for selected layout nodes. */
  static final NodeDpKey<Boolean> NODE_FLAG_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, LayoutDataKeys.class, "NodeFlagDpKey");

  /** The map from constraint ids to the nodes of the constraint graph. */
  static final GraphDpKey<Object> ID_TO_NODE_MAP_DPKEY =
      new GraphDpKey<Object>(Object.class, LayoutDataKeys.class, "IdToNodeMapDpKey");

  /** The layer of each node of the constraint graph (a node map). */
  static final NodeDpKey<Integer> NODE_LAYER_DPKEY =
      new NodeDpKey<Integer>(Integer.class, LayoutDataKeys.class, "NodeLayerDpKey");

  /** The map from the objects the constraints refer to to the nodes of the helper graph. */
  static final GraphDpKey<Object> NODE_BY_OBJECT_KEY =
      new GraphDpKey<Object>(Object.class, LayoutDataKeys.class, "NodeByObjectKey");

  /** The data of each node of the helper graph (a node map). */
  static final NodeDpKey<Object> NODE_MAP_KEY =
      new NodeDpKey<Object>(Object.class, LayoutDataKeys.class, "NodeMapKey");

  /**
   * Holds only key constants. The graph keys carry one value for a whole helper graph, such as a
   * map; the node keys carry one value per node, such as the layer of a constraint node.
   */
  private LayoutDataKeys() {
  }
}
