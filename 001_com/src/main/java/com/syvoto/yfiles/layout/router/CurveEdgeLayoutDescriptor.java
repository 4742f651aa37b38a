package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.layout.CurveConnectionStyle;

import javax.annotation.Nonnull;

/**
 * Describes the layout of the external parts of an edge being routed.
 * <p>
 * The external parts of an edge are considered to be its first and its last segment, linking the edge
 * to the corresponding node ports.
 * </p>
 */
public class CurveEdgeLayoutDescriptor {
  /**
   * Defaults are set in the constructor; every distance setter rejects negative values.
   */
  private double minFirstSegmentLength;
  private double minLastSegmentLength;
  private double minEdgeToEdgeDistance;
  private double minNodeToEdgeDistance;
  private boolean controlPointCreationEnabled;
  /**
   * Styles are stored as byte values and turned back into enum values in the getters; only
   * KEEP_PORT and ORGANIC are ever stored.
   */
  private byte sourceStyle;
  private byte targetStyle;

  /**
   * Creates a new instance of a CurveEdgeLayoutDescriptor with default settings.
   */
  public CurveEdgeLayoutDescriptor() {
    minFirstSegmentLength = 5;
    minLastSegmentLength = 15;
    minEdgeToEdgeDistance = 3;
    minNodeToEdgeDistance = 10;
    controlPointCreationEnabled = false;
    sourceStyle = (byte)CurveConnectionStyle.KEEP_PORT.value();
    targetStyle = (byte)CurveConnectionStyle.KEEP_PORT.value();
  }

  /**
   * Returns the minimum length of the path segment reserved for the outgoing bendpoints of source node ports.
   * @return the minimum length of the path segment reserved for the outgoing bendpoints of source node ports.
   * @see #setMinimumFirstSegmentLength(double)
   * @see #setMinimumLastSegmentLength(double)
   */
  public double getMinimumFirstSegmentLength() {
    return minFirstSegmentLength;
  }

  /**
   * Sets the minimum length of the path segment reserved for the outgoing bendpoints of source node ports.
   * @param minFirstSegmentLength the minimum length of the path segment reserved for the outgoing bendpoints of source node ports.
   * @see #setMinimumFirstSegmentLength(double)
   * @see #setMinimumLastSegmentLength(double)
   */
  public void setMinimumFirstSegmentLength(double minFirstSegmentLength) {
    if(minFirstSegmentLength < 0.0) {
      throw new IllegalArgumentException("Minimum first segment length must be non-negative: " + minFirstSegmentLength);
    }
    this.minFirstSegmentLength = minFirstSegmentLength;
  }

  /**
   * Returns the minimum length of the path segment reserved for the incoming bendpoints of target node ports.
   * @return the minimum length of the path segment reserved for the incoming bendpoints of target node ports.
   * @see #setMinimumLastSegmentLength(double)
   * @see #setMinimumFirstSegmentLength(double)
   */
  public double getMinimumLastSegmentLength() {
    return minLastSegmentLength;
  }

  /**
   * Sets the minimum length of the path segment reserved for the incoming bendpoints of target node ports.
   * @param minLastSegmentLength the minimum length of the path segment reserved for the incoming bendpoints of target node ports.
   * @see #setMinimumFirstSegmentLength(double)
   * @see #setMinimumLastSegmentLength(double)
   */
  public void setMinimumLastSegmentLength(double minLastSegmentLength) {
    if(minLastSegmentLength < 0.0) {
      throw new IllegalArgumentException("Minimum last segment length must be non-negative: " + minLastSegmentLength);
    }
    this.minLastSegmentLength = minLastSegmentLength;
  }

  /**
   * Returns minimum distance to every edge except nested and incident edges.
   * <p>
   * The returned value may be 0.
   * </p>
   * @return minimum distance to every edge except nested and incident edges.
   * @see #setMinimumEdgeToEdgeDistance(double)
   */
  public double getMinimumEdgeToEdgeDistance() {
    return minEdgeToEdgeDistance;
  }

  /**
   * Sets minimum distance to every edge except nested and incident edges.
   * @param minEdgeToEdgeDistance minimum distance to every edge except nested and incident edges.
   * @see #getMinimumEdgeToEdgeDistance()
   */
  public void setMinimumEdgeToEdgeDistance(double minEdgeToEdgeDistance) {
    if(minEdgeToEdgeDistance < 0.0) {
      throw new IllegalArgumentException("Minimum edge to edge distance must be non-negative: " + minEdgeToEdgeDistance);
    }
    this.minEdgeToEdgeDistance = minEdgeToEdgeDistance;
  }

  /**
   * Returns minimum distance to non-incident nodes.
   * @return minimum distance to non-incident nodes.
   * @see #setMinimumNodeToEdgeDistance(double)
   */
  public double getMinimumNodeToEdgeDistance() {
    return minNodeToEdgeDistance;
  }

