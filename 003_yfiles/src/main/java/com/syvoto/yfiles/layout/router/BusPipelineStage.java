package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * Keys shared by the stages of the bus routing pipeline.
 */
final class BusPipelineStage {
  /**
   * Marks the nodes that stand for a single point of a bus (for example a bend or an end of a bus segment) rather
   * than for a real node; the sweep treats them as boxes of size 1x1 around their center.
   */
  static final NodeDpKey<Boolean> POINT_NODES_DPKEY =
      new NodeDpKey<>(Boolean.class, BusPipelineStage.class, "PointNodesDpKey");

  /**
   * Private: the class only holds the key and is never instantiated.
   */
  private BusPipelineStage() {
  }
}
