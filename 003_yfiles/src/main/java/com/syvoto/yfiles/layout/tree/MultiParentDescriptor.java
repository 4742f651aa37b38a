package com.syvoto.yfiles.layout.tree;

/**
 * Settings for multi-parent structures of a tree layout: nodes that share the same parents and
 * children are placed next to each other, and their edges join in a common bus.
 */
public class MultiParentDescriptor {

  private MultiParentRoutingStyle edgeStyle = MultiParentRoutingStyle.ORTHOGONAL;
  private double minimumNodeDistance = 20;
  private double minimumBusDistance = 10;
  private double verticalAlignment = 0.5;

  public MultiParentDescriptor() {
  }

  /** Returns how the edges of the structure are routed. */
  public MultiParentRoutingStyle getEdgeStyle() {
    return edgeStyle;
  }

  /** Sets how the edges of the structure are routed. */
  public void setEdgeStyle(MultiParentRoutingStyle edgeStyle) {
    // Rejecting null keeps getEdgeStyle from ever returning null, since the field starts as
    // ORTHOGONAL.
    if (edgeStyle == null) {
      throw new IllegalArgumentException("edge style must not be null");
    }
    this.edgeStyle = edgeStyle;
  }

  /** Returns the minimum distance between the nodes of the structure. */
  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  /** Sets the minimum distance between the nodes of the structure. */
  public void setMinimumNodeDistance(double minimumNodeDistance) {
    // Negative distances are clamped, so -5 is stored as 0; the bus distance setter does the same.
    this.minimumNodeDistance = Math.max(0, minimumNodeDistance);
  }

  /** Returns the minimum distance between the nodes of the structure and the bus of the edges. */
  public double getMinimumBusDistance() {
    return minimumBusDistance;
  }

  /** Sets the minimum distance between the nodes of the structure and the bus of the edges. */
  public void setMinimumBusDistance(double minimumBusDistance) {
    this.minimumBusDistance = Math.max(0, minimumBusDistance);
  }

  /**
   * Returns the vertical alignment of nodes of different heights in the structure: 0 top, 0.5
   * center, 1 bottom.
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * Sets the vertical alignment of nodes of different heights in the structure: 0 top, 0.5
   * center, 1 bottom.
   */
  public void setVerticalAlignment(double verticalAlignment) {
    // Stored as given: unlike the distances, nothing here holds the value to the documented 0 to 1
    // range.
    this.verticalAlignment = verticalAlignment;
  }
}
