package com.syvoto.yfiles.layout;

/**
 * Where an edge label should preferably be placed: along the edge (near the source, the center or
 * the target), beside it (left, on or right), at which distance and at which angle.
 * <p>
 * The side can be relative to the flow of the edge or absolute (left or right meaning north for
 * horizontal segments); the angle can be absolute or relative to the edge, and for labels on the
 * right side it can rotate with or against the edge and be offset by 0 or 180 degrees.
 */
public class PreferredPlacementDescriptor {

  /** Side of edge relative to the edge flow. */
  public static final byte SIDE_RELATIVE_TO_EDGE_FLOW = 1;
  /** Side of edge absolute: left means north on horizontal segments. */
  public static final byte SIDE_ABSOLUTE_WITH_LEFT_IN_NORTH = 2;
  /** Side of edge absolute: right means north on horizontal segments. */
  public static final byte SIDE_ABSOLUTE_WITH_RIGHT_IN_NORTH = 4;

  /**
   * Defaults: at the center, on the edge, side relative to the flow, angle 0 relative to the edge,
   * distance -1 so the layout chooses.
   */
  private LabelPlacements placeAlongEdge = LabelPlacements.AT_CENTER;
  private LabelPlacements sideOfEdge = LabelPlacements.ON_EDGE;
  private byte sideReference = SIDE_RELATIVE_TO_EDGE_FLOW;
  private double angle;
  private boolean angleRelativeToEdgeFlow = true;
  private boolean angleOnRightSideCounterRotating;
  private boolean angleOffsetOnRightSide180;
  private double distanceToEdge = -1;
  private double minimumFirstSegmentLength;
  private double minimumLastSegmentLength;
  private double minimumSegmentLength;

  /**
   * Creates a descriptor for a label on the center of the edge, with angle 0 relative to the edge.
   */
  public PreferredPlacementDescriptor() {
  }

  /**
   * Creates a copy of the given descriptor.
   */
  public PreferredPlacementDescriptor(PreferredPlacementDescriptor other) {
    // A field added to the class must also be copied here and compared in equals. The
    // LabelPlacements objects are shared, not copied.
    this.placeAlongEdge = other.placeAlongEdge;
    this.sideOfEdge = other.sideOfEdge;
    this.sideReference = other.sideReference;
    this.angle = other.angle;
    this.angleRelativeToEdgeFlow = other.angleRelativeToEdgeFlow;
    this.angleOnRightSideCounterRotating = other.angleOnRightSideCounterRotating;
    this.angleOffsetOnRightSide180 = other.angleOffsetOnRightSide180;
    this.distanceToEdge = other.distanceToEdge;
    this.minimumFirstSegmentLength = other.minimumFirstSegmentLength;
    this.minimumLastSegmentLength = other.minimumLastSegmentLength;
    this.minimumSegmentLength = other.minimumSegmentLength;
  }

  /**
   * Returns a copy of this descriptor.
   */
  public PreferredPlacementDescriptor createCopy() {
    return new PreferredPlacementDescriptor(this);
  }

  public LabelPlacements getPlaceAlongEdge() {
    return placeAlongEdge;
  }

  /**
   * Sets the placement along the edge: a combination of {@link LabelPlacements#AT_SOURCE},
   * {@link LabelPlacements#AT_CENTER} and {@link LabelPlacements#AT_TARGET}.
   */
  public void setPlaceAlongEdge(LabelPlacements placeAlongEdge) {
    // Must not be null: along() and equals call methods on it.
    this.placeAlongEdge = placeAlongEdge;
  }

  public LabelPlacements getSideOfEdge() {
    return sideOfEdge;
  }

  /**
   * Sets the side of the edge: a combination of {@link LabelPlacements#LEFT_OF_EDGE},
   * {@link LabelPlacements#ON_EDGE} and {@link LabelPlacements#RIGHT_OF_EDGE}.
   */
  public void setSideOfEdge(LabelPlacements sideOfEdge) {
    // Must not be null: side() and equals call methods on it.
    this.sideOfEdge = sideOfEdge;
  }

  private boolean along(LabelPlacements p) {
    // Any shared bit counts, so AT_SOURCE combined with AT_CENTER answers true for source and for
    // center.
    return (placeAlongEdge.value() & p.value()) != 0;
  }

  private boolean side(LabelPlacements p) {
    return (sideOfEdge.value() & p.value()) != 0;
  }

  public boolean isAtSource() {
    return along(LabelPlacements.AT_SOURCE);
  }

  public boolean isAtTarget() {
    return along(LabelPlacements.AT_TARGET);
  }

  public boolean isAtCenter() {
    return along(LabelPlacements.AT_CENTER);
  }

  /**
   * Whether the label should be placed at the source and not also elsewhere along the edge: then
   * it belongs next to the source port.
   */
  public boolean isAtSourcePort() {
    // Exact match: AT_SOURCE with AT_TARGET answers true to isAtSource and isAtTarget, but false
    // here and in isAtTargetPort.
    return placeAlongEdge.value() == LabelPlacements.AT_SOURCE.value();
  }

  /**
   * Whether the label should be placed at the target and not also elsewhere along the edge: then
   * it belongs next to the target port.
   */
  public boolean isAtTargetPort() {
    return placeAlongEdge.value() == LabelPlacements.AT_TARGET.value();
  }

