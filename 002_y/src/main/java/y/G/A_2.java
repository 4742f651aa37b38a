/*
 * Keeps the preferences for a label position in bytes of bit flags plus an angle and a distance,
 * with a single-bit query for each option. Setters check the frozen flag first and throw once
 * freeze has been called. The copy constructor copies every field but frozen, which gives a
 * changeable copy of a shared descriptor. equals, hashCode and toString use the same six fields
 * and ignore frozen, so a frozen descriptor equals its copy.
 */
package y.G;

/**
 * Describes where a label of an edge prefers to be placed: where along the edge, on which side
 * of it, measured from which reference, at which angle and at which distance.
 * <p>
 * The placement along the edge is a set of bits: 1 near the source, 2 near the target, 4 at the
 * center, 8 at the source port, 16 at the target port (31 means anywhere). The side is a set of
 * bits as well: 32 on the edge, 64 one side ({@link #ĉ()}), -128 the other side ({@link #Ē()}).
 * A descriptor may be frozen ({@link #isFrozen()}); a frozen descriptor is shared and cannot be changed,
 * so callers change a copy made with {@link #A_2(A_2)} instead.
 */
public class A_2 {
  private static final byte AT_SOURCE = 1;
  private static final byte AT_TARGET = 2;
  private static final byte AT_CENTER = 4;
  private static final byte AT_SOURCE_PORT = 8;
  private static final byte AT_TARGET_PORT = 16;
  /**
   * The sum of the five placement bits 1 through 16.
   */
  private static final byte ANYWHERE = 31;

  private static final byte ON_EDGE = 32;
  private static final byte LEFT_OF_EDGE = 64;
  /**
   * The byte is signed, so bit 7, worth 128, is stored as -128.
   */
  private static final byte RIGHT_OF_EDGE = (byte) -128;

  private static final byte RELATIVE_TO_EDGE_FLOW = 1;
  private static final byte ABSOLUTE_LEFT_IN_NORTH = 2;
  private static final byte ABSOLUTE_RIGHT_IN_NORTH = 4;

  private byte placementAlongEdge;
  private byte sideOfEdge;
  private byte sideReference;
  private double angle;
  private boolean angleRelativeToEdgeFlow;
  private double distanceToEdge;
  private boolean frozen;

  /**
   * Creates a descriptor that allows any place along the edge and any side, with the side taken
   * relative to the edge flow, angle 0 measured absolutely, and no preferred distance (-1).
   */
  public A_2() {
    placementAlongEdge = ANYWHERE;
    // 32 | 64 | -128 gives the byte -32, with all three side bits set.
    sideOfEdge = (byte) (ON_EDGE | LEFT_OF_EDGE | RIGHT_OF_EDGE);
    sideReference = RELATIVE_TO_EDGE_FLOW;
    angle = 0;
    angleRelativeToEdgeFlow = false;
    // -1 is the value getDistanceToEdge reports as no preference.
    distanceToEdge = -1;
  }

  /** Creates an unfrozen copy of the given descriptor. */
  public A_2(final A_2 other) {
    placementAlongEdge = other.placementAlongEdge;
    sideOfEdge = other.sideOfEdge;
    sideReference = other.sideReference;
    angle = other.angle;
    angleRelativeToEdgeFlow = other.angleRelativeToEdgeFlow;
    distanceToEdge = other.distanceToEdge;
  }

  private void checkNotFrozen() {
    // Called first by every setter, so a frozen descriptor rejects a change before any field is
    // touched.
    if (frozen) {
      throw new IllegalStateException("descriptor is frozen");
    }
  }

  /** Returns whether this descriptor is frozen and must not be changed. */
  public boolean isFrozen() {
    return frozen;
  }

  /** Freezes this descriptor; it cannot be changed afterwards. */
  public void freeze() {
    // There is no way to unfreeze; change a copy instead.
    frozen = true;
  }

  // placement along the edge

  /** Returns the placement along the edge as a set of bits. */
  public byte getPlacementAlongEdge() {
    return placementAlongEdge;
  }

  /** Sets the placement along the edge as a set of bits. */
  public void ā(final byte placement) {
    checkNotFrozen();
    // The value is not checked; bits 32 and above are kept, but no placement query reads them.
    placementAlongEdge = placement;
  }

