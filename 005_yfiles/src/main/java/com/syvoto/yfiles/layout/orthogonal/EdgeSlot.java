package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A slot on one axis of an orthogonal drawing: the coordinate of a horizontal or vertical segment
 * (or of a node), the slots of the perpendicular axis where the segment starts and ends, and the
 * space it needs on both sides.
 */
class EdgeSlot implements fb {
  private int coordinate;
  private EdgeSlot start;
  private EdgeSlot end;
  private int leadingSpace;
  private int trailingSpace;
  /**
   * A new slot counts as one segment until the weight is raised.
   */
  private int weight = 1;
  private final Node sourceNode;
  private final Node targetNode;

  /**
   * The end nodes are fixed at creation; only the coordinate, the end slots and the spaces change
   * later.
   */
  EdgeSlot(Node sourceNode, Node targetNode, int coordinate) {
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
    this.coordinate = coordinate;
  }

  public int getCoordinate() {
    return coordinate;
  }

  public void setCoordinate(int coordinate) {
    this.coordinate = coordinate;
  }

  /**
   * Returns the slot of the perpendicular axis at which the segment starts; a node slot starts
   * and ends at itself.
   */
  public EdgeSlot getStart() {
    // Falls back to the slot itself while no start is set, so this never returns null.
    return start != null ? start : this;
  }

  /**
   * Returns the slot of the perpendicular axis at which the segment ends.
   */
  public EdgeSlot getEnd() {
    return end != null ? end : this;
  }

  public void setStart(EdgeSlot start) {
    this.start = start;
  }

  public void setEnd(EdgeSlot end) {
    this.end = end;
  }

  /**
   * Returns the space needed before the slot.
   */
  public int getLeadingSpace() {
    return leadingSpace;
  }

  public void setLeadingSpace(int leadingSpace) {
    this.leadingSpace = leadingSpace;
  }

  /**
   * Returns the space needed after the slot.
   */
  public int getTrailingSpace() {
    return trailingSpace;
  }

  public void setTrailingSpace(int trailingSpace) {
    this.trailingSpace = trailingSpace;
  }

  /**
   * Returns the weight of the slot: the number of segments that share it.
   */
  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  public Node getSourceNode() {
    return sourceNode;
  }

  public Node getTargetNode() {
    return targetNode;
  }

  @Override
  public String toString() {
    // Reads the ends through getStart and getEnd, so an unset end prints the slot's own
    // coordinate.
    return "EdgeSlot " + coordinate + " [" + getStart().coordinate + ", " + getEnd().coordinate + "]";
  }
}
