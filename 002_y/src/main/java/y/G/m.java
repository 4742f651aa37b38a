/*
 * Describes the discrete places of an edge label model as a bit mask over positions 10 to 18 and
 * answers what its PathLabelModel base asks. candidates() turns the mask into one A_2 per set bit,
 * ratio() maps a position to the source ratio, the target ratio or 0.5, and distance() and
 * relative() hand over the settings. The static candidates(int) and ratio(byte, double, double)
 * are shared with rA, which keeps its own settings.
 */
package y.G;

/**
 * An edge label model that offers a fixed set of places: at the middle of the edge path, near its
 * source and near its target, each on the edge or beside it on the head side or on the tail side.
 * The offered places are a mask of position bits ({@link #bit(byte)}). Labels keep their unturned
 * orientation. The parameters are {@link A_2} values.
 */
public class m extends PathLabelModel {
  /** Position beside the middle of the path on the head side. */
  public static final byte HEAD = 10;
  /** Position beside the middle of the path on the tail side. */
  public static final byte TAIL = 11;
  /** Position on the middle of the path. */
  public static final byte CENTER = 12;
  /** Position near the source on the head side. */
  public static final byte SOURCE_HEAD = 13;
  /** Position near the target on the head side. */
  public static final byte TARGET_HEAD = 14;
  /** Position near the source on the tail side. */
  public static final byte SOURCE_TAIL = 15;
  /** Position near the target on the tail side. */
  public static final byte TARGET_TAIL = 16;
  /** Position on the path near the source. */
  public static final byte SOURCE_CENTER = 17;
  /** Position on the path near the target. */
  public static final byte TARGET_CENTER = 18;
  /** Position of a slider on the path at any ratio of its length. */
  public static final byte CENTER_RATIO = 19;
  /** Position of a slider beside the path on the tail side at any ratio of its length. */
  public static final byte TAIL_RATIO = 20;
  /** Position of a slider beside the path on the head side at any ratio of its length. */
  public static final byte HEAD_RATIO = 21;

  /** The mask of the two places beside the middle of the path. */
  public static final int TWO_POS = bit(HEAD) | bit(TAIL);
  /** The mask of the place on the middle of the path. */
  public static final int CENTERED = bit(CENTER);
  /** The mask of the six places beside the path at its middle, source and target. */
  public static final int SIX_POS = TWO_POS | bit(SOURCE_HEAD) | bit(TARGET_HEAD)
      | bit(SOURCE_TAIL) | bit(TARGET_TAIL);
  /** The mask of the three places on the path at its middle, source and target. */
  public static final int THREE_CENTER = CENTERED | bit(SOURCE_CENTER) | bit(TARGET_CENTER);

  private final int mask;
  private double distance = 2.0;
  /**
   * Starts at the base class's SOURCE_RATIO constant. Ă sets both ratios together, with no range
   * check.
   */
  private double sourceRatio = SOURCE_RATIO;
  private double targetRatio = TARGET_RATIO;
  private boolean relative;

  /**
   * Creates a model that offers the places of the given mask; a mask without a known position
   * offers the middle of the path.
   */
  public m(final int mask) {
    // The test mask covers bits 0 to 8, one for each position from HEAD (10) to TARGET_CENTER
    // (18), so it is (1 << 9) - 1 = 511. Only the test uses those bits: bit(12) | 1024 is kept
    // whole. A mask of 0, or of bit(19) = 512 alone, falls back to CENTERED.
    this.mask = (mask & ((1 << (TARGET_CENTER - HEAD + 1)) - 1)) != 0 ? mask : CENTERED;
  }

