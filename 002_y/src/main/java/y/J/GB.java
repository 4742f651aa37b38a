/*
 * Label model built on PathLabelModel that fixes side, gap, angle and rotation in its own settings
 * and leaves only a ratio along the whole path free in each parameter. Every parameter it creates
 * or accepts is an m.A_2 whose position comes from the side. A parameter carrying another side is
 * therefore pulled onto this model's side, keeping only its ratio. The protected overrides (valid,
 * candidates, ratio, distance, relative, turned, angle) answer the base class from these settings.
 */
package y.J;

import y.G.GA;
import y.G.PathLabelModel;
import y.G.T_2;
import y.G.m;
import y.I.N;

/**
 * An edge label model whose settings fix everything but the ratio of the path length a label is
 * placed at: the side of the path ({@link JA#CENTER}, {@link JA#LEFT} of the edge direction or
 * {@link JA#RIGHT}), the gap to the path, an angle and whether the label turns with its segment.
 * The parameters are {@link m.A_2} values of the slider position of the side and a ratio.
 */
public class GB extends PathLabelModel {
  private double ratio = 0.5;
  private double distance = 2.0;
  private byte side = JA.CENTER;
  private double angle;
  private boolean autoRotation;

  /** Creates a model that places labels on the middle of the path, unturned. */
  public GB() {
  }

  /** Returns the ratio of the path length of the default parameter. */
  public double getRatio() {
    return ratio;
  }

  /** Sets the ratio of the path length of the default parameter. */
  public void setRatio(final double ratio) {
    this.ratio = ratio;
  }

  /** Returns the gap between the label box and the path for labels beside it. */
  public double getDistance() {
    return distance;
  }

  /** Sets the gap between the label box and the path for labels beside it. */
  public void setDistance(final double distance) {
    this.distance = distance;
  }

  /** Returns the side of the path labels are placed at. */
  public byte getSide() {
    return side;
  }

  /** Sets the side of the path labels are placed at. */
  public void setSide(final byte side) {
    this.side = side;
  }

  /** Returns the angle in radians labels are turned by. */
  public double getAngle() {
    return angle;
  }

  /** Sets the angle in radians labels are turned by. */
  public void setAngle(final double angle) {
    this.angle = angle;
  }

  /** Returns whether labels turn with the segment they are placed at. */
  public boolean isAutoRotation() {
    return autoRotation;
  }

  /** Sets whether labels turn with the segment they are placed at. */
  public void setAutoRotation(final boolean autoRotation) {
    this.autoRotation = autoRotation;
  }

  /** Returns the slider position of the side of this model. */
  private byte position() {
    // LEFT maps to HEAD_RATIO and RIGHT to TAIL_RATIO; CENTER and any other byte fall through to
    // CENTER_RATIO.
    return side == JA.LEFT ? m.HEAD_RATIO : side == JA.RIGHT ? m.TAIL_RATIO : m.CENTER_RATIO;
  }

  public Object ā() {
    return new m.A_2(position(), ratio);
  }

  /** Returns the parameter of the path point nearest to the box center, at the side of this model. */
  public Object ā(final N box, final T_2 edge, final GA source, final GA target) {
    // The box center's ratio along the path comes from the base class's ratioOf. How far the box
    // lies from the path is dropped, since the side is fixed by the model.
    return new m.A_2(position(), ratioOf(path(edge, source, target), box.ǒ()));
  }

  /** Takes the ratio of any slider parameter; the side is always the one of this model. */
  protected m.A_2 valid(final Object parameter) {
    // A parameter that is not an m.A_2, or whose ratio is NaN, falls back to the default parameter
    // at the model's ratio.
    if (parameter instanceof m.A_2 && !Double.isNaN(((m.A_2) parameter).getRatio())) {
      return new m.A_2(position(), ((m.A_2) parameter).getRatio());
    }
    return (m.A_2) ā();
  }

  /** The candidates lie at every tenth of the path length, at the side of this model. */
  protected m.A_2[] candidates() {
    // Eleven candidates with ratios 0.0, 0.1 up to 1.0, so both ends of the path are included.
    final m.A_2[] result = new m.A_2[11];
    for (int i = 0; i <= 10; i++) {
      result[i] = new m.A_2(position(), i / 10.0);
    }
    return result;
  }

  protected double ratio(final m.A_2 parameter) {
    return parameter.getRatio();
  }

  protected double distance() {
    return distance;
  }

  /** The sides are taken relative to the edge direction. */
  protected boolean relative() {
    return true;
  }

  protected boolean turned() {
    return autoRotation;
  }

  protected double angle() {
    return angle;
  }
}