  /** Returns whether a place near the source is allowed. */
  public boolean Ė() {
    // Each query tests one bit; for placement 5, Ė and ĝ are true and ğ is false.
    return (placementAlongEdge & AT_SOURCE) != 0;
  }

  /** Returns whether a place near the target is allowed. */
  public boolean ğ() {
    return (placementAlongEdge & AT_TARGET) != 0;
  }

  /** Returns whether a place at the center is allowed. */
  public boolean ĝ() {
    return (placementAlongEdge & AT_CENTER) != 0;
  }

  /** Returns whether a place at the source port is allowed. */
  public boolean ē() {
    return (placementAlongEdge & AT_SOURCE_PORT) != 0;
  }

  /** Returns whether a place at the target port is allowed. */
  public boolean ą() {
    return (placementAlongEdge & AT_TARGET_PORT) != 0;
  }

  // side of the edge

  /** Returns the side of the edge as a set of bits. */
  public byte getSideOfEdge() {
    return sideOfEdge;
  }

  /** Sets the side of the edge as a set of bits. */
  public void Ă(final byte side) {
    checkNotFrozen();
    // Any byte is accepted; for side -32 all three side queries are true.
    sideOfEdge = side;
  }

  /** Returns whether a place on the edge is allowed. */
  public boolean ć() {
    return (sideOfEdge & ON_EDGE) != 0;
  }

  /** Returns whether a place on the side of bit 64 is allowed. */
  public boolean ĉ() {
    return (sideOfEdge & LEFT_OF_EDGE) != 0;
  }

  /** Returns whether a place on the side of bit -128 is allowed. */
  public boolean Ē() {
    // Masking with -128 keeps the sign bit, so the result is non-zero exactly when the stored byte
    // is negative.
    return (sideOfEdge & RIGHT_OF_EDGE) != 0;
  }

  // reference of the side

  /** Returns whether the side is taken relative to the direction of the edge. */
  public boolean ĕ() {
    // sideReference is set only by the constructors, which always end up with 1, so ĕ answers true
    // and the other two answer false.
    return (sideReference & RELATIVE_TO_EDGE_FLOW) != 0;
  }

  /** Returns whether the side is absolute, the side of bit 64 lying north of horizontal segments. */
  public boolean ė() {
    return (sideReference & ABSOLUTE_LEFT_IN_NORTH) != 0;
  }

  /** Returns whether the side is absolute, the side of bit -128 lying north of horizontal segments. */
  public boolean Ę() {
    return (sideReference & ABSOLUTE_RIGHT_IN_NORTH) != 0;
  }

  // angle and distance

  /** Returns the preferred angle of the label in radians. */
  public double getAngle() {
    return angle;
  }

  /** Sets the preferred angle of the label in radians. */
  public void ā(final double angle) {
    checkNotFrozen();
    this.angle = angle;
  }

  /** Returns whether the angle is measured relative to the direction of the edge. */
  public boolean isAngleRelativeToEdgeFlow() {
    return angleRelativeToEdgeFlow;
  }

  /** Returns the preferred distance between label and edge; negative means none is preferred. */
  public double getDistanceToEdge() {
    return distanceToEdge;
  }

  public boolean equals(final Object o) {
    if (!(o instanceof A_2)) {
      return false;
    }
    final A_2 other = (A_2) o;
    return placementAlongEdge == other.placementAlongEdge && sideOfEdge == other.sideOfEdge
        && sideReference == other.sideReference && angle == other.angle
        && angleRelativeToEdgeFlow == other.angleRelativeToEdgeFlow
        && distanceToEdge == other.distanceToEdge;
  }

  public int hashCode() {
    // Mixes the bits of both doubles, then adds the byte and boolean fields with different
    // factors; frozen takes no part, matching equals.
    long bits = Double.doubleToLongBits(angle) * 31 + Double.doubleToLongBits(distanceToEdge);
    return (int) (bits ^ (bits >>> 32)) * 31 + placementAlongEdge * 961 + sideOfEdge * 31
        + sideReference + (angleRelativeToEdgeFlow ? 1 : 0);
  }

  public String toString() {
    return "A_2[placement=" + placementAlongEdge + ", side=" + sideOfEdge + ", reference="
        + sideReference + ", angle=" + angle + (angleRelativeToEdgeFlow ? " (relative)" : "")
        + ", distance=" + distanceToEdge + "]";
  }
}
