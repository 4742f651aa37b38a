/*
 * Extends PathLabelModel, filling its hooks with a slider setup. The mode is fixed at construction
 * and picks between side and center sliders in every hook through mode == SA.SIDE_SLIDER.
 * Distance, extra angle, auto flip and relative side are plain settings read back by their hooks.
 * turned() always returns true, so boxes always follow the segment direction.
 */
package y.G;

import y.I.N;

/**
 * The turning variant of {@link SA}: a slider whose label box turns with the segment it is placed
 * at, by an additional angle, and is flipped on request so that its text never stands upside down.
 */
public class eA extends PathLabelModel {
  /**
   * final and set only in the constructor, so a model never switches between center and side
   * slider.
   */
  private final byte mode;
  private double distance = 2.0;
  private double angle;
  private boolean autoFlip = true;
  private boolean relative;

  /** Creates a slider of the given mode ({@link SA#CENTER_SLIDER} or {@link SA#SIDE_SLIDER}). */
  public eA(final byte mode) {
    this.mode = mode;
  }

  /** Returns the mode of this slider. */
  public byte getMode() {
    return mode;
  }

  /** Returns the gap between the label box and the edge for a side slider. */
  public double getDistance() {
    return distance;
  }

  /** Sets the gap between the label box and the edge for a side slider. */
  public void setDistance(final double distance) {
    this.distance = distance;
  }

  /** Returns the angle in radians the label box is turned by in addition to its segment. */
  public double getAngle() {
    return angle;
  }

  /** Sets the angle in radians the label box is turned by in addition to its segment. */
  public void setAngle(final double angle) {
    this.angle = angle;
  }

  /** Returns whether label boxes are flipped so that their text never stands upside down. */
  public boolean isAutoFlip() {
    return autoFlip;
  }

  /** Sets whether label boxes are flipped so that their text never stands upside down. */
  public void setAutoFlip(final boolean autoFlip) {
    this.autoFlip = autoFlip;
  }

  /** Returns whether the head side is the left side of the edge direction. */
  public boolean isRelative() {
    return relative;
  }

  /** Sets whether the head side is the left side of the edge direction. */
  public void setRelative(final boolean relative) {
    this.relative = relative;
  }

  /** The default parameter: the middle of the path, on the head side for a side slider. */
  public Object ā() {
    // A side slider starts at HEAD_RATIO and any other mode at CENTER_RATIO; both use 0.5 as the
    // position along the path.
    return new m.A_2(mode == SA.SIDE_SLIDER ? m.HEAD_RATIO : m.CENTER_RATIO, 0.5);
  }

  public Object ā(final N box, final T_2 edge, final GA source, final GA target) {
    // This finds the best slider parameter for the given box on the path built from the edge and
    // its two node boxes.
    return bestSlider(box, path(edge, source, target), mode == SA.SIDE_SLIDER);
  }

  protected m.A_2 valid(final Object parameter) {
    // Parameters are checked against the slider kind of this model's mode.
    return validSlider(parameter, mode == SA.SIDE_SLIDER);
  }

  protected m.A_2[] candidates() {
    return sliderCandidates(mode == SA.SIDE_SLIDER);
  }

  protected double ratio(final m.A_2 parameter) {
    return parameter.getRatio();
  }

  protected double distance() {
    return distance;
  }

  protected boolean relative() {
    return relative;
  }

  protected boolean turned() {
    // This is fixed to true instead of being a setting, so this model always turns its label
    // boxes.
    return true;
  }

  protected double angle() {
    return angle;
  }

  protected boolean autoFlip() {
    return autoFlip;
  }
}