  /** Returns the bit of the given discrete position (10 to 18) in a position mask. */
  public static int bit(final byte position) {
    // Example: bit(HEAD) = 1 << 0 = 1 and bit(CENTER) = 1 << 2 = 4, so TWO_POS = 3. SIX_POS = 3 |
    // 8 | 16 | 32 | 64 = 123 and THREE_CENTER = 4 | 128 | 256 = 388.
    return 1 << (position - HEAD);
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

  /** Returns the ratio of the path length of the places near the source. */
  public double getSourceRatio() {
    return sourceRatio;
  }

  /** Returns the ratio of the path length of the places near the target. */
  public double getTargetRatio() {
    return targetRatio;
  }

  /** Sets the ratios of the path length of the places near the source and near the target. */
  public void Ă(final double sourceRatio, final double targetRatio) {
    this.sourceRatio = sourceRatio;
    this.targetRatio = targetRatio;
  }

  /**
   * Returns whether the head side is the left side of the edge direction; otherwise it is the
   * upper side of the edge.
   */
  public boolean isRelative() {
    return relative;
  }

  /** Sets whether the head side is the left side of the edge direction. */
  public void setRelative(final boolean relative) {
    this.relative = relative;
  }

  protected m.A_2[] candidates() {
    return candidates(mask);
  }

  /** Returns one parameter for every position of the mask, in the order of the positions. */
  static A_2[] candidates(final int mask) {
    // Two passes run over positions 10 to 18: the first sizes the array, the second fills it, so
    // the result is ordered by position. Bits outside that range are never read. For SIX_POS (123)
    // the result is HEAD, TAIL, SOURCE_HEAD, TARGET_HEAD, SOURCE_TAIL, TARGET_TAIL.
    int count = 0;
    for (byte p = HEAD; p <= TARGET_CENTER; p++) {
      if ((mask & bit(p)) != 0) {
        count++;
      }
    }
    final A_2[] result = new A_2[count];
    int i = 0;
    for (byte p = HEAD; p <= TARGET_CENTER; p++) {
      if ((mask & bit(p)) != 0) {
        result[i++] = new A_2(p, Double.NaN);
      }
    }
    return result;
  }

  protected double ratio(final A_2 parameter) {
    return ratio(parameter.getPosition(), sourceRatio, targetRatio);
  }

  /** Returns the ratio of the path length of a discrete position. */
  static double ratio(final byte position, final double sourceRatio, final double targetRatio) {
    // HEAD, TAIL, CENTER and every other position, the slider ones included, fall to the default
    // of 0.5, the middle of the path.
    switch (position) {
      case SOURCE_HEAD:
      case SOURCE_TAIL:
      case SOURCE_CENTER:
        return sourceRatio;
      case TARGET_HEAD:
      case TARGET_TAIL:
      case TARGET_CENTER:
        return targetRatio;
      default:
        return 0.5;
    }
  }

  protected double distance() {
    return distance;
  }

  protected boolean relative() {
    return relative;
  }

  /**
   * A parameter of the models that place labels along the edge path: a position (see the
   * constants of {@link m}) and, for sliders, the ratio of the path length. The discrete models
   * take the ratio from their position, so their parameters hold none (NaN).
   */
  public static final class A_2 {
    private final byte position;
    private final double ratio;

    public A_2(final byte position, final double ratio) {
      this.position = position;
      this.ratio = ratio;
    }

    /** Returns the position. */
    public byte getPosition() {
      return position;
    }

    /** Returns the ratio of the path length of a slider place; NaN for a discrete place. */
    public double getRatio() {
      return ratio;
    }

    public boolean equals(final Object o) {
      // Double.compare treats two NaN ratios as equal, which == would not. So two discrete
      // parameters with the same position are equal.
      return o instanceof A_2 && ((A_2) o).position == position
          && Double.compare(((A_2) o).ratio, ratio) == 0;
    }

    public int hashCode() {
      // Double.valueOf(ratio).hashCode() agrees with Double.compare, so equal parameters, NaN
      // included, share a hash.
      return 31 * position + Double.valueOf(ratio).hashCode();
    }

    public String toString() {
      // The ratio is left out when it is NaN, so a discrete parameter prints as m.A_2[12].
      return "m.A_2[" + position + (Double.isNaN(ratio) ? "" : ", " + ratio) + "]";
    }
  }
}