  /**
   * Sets minimum distance to non-incident nodes.
   * @param minNodeToEdgeDistance minimum distance to non-incident nodes.
   * @see #getMinimumNodeToEdgeDistance()
   */
  public void setMinimumNodeToEdgeDistance(double minNodeToEdgeDistance) {
    if(minNodeToEdgeDistance < 0.0) {
      throw new IllegalArgumentException("Minimum node to edge distance must be non-negative: " + minNodeToEdgeDistance);
    }
    this.minNodeToEdgeDistance = minNodeToEdgeDistance;
  }

  /**
   * Specifies whether additional spline control points are created if needed to make the path smoother.
   * @see #setControlPointCreationEnabled(boolean)
   */
  public boolean isControlPointCreationEnabled() {
    return controlPointCreationEnabled;
  }

  /**
   * Specifies whether additional spline control points are created if needed to make the path smoother.
   * @param controlPointCreationEnabled whether or not additional spline control points are created
   * @see #isControlPointCreationEnabled()
   */
  public void setControlPointCreationEnabled(boolean controlPointCreationEnabled) {
    this.controlPointCreationEnabled = controlPointCreationEnabled;
  }

  /**
   * Gets the style for connecting curves at the source of an edge.
   * @see #setSourceCurveConnectionStyle(com.syvoto.yfiles.layout.CurveConnectionStyle)
   */
  @Nonnull
  public CurveConnectionStyle getSourceCurveConnectionStyle() {
    return CurveConnectionStyle.fromOrdinal(sourceStyle);
  }

  /**
   * Sets a style for connecting curves at the source of an edge.
   * @param style The style for determining the position of the edges' source ports.
   * Must be {@link com.syvoto.yfiles.layout.CurveConnectionStyle#KEEP_PORT} or
   * {@link com.syvoto.yfiles.layout.CurveConnectionStyle#ORGANIC}
   * @see #getSourceCurveConnectionStyle()
   */
  public void setSourceCurveConnectionStyle(@Nonnull CurveConnectionStyle style) {
    // Any other style is rejected here, so getSourceCurveConnectionStyle only ever returns one of
    // these two values.
    if((byte)style.value() == (byte)CurveConnectionStyle.KEEP_PORT.value() ||
       (byte)style.value() == (byte)CurveConnectionStyle.ORGANIC.value()) {
      sourceStyle = (byte)style.value();
    } else {
      throw new IllegalArgumentException("Unknown curve connection style: " + (byte)style.value());
    }
  }

  /**
   * Gets the style for connecting curves at the target of an edge.
   * @see #setTargetCurveConnectionStyle(com.syvoto.yfiles.layout.CurveConnectionStyle)
   */
  @Nonnull
  public CurveConnectionStyle getTargetCurveConnectionStyle() {
    return CurveConnectionStyle.fromOrdinal(targetStyle);
  }

  /**
   * Sets a style for connecting curves at the target of an edge.
   * @param style The style for determining the position of the edges' target ports.
   * Must be {@link com.syvoto.yfiles.layout.CurveConnectionStyle#KEEP_PORT} or
   * {@link com.syvoto.yfiles.layout.CurveConnectionStyle#ORGANIC}
   * @see #getTargetCurveConnectionStyle()
   */
  public void setTargetCurveConnectionStyle(@Nonnull CurveConnectionStyle style) {
    // Same restriction as for the source style; any other value throws and the current style is
    // kept.
    if((byte)style.value() == (byte)CurveConnectionStyle.KEEP_PORT.value() ||
       (byte)style.value() == (byte)CurveConnectionStyle.ORGANIC.value()) {
      targetStyle = (byte)style.value();
    } else {
      throw new IllegalArgumentException("Unknown curve connection style: " + (byte)style.value());
    }
  }

  /**
   * Creates a copy of this instance.
   * @return a copy of this instance.
   */
  public CurveEdgeLayoutDescriptor createCopy() {
    // The copy goes through the setters, so it is checked again by the same rules as the original;
    // both objects can then be changed independently.
    CurveEdgeLayoutDescriptor curveEdgeLayoutDescriptor = new CurveEdgeLayoutDescriptor();
    curveEdgeLayoutDescriptor.setMinimumFirstSegmentLength(getMinimumFirstSegmentLength());
    curveEdgeLayoutDescriptor.setMinimumLastSegmentLength(getMinimumLastSegmentLength());
    curveEdgeLayoutDescriptor.setMinimumEdgeToEdgeDistance(getMinimumEdgeToEdgeDistance());
    curveEdgeLayoutDescriptor.setMinimumNodeToEdgeDistance(getMinimumNodeToEdgeDistance());
    curveEdgeLayoutDescriptor.setControlPointCreationEnabled(isControlPointCreationEnabled());
    curveEdgeLayoutDescriptor.setSourceCurveConnectionStyle(getSourceCurveConnectionStyle());
    curveEdgeLayoutDescriptor.setTargetCurveConnectionStyle(getTargetCurveConnectionStyle());
    return curveEdgeLayoutDescriptor;
  }
}
