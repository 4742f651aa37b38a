package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Represents an edge of a reduction graph.
 */
class ReductionEdge {
  /**
   * These are the possible values for getKind.
   */
  static final byte KIND_0 = 0;
  static final byte KIND_1 = 1;
  static final byte KIND_2 = 2;
  private final byte kind;
  private final Node source;
  private final Node target;

  /**
   * Creates a new instance.
   */
  public ReductionEdge(byte kind, Node source, Node target) {
    this.kind = kind;
    this.source = source;
    this.target = target;
  }

  /**
   * Gets the type of this edge, one of the KIND_XXX constants.
   */
  public byte getKind() {
    return kind;
  }

  /**
   * Gets the source node of this edge.
   */
  public Node getSource() {
    return source;
  }

  /**
   * Gets the target node of this edge.
   */
  public Node getTarget() {
    return target;
  }
}
