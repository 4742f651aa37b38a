/*
 * Places labels by parameters that hold a ratio along the edge path. The search, validation and
 * candidate list all come from the PathLabelModel helpers, with the side flag chosen by the mode.
 * ratio() uses the stored ratio of the parameter as it is, distance() returns the configured gap,
 * and relative() answers false.
 */
package y.G;

import y.I.N;

/**
 * An edge label model that places a label at any ratio of the length of the edge path: on the
 * path (center slider) or beside it on the head side or on the tail side (side slider). Labels
 * keep their unturned orientation. The parameters are {@link m.A_2} values of the positions
 * {@link m#CENTER_RATIO}, {@link m#HEAD_RATIO} and {@link m#TAIL_RATIO}.
 */
public class SA extends PathLabelModel {
  /** Mode of a slider on the path. */
  public static final byte CENTER_SLIDER = 0;
  /** Mode of a slider beside the path. */
  public static final byte SIDE_SLIDER = 1;

  private final byte mode;
  /**
   * Returned by distance() whatever the mode; the default gap is 2.0.
   */
  private double distance = 2.0;

  /** Creates a slider of the given mode ({@link #CENTER_SLIDER} or {@link #SIDE_SLIDER}). */
  public SA(final byte mode) {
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

  /** The default parameter: the middle of the path, on the head side for a side slider. */
  public Object ā() {
    return new m.A_2(mode == SIDE_SLIDER ? m.HEAD_RATIO : m.CENTER_RATIO, 0.5);
  }

  public Object ā(final N box, final T_2 edge, final GA source, final GA target) {
    // Any mode other than SIDE_SLIDER, including unknown values, behaves as a center slider here
    // and in the methods below.
    return bestSlider(box, path(edge, source, target), mode == SIDE_SLIDER);
  }

  protected m.A_2 valid(final Object parameter) {
    return validSlider(parameter, mode == SIDE_SLIDER);
  }

  protected m.A_2[] candidates() {
    return sliderCandidates(mode == SIDE_SLIDER);
  }

  protected double ratio(final m.A_2 parameter) {
    return parameter.getRatio();
  }

  protected double distance() {
    return distance;
  }

  protected boolean relative() {
    return false;
  }
}