  public boolean isLeftOfEdge() {
    return side(LabelPlacements.LEFT_OF_EDGE);
  }

  public boolean isRightOfEdge() {
    return side(LabelPlacements.RIGHT_OF_EDGE);
  }

  public boolean isOnEdge() {
    return side(LabelPlacements.ON_EDGE);
  }

  public byte getSideReference() {
    return sideReference;
  }

  /**
   * Sets how left and right are meant: one of {@link #SIDE_RELATIVE_TO_EDGE_FLOW},
   * {@link #SIDE_ABSOLUTE_WITH_LEFT_IN_NORTH} and {@link #SIDE_ABSOLUTE_WITH_RIGHT_IN_NORTH}.
   */
  public void setSideReference(byte sideReference) {
    // Although the constants look like bits, only one at a time is accepted; 3 or 6 throw and keep
    // the old value.
    if (sideReference != SIDE_RELATIVE_TO_EDGE_FLOW && sideReference != SIDE_ABSOLUTE_WITH_LEFT_IN_NORTH
        && sideReference != SIDE_ABSOLUTE_WITH_RIGHT_IN_NORTH) {
      throw new IllegalArgumentException("Unknown side reference " + sideReference);
    }
    this.sideReference = sideReference;
  }

  public boolean isSideRelativeToEdgeFlow() {
    return sideReference == SIDE_RELATIVE_TO_EDGE_FLOW;
  }

  public boolean isSideAbsoluteWithLeftInNorth() {
    return sideReference == SIDE_ABSOLUTE_WITH_LEFT_IN_NORTH;
  }

  public boolean isSideAbsoluteWithRightInNorth() {
    return sideReference == SIDE_ABSOLUTE_WITH_RIGHT_IN_NORTH;
  }

  /**
   * Returns the angle in radians.
   */
  public double getAngle() {
    return angle;
  }

  public void setAngle(double angle) {
    // Stored as given, in radians, with no reduction to a range.
    this.angle = angle;
  }

  /**
   * Sets whether the angle is measured relative to the edge segment (true) or absolute (false).
   */
  public void setAngleRelativeToEdgeFlow(boolean relative) {
    this.angleRelativeToEdgeFlow = relative;
  }

  public boolean isAngleRelativeToEdgeFlow() {
    return angleRelativeToEdgeFlow;
  }

  /**
   * This, the co-rotating and the zero-offset getters are plain negations: each pair of answers
   * rests on one stored boolean.
   */
  public boolean isAngleAbsolute() {
    return !angleRelativeToEdgeFlow;
  }

  /**
   * Sets whether labels right of the edge turn against the edge direction.
   */
  public void setAngleOnRightSideCounterRotating(boolean counterRotating) {
    this.angleOnRightSideCounterRotating = counterRotating;
  }

  public boolean isAngleOnRightSideCounterRotating() {
    return angleOnRightSideCounterRotating;
  }

  public boolean isAngleOnRightSideCoRotating() {
    return !angleOnRightSideCounterRotating;
  }

  /**
   * Sets whether labels right of the edge are turned by an additional 180 degrees.
   */
  public void setAngleOffsetOnRightSide180(boolean offset180) {
    this.angleOffsetOnRightSide180 = offset180;
  }

  public boolean isAngleOffsetOnRightSide180() {
    return angleOffsetOnRightSide180;
  }

  public boolean isAngleOffsetOnRightSideZero() {
    return !angleOffsetOnRightSide180;
  }

  /**
   * Returns the distance between label and edge; a negative value lets the layout choose.
   */
  public double getDistanceToEdge() {
    return distanceToEdge;
  }

  public void setDistanceToEdge(double distanceToEdge) {
    // No check; any negative value means the same as -1.
    this.distanceToEdge = distanceToEdge;
  }

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double length) {
    this.minimumFirstSegmentLength = length;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double length) {
    this.minimumLastSegmentLength = length;
  }

  public double getMinimumSegmentLength() {
    return minimumSegmentLength;
  }

  public void setMinimumSegmentLength(double length) {
    this.minimumSegmentLength = length;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PreferredPlacementDescriptor)) {
      return false;
    }
    PreferredPlacementDescriptor other = (PreferredPlacementDescriptor) o;
    return placeAlongEdge.equals(other.placeAlongEdge) && sideOfEdge.equals(other.sideOfEdge)
        && sideReference == other.sideReference && angle == other.angle
        && angleRelativeToEdgeFlow == other.angleRelativeToEdgeFlow
        && angleOnRightSideCounterRotating == other.angleOnRightSideCounterRotating
        && angleOffsetOnRightSide180 == other.angleOffsetOnRightSide180
        && distanceToEdge == other.distanceToEdge
        && minimumFirstSegmentLength == other.minimumFirstSegmentLength
        && minimumLastSegmentLength == other.minimumLastSegmentLength
        && minimumSegmentLength == other.minimumSegmentLength;
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(angle) * 31 + Double.doubleToLongBits(distanceToEdge);
    // Uses only angle, distance, the two placements and the side reference; descriptors differing
    // only in other fields share a code.
    return (int) (bits ^ (bits >>> 32)) * 31 + placeAlongEdge.value() * 64 + sideOfEdge.value() * 4 + sideReference;
  }
}
