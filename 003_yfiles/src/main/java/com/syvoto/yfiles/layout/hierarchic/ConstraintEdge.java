package com.syvoto.yfiles.layout.hierarchic;

/**
 * A layer constraint stored at a node that refers to another node by its id: the kind of the
 * constraint (for example "above" or "same layer"), the id of the other node and the layer
 * distance the constraint asks for.
 */
class ConstraintEdge implements wb {

  private final byte type;
  private final Object otherNodeId;
  private final int distance;
  /**
   * The only mutable part; it stays 0 until set, while kind, id and distance are fixed at
   * creation.
   */
  private int priority;

  /**
   * Creates the constraint of the given kind towards the node with the given id.
   */
  ConstraintEdge(byte type, Object otherNodeId, int distance) {
    this.type = type;
    this.otherNodeId = otherNodeId;
    this.distance = distance;
  }

  /** The kind of the constraint. */
  byte getType() {
    return type;
  }

  /** The id of the node at the other end of the constraint. */
  Object getOtherNodeId() {
    return otherNodeId;
  }

  /** The id of the node the constraint points to; the same as {@link #getOtherNodeId()}. */
  Object getTargetId() {
    // Only the other end is stored, so every id getter returns it; the node the constraint belongs
    // to is the one it is stored at.
    return otherNodeId;
  }

  /** The id of the node the constraint refers to; the same as {@link #getOtherNodeId()}. */
  Object getNodeId() {
    return otherNodeId;
  }

  /** The layer distance the constraint asks for. */
  int getDistance() {
    return distance;
  }

  /** The kind of the constraint; the same as {@link #getType()}. */
  public byte d() {
    return type;
  }

  /** The id of the other node; the same as {@link #getOtherNodeId()}. */
  public Object c() {
    return otherNodeId;
  }

  /** The layer distance; the same as {@link #getDistance()}. */
  public int b() {
    return distance;
  }

  /** The weight of the constraint: a constraint edge weighs like one edge of the graph. */
  public int e() {
    // A constant, so every constraint edge weighs the same.
    return 1;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }
}
