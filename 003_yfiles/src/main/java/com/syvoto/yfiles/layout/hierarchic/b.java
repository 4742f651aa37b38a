package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LabelLayoutData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of ports on one side of a node that share the labels placed next to them: the side
 * (north 0, east 1, south 2, west 3), the center of the group relative to the center of the node,
 * an edge that stands for the group, and the labels.
 */
class b {
  private final Edge edge;
  private final int side;
  private final YPoint center;
  private final List<LabelLayoutData> labels;

  b(Edge edge, int side, YPoint center, List<LabelLayoutData> labels) {
    this.edge = edge;
    this.side = side;
    // The center is stored as given, not copied.
    this.center = center;
    // The labels are copied, so later changes to the passed list do not alter the group.
    this.labels = new ArrayList<LabelLayoutData>(labels);
  }

  /**
   * Returns the labels of the group.
   */
  Iterator<LabelLayoutData> c() {
    // The iterator runs over the group's own copy; removing through it changes the group.
    return labels.iterator();
  }

  /**
   * Returns the center of the group relative to the center of the node.
   */
  YPoint t() {
    return center;
  }

  /**
   * Returns the edge that stands for the group.
   */
  Edge l() {
    return edge;
  }

  /**
   * Returns the side of the node the group lies on.
   */
  int p() {
    return side;
  }
}
