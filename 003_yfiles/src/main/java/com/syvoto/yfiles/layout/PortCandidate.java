package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

import java.util.Collection;

/**
 * A possible port of an edge end: a direction in which the edge leaves or enters the node, a cost
 * for using it and, for a fixed candidate, the port location relative to the node center.
 */
public final class PortCandidate {

  /**
   * The collection of {@link PortCandidate}s of the source end of each edge.
   */
  public static final EdgeDpKey<Collection> SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY =
      new EdgeDpKey<Collection>(Collection.class, PortCandidate.class, "SourcePortCandidateCollectionDpKey");

  /**
   * The collection of {@link PortCandidate}s of the target end of each edge.
   */
  public static final EdgeDpKey<Collection> TARGET_PORT_CANDIDATE_COLLECTION_DPKEY =
      new EdgeDpKey<Collection>(Collection.class, PortCandidate.class, "TargetPortCandidateCollectionDpKey");

  private final double xOffset;
  private final double yOffset;
  private final PortDirections direction;
  private final double cost;
  private final boolean fixed;

  /**
   * Every factory ends here. A null direction is rejected, so direction.value() never fails later.
   * Free candidates always get offset 0, 0, so two free candidates differ only in direction and
   * cost.
   */
  private PortCandidate(double xOffset, double yOffset, PortDirections direction, double cost, boolean fixed) {
    if (direction == null) {
      throw new IllegalArgumentException("direction");
    }
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    this.direction = direction;
    this.cost = cost;
    this.fixed = fixed;
  }

  /**
   * Creates a free candidate without cost.
   */
  public static PortCandidate createCandidate(PortDirections direction) {
    return new PortCandidate(0, 0, direction, 0, false);
  }

  /**
   * Creates a free candidate.
   */
  public static PortCandidate createCandidate(PortDirections direction, double cost) {
    return new PortCandidate(0, 0, direction, cost, false);
  }

  /**
   * Creates a fixed candidate without cost at the offset from the node center.
   */
  public static PortCandidate createCandidate(double xOffset, double yOffset, PortDirections direction) {
    return new PortCandidate(xOffset, yOffset, direction, 0, true);
  }

  /**
   * Creates a fixed candidate at the offset from the node center.
   */
  public static PortCandidate createCandidate(double xOffset, double yOffset, PortDirections direction,
                                              double cost) {
    return new PortCandidate(xOffset, yOffset, direction, cost, true);
  }

  /**
   * Creates a free candidate in the direction of the side of the constraint (any direction for a
   * constraint at any side).
   */
  public static PortCandidate createCandidate(PortConstraint constraint) {
    // The constraint must not be null. Only its side is taken over: the candidate is always free,
    // even for a strong constraint, and PortSide.ANY becomes PortDirections.ANY.
    return createCandidate(toDirection(constraint.getSide()));
  }

  public double getXOffset() {
    return xOffset;
  }

  public double getYOffset() {
    return yOffset;
  }

  public PortDirections getDirection() {
    return direction;
  }

  public double getCost() {
    return cost;
  }

  /**
   * Whether the port lies at the offset of this candidate.
   */
  public boolean isFixed() {
    return fixed;
  }

  /**
   * Same as {@link #isFixed()}: a fixed candidate corresponds to a strong port constraint.
   */
  public boolean isStrong() {
    return fixed;
  }

  /**
   * Whether the candidate allows all four absolute directions.
   */
  public boolean isAtAnySide() {
    // True only when all four absolute bits are set, whatever flow-relative bits come with them;
    // NORTH and EAST together give false.
    return (direction.value() & PortDirections.ANY.value()) == PortDirections.ANY.value();
  }

  /**
   * Whether the candidate allows the given direction.
   */
  public boolean isInDirection(PortDirections direction) {
    // Any shared bit suffices, so isInDirection(ANY) is true for every candidate with at least one
    // absolute direction.
    return (this.direction.value() & direction.value()) != 0;
  }

  /**
   * The side the direction of this candidate corresponds to; {@link PortSide#ANY} unless it is
   * exactly one of the four absolute directions.
   */
  public PortSide getSide() {
    // Exact match only: NORTH with WITH_THE_FLOW, or NORTH with EAST, gives PortSide.ANY.
    return toSide(direction.value());
  }

  /**
   * Converts this candidate into a port constraint: the side of the direction, strong if fixed.
   */
  public PortConstraint toPortConstraint() {
    return PortConstraint.create(getSide(), fixed);
  }

  /**
   * Converts this candidate into a port constraint for a core layout that works top to bottom
   * while the result is shown in the given orientation.
   */
  public PortConstraint toPortConstraintForLayoutOrientation(LayoutOrientation orientation) {
    // The side comes from the turned direction, so a combination again yields PortSide.ANY.
    return PortConstraint.create(toSide(getDirectionForLayoutOrientation(orientation).value()), fixed);
  }

  /**
   * The direction of this candidate as seen by a core layout that works top to bottom, for a
   * result shown in the given orientation without mirroring.
   */
  public PortDirections getDirectionForLayoutOrientation(LayoutOrientation orientation) {
    return getDirectionForLayoutOrientation(orientation, MirrorModes.NONE);
  }

