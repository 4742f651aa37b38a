/*
 * Reuses m's mask handling and position-to-ratio rule but turns on the turned behavior of the
 * PathLabelModel base. turned() always answers true, while angle() and autoFlip() hand over the
 * extra turn and the flip flag. Unlike m, the near-source and near-target places use the base's
 * SOURCE_RATIO and TARGET_RATIO constants and cannot be changed.
 */
package y.G;

/**
 * The turning variant of {@link m}: an edge label model that offers the same fixed places, but the
 * label box turns with the segment it is placed at, by an additional angle, and is flipped on
 * request so that its text never stands upside down. The places near the source and near the
 * target lie at the default ratios of the path length.
 */
public class rA extends PathLabelModel {
  private final int mask;
  private double distance = 2.0;
  /**
   * Starts at 0, so by default the box only follows its segment.
   */
  private double angle;
  private boolean autoFlip = true;
  private boolean relative;

  /** Creates a model that offers the places of the given mask (see {@link m#bit(byte)}). */
  public rA(final int mask) {
    // Building a throwaway m applies the same mask check, so a mask without a known position
    // becomes m.CENTERED here too.
    this.mask = new m(mask).getMask();
  }

  /** Returns the mask of the offered places. */
  public int getMask() {
    return mask;
  }

  /** Returns the gap between the label box and the edge for the places beside the edge. */
  public double getDistance() {
    return distance;
  }

  /** Sets the gap between the label box and the edge for the places beside the edge. */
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

  protected m.A_2[] candidates() {
    return m.candidates(mask);
  }

  protected double ratio(final m.A_2 parameter) {
    // The base constants are passed in place of settable fields. So every model of this class puts
    // its near-source and near-target places at the same ratios.
    return m.ratio(parameter.getPosition(), SOURCE_RATIO, TARGET_RATIO);
  }

  protected double distance() {
    return distance;
  }

  protected boolean relative() {
    return relative;
  }

  protected boolean turned() {
    return true;
  }

  protected double angle() {
    return angle;
  }

  protected boolean autoFlip() {
    return autoFlip;
  }
}
