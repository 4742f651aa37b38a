package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YPointPath;

/**
 * The layout settings of an edge that belongs to a bus: besides the settings of every edge, the
 * points of the bus backbone given by the user and those computed by the router.
 */
public class BusDescriptor extends EdgeLayoutDescriptor {
  private YPointPath busPoints;
  private YPointPath computedBusPoints;
  /**
   * Defaults are: several backbone segments allowed, no automatic grouping, and a minimum segment
   * length of 1.
   */
  private boolean multipleBackboneSegmentsAllowed = true;
  private boolean automaticEdgeGroupingEnabled;
  private double minimumBackboneSegmentLength = 1.0;

  public BusDescriptor() {
  }

  /**
   * Returns the points the backbone of the bus should run through, or <code>null</code>.
   */
  public YPointPath getBusPoints() {
    return busPoints;
  }

  public void setBusPoints(YPointPath busPoints) {
    // The path is stored as given. BusGroup.hasBusPath counts it as a prescribed path only with at
    // least two points.
    this.busPoints = busPoints;
  }

  /**
   * Returns the points of the backbone as the router computed them, or <code>null</code>.
   */
  public YPointPath getComputedBusPoints() {
    return computedBusPoints;
  }

  /**
   * Sets the points of the backbone as the router computed them.
   */
  public void b(YPointPath points) {
    // BusGroup.setBackbone calls this each time a backbone is set, replacing the earlier points.
    this.computedBusPoints = points;
  }

  /**
   * Tells whether the backbone may consist of several segments.
   */
  public boolean isMultipleBackboneSegmentsAllowed() {
    return multipleBackboneSegmentsAllowed;
  }

  public void setMultipleBackboneSegmentsAllowed(boolean allowed) {
    this.multipleBackboneSegmentsAllowed = allowed;
  }

  /**
   * Tells whether the edges of the bus are grouped at their common ends automatically.
   */
  public boolean isAutomaticEdgeGroupingEnabled() {
    return automaticEdgeGroupingEnabled;
  }

  public void setAutomaticEdgeGroupingEnabled(boolean enabled) {
    this.automaticEdgeGroupingEnabled = enabled;
  }

  /**
   * Returns the minimum length of the segments of a backbone that the router searches.
   */
  public double getMinimumBackboneSegmentLength() {
    return minimumBackboneSegmentLength;
  }

  /**
   * Sets the minimum length of the segments of a backbone that the router searches.
   * @param minimumBackboneSegmentLength the length value to set, at least <code>1</code>
   */
  public void setMinimumBackboneSegmentLength(double minimumBackboneSegmentLength) {
    // Lengths below 1 are rejected, so the default of 1.0 is also the smallest accepted length.
    if (minimumBackboneSegmentLength < 1) {
      throw new IllegalArgumentException("Invalid minimum backbone segment length: " + minimumBackboneSegmentLength);
    }
    this.minimumBackboneSegmentLength = minimumBackboneSegmentLength;
  }
}
