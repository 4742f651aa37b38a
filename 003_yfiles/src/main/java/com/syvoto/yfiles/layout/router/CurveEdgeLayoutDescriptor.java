package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.layout.CurveConnectionStyle;

import javax.annotation.Nonnull;

public class CurveEdgeLayoutDescriptor {

  /**
   * The minimum length of the first edge segment when leaving a node port.
   *
   * Edge layout tries to preserve this minimum segment length.
   */

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double value) {
    // All four distance setters reject only negative values; zero is accepted.
    if(value < 0.0) {
      throw new IllegalArgumentException("Minimum first segment length must be non-negative: " + value);
    }
    minimumFirstSegmentLength = value;
  }


  /**
   * The minimum length of the last edge segment when arriving at a node port.
   *
   * Edge layout tries to preserve this minimum segment length.
   *
   * @see minimumFirstSegmentLength
   */

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double value) {
    if(value < 0.0) {
      throw new IllegalArgumentException("Minimum last segment length must be non-negative: " + value);
    }
    minimumLastSegmentLength = value;
  }


  /**
   * The minimum distance between different, parallel edge paths.
   *
   * Edge layout tries to keep a spatial separation of this minimum distance between edges.
   * @see minimumFirstSegmentLength
   * @see minimumLastSegmentLength
   */

  public double getMinimumEdgeToEdgeDistance() {
    return minimumEdgeToEdgeDistance;
  }

  public void setMinimumEdgeToEdgeDistance(double value) {
    if(value < 0.0) {
      throw new IllegalArgumentException("Minimum edge to edge distance must be non-negative: " + value);
    }
    minimumEdgeToEdgeDistance = value;
  }


  /**
   * The preferred distance between an edge and a node that is not incident
   * to the edge.
   *
   * Edge layout tries to keep a spatial separation of this minimum distance between edges and nodes
   * that are not incident.
   *
   * @see minimumFirstSegmentLength
   * @see minimumLastSegmentLength
   */
  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  public void setMinimumNodeToEdgeDistance(double value) {
    if(value < 0.0) {
      throw new IllegalArgumentException("Minimum node to edge distance must be non-negative: " + value);
    }
    minimumNodeToEdgeDistance = value;
  }


  /**
   * Get or set the flag indicating whether not necessary edge control points are
   * removed during edge layout and whether or not control points may be inserted to increase
   * readability.
   */
  public boolean isControlPointCreationEnabled() {
    return controlPointCreationEnabled;
  }

  /**
   * Get or set the flag indicating whether not necessary edge control points are
   * removed during edge layout and whether or not control points may be inserted to increase
   * readability.
   */
  public void setControlPointCreationEnabled(boolean value) {
    controlPointCreationEnabled = value;
  }


  /**
   * A flag that allows more freedom for curve control point placement.
   * If this flag is set, simpler curve-shapes may be produced at the cost of higher
   * variance in the available control point positions. This flag works together
   * with the sourceCurveConnectionStyle and targetCurveConnectionStyle flags.
   *
   * Think of it as follows: when dragging an edge's endpoint in a GUI,
   * setting <code>true</code>
   * will make the control points move freely while setting
   * <code>false</code> will guarantee the whole curve to remain within
   * some small region.
   * @see #getSourceCurveConnectionStyle()
   * @see #getTargetCurveConnectionStyle()
   */
  public boolean isCurveShortcutsAllowed() {
    return curveShortcutsAllowed;
  }

  /**
   * A flag that allows more freedom for curve control point placement.
   * If this flag is set, simpler curve-shapes may be produced at the cost of higher
   * variance in the available control point positions. This flag works together
   * with the sourceCurveConnectionStyle and targetCurveConnectionStyle flags.
   *
   * Think of it as follows: when dragging an edge's endpoint in a GUI,
   * setting <code>true</code>
   * will make the control points move freely while setting
   * <code>false</code> will guarantee the whole curve to remain within
   * some small region.
   * @see #setSourceCurveConnectionStyle(CurveConnectionStyle)
   * @see #setTargetCurveConnectionStyle(CurveConnectionStyle)
   */
  public void setCurveShortcutsAllowed(boolean value) {
    curveShortcutsAllowed = value;
  }


  /**
   * The symmetry of curve u-turns, possible values are in [0, 1].
   * To allow the curve to make a symmetrical u-turn, use value 1.
   * To restrict the curve to always turn away from the node on the same side
   * the incident edge comes from, use value 0. A value of 0.5 will attempt to
   * balance the turn-symmetry conditions.
   * A good symmetry-value may as well be determined by experimenting with the
   * edge directly to find the most user-friendly setting.
   * @throws IllegalArgumentException if a value less than 0 or greater than 1 is specified.
   */

  public double getCurveUTurnSymmetry() {
    return curveUTurnSymmetry;
  }

  /**
   * Accepts the closed range [0, 1]; both bounds are valid.
   */
  public void setCurveUTurnSymmetry(double value) {
    if(value < 0) {
      throw new IllegalArgumentException("Curve u-turn symmetry must not be negative");
    }
    if(value > 1) {
      throw new IllegalArgumentException("Curve u-turn symmetry has to be less or equal to one");
    }
    curveUTurnSymmetry = value;
  }


  /**
   * Returns the connection style for edges leaving a node port.
   */
  @Nonnull
  public CurveConnectionStyle getSourceCurveConnectionStyle() {
    return CurveConnectionStyle.fromOrdinal(sourceConnectionStyle);
  }

  /**
   * Sets the connection style for edges leaving a node port.
   * @param value The connection style, valid values are
   * [[CurveConnectionStyle.KEEP_PORT]] and
   * [[CurveConnectionStyle.ORGANIC]]
   */
  public void setSourceCurveConnectionStyle(@Nonnull CurveConnectionStyle value) {
    // Only KEEP_PORT and ORGANIC are accepted; any other style throws and leaves the old value
    // unchanged.
    if((byte) value.value() != (byte) CurveConnectionStyle.KEEP_PORT.value()
            && (byte) value.value() != (byte) CurveConnectionStyle.ORGANIC.value()) {
      throw new IllegalArgumentException("Unknown curve connection style: " + (byte) value.value());
    }
    sourceConnectionStyle = (byte) value.value();
  }

  /**
   * Returns the connection style for edges arriving at a node port.
   */
  @Nonnull
  public CurveConnectionStyle getTargetCurveConnectionStyle() {
    return CurveConnectionStyle.fromOrdinal(targetConnectionStyle);
  }

  /**
   * Sets the connection style for edges arriving at a node port.
   * @param value The connection style, valid values are
   * [[CurveConnectionStyle.KEEP_PORT]] and
   * [[CurveConnectionStyle.ORGANIC]]
   */

  public void setTargetCurveConnectionStyle(@Nonnull CurveConnectionStyle value) {
    if((byte) value.value() != (byte) CurveConnectionStyle.KEEP_PORT.value()
            && (byte) value.value() != (byte) CurveConnectionStyle.ORGANIC.value()) {
      throw new IllegalArgumentException("Unknown curve connection style: " + (byte) value.value());
    }
    targetConnectionStyle = (byte) value.value();
  }

  private double minimumFirstSegmentLength = 5.0;
  private double minimumLastSegmentLength = 15.0;
  private double minimumEdgeToEdgeDistance = 3.0;
  private double minimumNodeToEdgeDistance = 10.0;
  private boolean controlPointCreationEnabled;

  private boolean curveShortcutsAllowed;
  /**
   * Defaults to 0, and both flags above default to false.
   */
  private double curveUTurnSymmetry;
  /**
   * Styles are stored as byte codes and turned back into enum values by fromOrdinal in the
   * getters.
   */
  private byte sourceConnectionStyle = (byte) CurveConnectionStyle.KEEP_PORT.value();
  private byte targetConnectionStyle = (byte) CurveConnectionStyle.KEEP_PORT.value();


  /**
   * Creates a copy of this descriptor.
   */
  @Nonnull
  public CurveEdgeLayoutDescriptor createCopy() {
    // Copying goes through the setters, so it repeats their validation; the stored values already
    // passed it, so this cannot throw.
    CurveEdgeLayoutDescriptor copy = new CurveEdgeLayoutDescriptor();
    copy.setMinimumFirstSegmentLength(getMinimumFirstSegmentLength());
    copy.setMinimumLastSegmentLength(getMinimumLastSegmentLength());
    copy.setMinimumEdgeToEdgeDistance(getMinimumEdgeToEdgeDistance());
    copy.setMinimumNodeToEdgeDistance(getMinimumNodeToEdgeDistance());
    copy.setControlPointCreationEnabled(isControlPointCreationEnabled());

    copy.setCurveShortcutsAllowed(isCurveShortcutsAllowed());
    copy.setCurveUTurnSymmetry(getCurveUTurnSymmetry());
    copy.setSourceCurveConnectionStyle(getSourceCurveConnectionStyle());
    copy.setTargetCurveConnectionStyle(getTargetCurveConnectionStyle());
    return copy;
  }


}
