package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A length constraint between the corners of a node that has an extent: the side of the node from
 * <code>source</code> to <code>target</code> is at least as long as the node is wide or high, in
 * grid units.
 */
class PortSegment extends tf {
  PortSegment(Node source, Node target, int length, int weight, Direction2 direction) {
    // All five values go to the superclass unchanged and in the same order.
    super(source, target, length, weight, direction);
  }
}
