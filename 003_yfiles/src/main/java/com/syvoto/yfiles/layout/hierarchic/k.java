package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.NodeHalo;

/**
 * Node data that also knows the halo of its node, i.e. the space around the node that the placement keeps free.
 */
interface k extends INodeData {

  /** Returns the halo of the node; never null (a node without halo has a zero halo). */
  NodeHalo b();
}
