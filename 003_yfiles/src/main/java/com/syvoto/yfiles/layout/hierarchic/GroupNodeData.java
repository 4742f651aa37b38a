package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Node data whose group, layer and swimlane can be changed after it was created.
 */
interface GroupNodeData extends HierarchicLayoutCore.SwimlaneNodeData {

  /** Sets the group node that contains the node. */
  void setGroupNode(Node groupNode);

  /** Sets the layer of the node. */
  void setLayer(ILayer layer);
}
