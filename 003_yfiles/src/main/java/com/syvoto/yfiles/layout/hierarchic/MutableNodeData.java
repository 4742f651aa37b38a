package com.syvoto.yfiles.layout.hierarchic;

/**
 * Node data whose layer and swimlane can be changed after it was created.
 */
interface MutableNodeData extends HierarchicLayoutCore.SwimlaneNodeData {

  /** Sets the layer of the node. */
  void setLayer(ILayer layer);
}
