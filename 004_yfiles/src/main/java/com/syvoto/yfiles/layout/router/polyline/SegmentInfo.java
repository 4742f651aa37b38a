package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.Direction;

/**
 * One orthogonal segment of the route of an edge: its direction, the range of locations (x for
 * a vertical, y for a horizontal segment) it may be placed at and the location chosen, and the
 * ranges its ends reach along the segment at the least and at the most.
 */
public class SegmentInfo {
  /**
   * Null for the common segment of a group.
   */
  private final Edge edge;
  private final int segmentIndex;
  /**
   * May be null for the common segment of an empty group.
   */
  private final Direction direction;
  private Interval locationRange;
  private double location;
  private Interval minExtension;
  private Interval maxExtension;
  private boolean fixed;
  private boolean atStrongPortConstraint;
  private SegmentGroup segmentGroup;
  private double spacing;
  private double minDistance;
  /**
   * Until set, any alignment is accepted.
   */
  private Alignment preferredAlignment = Alignment.ANY;

  /**
   * Creates the segment with the given index in the route of the edge (the edge is
   * <code>null</code> for the common segment of a group).
   */
  public SegmentInfo(Edge edge, int segmentIndex, Direction direction, Interval locationRange,
                     Interval minExtension, Interval maxExtension) {
    this.edge = edge;
    this.segmentIndex = segmentIndex;
    this.direction = direction;
    this.locationRange = locationRange;
    // The location starts at the centre of the range, or at 0 without one.
    this.location = locationRange != null ? locationRange.getCenter() : 0;
    this.minExtension = minExtension;
    this.maxExtension = maxExtension;
  }

  public Edge getEdge() {
    return edge;
  }

  public int getSegmentIndex() {
    return segmentIndex;
  }

  public Direction getDirection() {
    return direction;
  }

  /**
   * Tells whether the segment runs up or down.
   */
  public boolean isVertical() {
    // LEFT, RIGHT and a null direction all count as not vertical.
    return direction == Direction.UP || direction == Direction.DOWN;
  }

  /**
   * Returns the range of locations the segment may be placed at.
   */
  public Interval getLocationRange() {
    return locationRange;
  }

  public void setLocationRange(Interval locationRange) {
    // The location is not moved and may lie outside the new range.
    this.locationRange = locationRange;
  }

  /**
   * Returns the location chosen for the segment.
   */
  public double getLocation() {
    return location;
  }

  public void setLocation(double location) {
    this.location = location;
  }

  /**
   * Returns the range that the segment covers at least, or <code>null</code>.
   */
  public Interval getMinExtension() {
    return minExtension;
  }

  public void setMinExtension(Interval minExtension) {
    this.minExtension = minExtension;
  }

  /**
   * Returns the range that the segment may cover at most, or <code>null</code>.
   */
  public Interval getMaxExtension() {
    return maxExtension;
  }

  public void setMaxExtension(Interval maxExtension) {
    this.maxExtension = maxExtension;
  }

  /**
   * Tells whether the location of the segment must not change.
   */
  public boolean isFixed() {
    return fixed;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  /**
   * Tells whether the segment ends at a port that must be kept.
   */
  public boolean isAtStrongPortConstraint() {
    return atStrongPortConstraint;
  }

  public void setAtStrongPortConstraint(boolean atStrongPortConstraint) {
    this.atStrongPortConstraint = atStrongPortConstraint;
  }

  public SegmentGroup getSegmentGroup() {
    return segmentGroup;
  }

  public void setSegmentGroup(SegmentGroup segmentGroup) {
    this.segmentGroup = segmentGroup;
  }

  /**
   * Returns the distance the segment keeps to other segments.
   */
  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Returns the minimum distance of the segment to the segments next to it in its channel.
   */
  public double e() {
    // Set only by setMinDistance; it is kept apart from the spacing, which a group takes the
    // maximum of.
    return minDistance;
  }

  public void setMinDistance(double minDistance) {
    this.minDistance = minDistance;
  }

  public Alignment getPreferredAlignment() {
    return preferredAlignment;
  }

  public void setPreferredAlignment(Alignment preferredAlignment) {
    this.preferredAlignment = preferredAlignment;
  }

  @Override
  public String toString() {
    // For the common segment of a group the edge prints as null.
    return "Segment " + segmentIndex + " of " + edge + " " + direction + " at " + location + " in " + locationRange;
  }
}