  /**
   * The direction of this candidate as seen by a core layout that works top to bottom, for a
   * result shown in the given orientation and mirror modes. Flow-relative directions stay.
   */
  public PortDirections getDirectionForLayoutOrientation(LayoutOrientation orientation, MirrorModes mirrorModes) {
    // Flow-relative bits (16 and up) are kept unchanged. Each absolute bit is turned as a unit
    // vector and mapped to the bit whose vector it hits. Example: EAST in LEFT_TO_RIGHT turns (1,
    // 0) into (0, 1), which is SOUTH, the flow direction of the core layout.
    int dirs = direction.value();
    int result = dirs & ~PortDirections.ANY.value();
    int[] absolute = {PortDirections.NORTH.value(), PortDirections.EAST.value(), PortDirections.SOUTH.value(),
        PortDirections.WEST.value()};
    double[][] vectors = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
    for (int i = 0; i < 4; i++) {
      if ((dirs & absolute[i]) != 0) {
        double[] v = transform(vectors[i][0], vectors[i][1], orientation, mirrorModes);
        for (int j = 0; j < 4; j++) {
          // Negative zero equals 0.0 under ==, so turned vectors such as (-0.0, 1) still match.
          if (vectors[j][0] == v[0] && vectors[j][1] == v[1]) {
            result |= absolute[j];
          }
        }
      }
    }
    // A combination of bits yields a new unnamed instance; compare with equals, not ==.
    return PortDirections.fromOrdinal(result);
  }

  /**
   * The x offset of this candidate as seen by a core layout that works top to bottom.
   */
  public double getXOffsetForLayoutOrientation(LayoutOrientation orientation) {
    return getXOffsetForLayoutOrientation(orientation, MirrorModes.NONE);
  }

  public double getXOffsetForLayoutOrientation(LayoutOrientation orientation, MirrorModes mirrorModes) {
    return transform(xOffset, yOffset, orientation, mirrorModes)[0];
  }

  /**
   * The y offset of this candidate as seen by a core layout that works top to bottom.
   */
  public double getYOffsetForLayoutOrientation(LayoutOrientation orientation) {
    return getYOffsetForLayoutOrientation(orientation, MirrorModes.NONE);
  }

  public double getYOffsetForLayoutOrientation(LayoutOrientation orientation, MirrorModes mirrorModes) {
    return transform(xOffset, yOffset, orientation, mirrorModes)[1];
  }

  /**
   * Maps a point of the shown orientation to the top to bottom system of the core layout, the way
   * {@link OrientationLayout} prepares the graph.
   */
  private static double[] transform(double x, double y, LayoutOrientation orientation, MirrorModes mirrorModes) {
    // y grows downwards, as in the vectors where NORTH is (0, -1). Each case is a rotation, and
    // mirroring flips the sign of the core x axis. Example: LEFT_TO_RIGHT turns (5, 0) into (0,
    // 5); the point (0, 3) becomes (-3, 0), or (3, 0) when mirrored. A null orientation fails at
    // the switch.
    boolean mirrored;
    switch (orientation) {
      case LEFT_TO_RIGHT:
        mirrored = (mirrorModes.value() & MirrorModes.LEFT_TO_RIGHT.value()) != 0;
        return mirrored ? new double[]{y, x} : new double[]{-y, x};
      case RIGHT_TO_LEFT:
        mirrored = (mirrorModes.value() & MirrorModes.RIGHT_TO_LEFT.value()) != 0;
        return mirrored ? new double[]{-y, -x} : new double[]{y, -x};
      case BOTTOM_TO_TOP:
        mirrored = (mirrorModes.value() & MirrorModes.BOTTOM_TO_TOP.value()) != 0;
        return mirrored ? new double[]{x, -y} : new double[]{-x, -y};
      default:
        mirrored = (mirrorModes.value() & MirrorModes.TOP_TO_BOTTOM.value()) != 0;
        return mirrored ? new double[]{-x, y} : new double[]{x, y};
    }
  }

  private static PortDirections toDirection(PortSide side) {
    switch (side) {
      case NORTH:
        return PortDirections.NORTH;
      case SOUTH:
        return PortDirections.SOUTH;
      case EAST:
        return PortDirections.EAST;
      case WEST:
        return PortDirections.WEST;
      default:
        return PortDirections.ANY;
    }
  }

  /**
   * Compares whole values, not bits. The two types use different values (EAST is 2 here but 4 as a
   * side), so the match goes by name.
   */
  private static PortSide toSide(int directions) {
    if (directions == PortDirections.NORTH.value()) {
      return PortSide.NORTH;
    } else if (directions == PortDirections.SOUTH.value()) {
      return PortSide.SOUTH;
    } else if (directions == PortDirections.EAST.value()) {
      return PortSide.EAST;
    } else if (directions == PortDirections.WEST.value()) {
      return PortSide.WEST;
    }
    return PortSide.ANY;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PortCandidate)) {
      return false;
    }
    PortCandidate other = (PortCandidate) o;
    return other.fixed == fixed && other.xOffset == xOffset && other.yOffset == yOffset
        && other.direction.equals(direction) && other.cost == cost;
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(xOffset) * 31 + Double.doubleToLongBits(yOffset);
    bits = bits * 31 + Double.doubleToLongBits(cost);
    return (int) (bits ^ (bits >>> 32)) * 31 + direction.value() * 2 + (fixed ? 1 : 0);
  }

  @Override
  public String toString() {
    return "PortCandidate[" + direction + (fixed ? " at " + xOffset + ", " + yOffset : "") + ", cost " + cost + "]";
  }
}
