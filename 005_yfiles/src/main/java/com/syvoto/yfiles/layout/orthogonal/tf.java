package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A length constraint of an orthogonal shape: the target node lies at least the given number of
 * grid units away from the source node in the given direction.
 */
class tf {
  private final Node source;
  private final Node target;
  private final int length;
  private final int weight;
  private final qe direction;

  /**
   * Creates the constraint that <code>target</code> lies at least <code>length</code> units from
   * <code>source</code> in <code>direction</code>; <code>weight</code> tells how much a longer
   * distance costs.
   */
  tf(Node source, Node target, int length, int weight, qe direction) {
    // All fields are final, so a constraint never changes. rc skips a constraint with a null end.
    this.source = source;
    this.target = target;
    this.length = length;
    this.weight = weight;
    // rc compares the direction with the four qe constants; a direction equal to none of them adds
    // no distance.
    this.direction = direction;
  }

  Node getSource() {
    return source;
  }

  Node getTarget() {
    return target;
  }

  int getLength() {
    return length;
  }

  int getWeight() {
    return weight;
  }

  qe getDirection() {
    return direction;
  }
}
