package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YList;

/**
 * Base of the stores of edges that are hidden and shown together; it also keeps the
 * {@link DummyNode}s whose edges belong to the store.
 */
abstract class EdgeStore {
  /**
   * The dummy nodes whose edges belong to this store.
   */
  protected YList dummyNodes = new YList();

  public void addDummyNode(DummyNode dummyNode) {
    // A dummy node added twice is listed twice.
    dummyNodes.add(dummyNode);
  }

  public YList getDummyNodes() {
    // The stored list itself, not a copy.
    return dummyNodes;
  }
}
