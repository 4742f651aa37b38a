package com.syvoto.yfiles.layout.orthogonal;

/**
 * A side of a face as the face compaction sees it: it runs from its start coordinate to its end
 * coordinate in the given direction, has a type (0 for a side that may be merged, 1 for a fixed
 * one), the type of the node at its start, and a length in grid units.
 */
class FaceEdge {
  private final Coordinate start;
  private final Coordinate end;
  private final int type;
  private final Direction2 direction;
  private final int nodeType;
  /**
   * Not final: the length changes through addLength; the other values are fixed at creation.
   */
  private double length;
  private boolean sourceParallel;
  private boolean targetParallel;

  /**
   * Whether the side is still free, that is not yet taken by an applied compaction rule.
   */
  boolean free = true;

  /**
   * Creates a side of length 1.
   */
  FaceEdge(Coordinate start, Coordinate end, int type, Direction2 direction, int nodeType) {
    // One grid unit.
    this(start, end, type, direction, nodeType, 1);
  }

  /**
   * Creates a side of the given length.
   */
  FaceEdge(Coordinate start, Coordinate end, int type, Direction2 direction, int nodeType, double length) {
    this.start = start;
    this.end = end;
    this.type = type;
    this.direction = direction;
    this.nodeType = nodeType;
    this.length = length;
  }

  public Coordinate getStart() {
    return start;
  }

  public Coordinate getEnd() {
    return end;
  }

  public int getType() {
    return type;
  }

  public Direction2 getDirection() {
    return direction;
  }

  /**
   * Returns the type of the node at the start: 0 on the outer face, 1 for an end node, 2
   * otherwise.
   */
  public int getNodeType() {
    return nodeType;
  }

  public double getLength() {
    return length;
  }

  /**
   * Adds the given amount, which may be negative, to the length.
   */
  public void addLength(double amount) {
    // A negative amount may bring the length below zero; nothing here stops that.
    length += amount;
  }

  public boolean isSourceParallel() {
    return sourceParallel;
  }

  public void setSourceParallel(boolean sourceParallel) {
    this.sourceParallel = sourceParallel;
  }

  public boolean isTargetParallel() {
    return targetParallel;
  }

  public void setTargetParallel(boolean targetParallel) {
    this.targetParallel = targetParallel;
  }
}
