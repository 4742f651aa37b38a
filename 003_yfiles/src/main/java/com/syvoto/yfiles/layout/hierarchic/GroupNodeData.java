package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Node data whose group can be changed as well as its layer and swimlane.
 */
interface GroupNodeData extends MutableNodeData {

  /** Sets the group node that contains the node. */
  void setGroupNode(Node groupNode);
}
