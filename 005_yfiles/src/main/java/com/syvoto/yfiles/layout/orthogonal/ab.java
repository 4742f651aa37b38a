package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Keys of the data that {@link BendCostAssigner} hands to the step it runs.
 */
final class ab {
  private ab() {
  }

  /**
   * Marks the edges whose bend costs were raised above all others, the edges at the borders of
   * the nodes, while the step runs.
   */
  static final EdgeDpKey<Boolean> b =
      new EdgeDpKey<Boolean>(Boolean.class, ab.class, "RaisedBendCostDpKey");
}
