package com.syvoto.yfiles.layout.hierarchic;

import javax.annotation.Nonnull;

/**
 * Settings for the paths of edges in a hierarchic layout: the routing style and the minimum
 * lengths and distances of the segments.
 */
public class EdgeLayoutDescriptor
{
  /**
   * A new descriptor routes polyline edges; the lengths below are the defaults.
   */
  private RoutingStyle routingStyle = new RoutingStyle( EdgeRoutingStyle.POLYLINE );
  private double minimumFirstSegmentLength = 10;
  private double minimumLastSegmentLength = 15;
  private double minimumLength = 20;
  private double minimumDistance = 10;
  private double minimumOctilinearSegmentLength = 10;

  /**
   * Creates a descriptor for polyline edges with the default lengths.
   */
  public EdgeLayoutDescriptor()
  {
  }

  @Nonnull
  public RoutingStyle getRoutingStyle()
  {
    return routingStyle;
  }

  public void setRoutingStyle( @Nonnull RoutingStyle routingStyle )
  {
    // The annotation is not enforced at run time, so null is rejected here; without this check
    // getRoutingStyle could return null despite its annotation.
    if (routingStyle == null) {
      throw new IllegalArgumentException("routingStyle");
    }
    this.routingStyle = routingStyle;
  }

  /**
   * The minimum length of the first segment, measured from the source port.
   */
  public double getMinimumFirstSegmentLength()
  {
    return minimumFirstSegmentLength;
  }

  /**
   * The length setters take any value without a check, including negative numbers and NaN.
   */
  public void setMinimumFirstSegmentLength( double value )
  {
    this.minimumFirstSegmentLength = value;
  }

  /**
   * The minimum length of the last segment, measured to the target port.
   */
  public double getMinimumLastSegmentLength()
  {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength( double value )
  {
    this.minimumLastSegmentLength = value;
  }

  /**
   * The minimum length of the whole edge.
   */
  public double getMinimumLength()
  {
    return minimumLength;
  }

  public void setMinimumLength( double value )
  {
    this.minimumLength = value;
  }

  /**
   * The minimum distance between this edge and other edges.
   */
  public double getMinimumDistance()
  {
    return minimumDistance;
  }

  public void setMinimumDistance( double value )
  {
    this.minimumDistance = value;
  }

  /**
   * The minimum length of the diagonal segments of octilinear edges.
   */
  public double getMinimumOctilinearSegmentLength()
  {
    return minimumOctilinearSegmentLength;
  }

  public void setMinimumOctilinearSegmentLength( double value )
  {
    this.minimumOctilinearSegmentLength = value;
  }
}
