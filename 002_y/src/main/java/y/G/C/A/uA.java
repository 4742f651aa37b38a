/*
 * Extends XA with the data the channel solver uses for a segment: its extent along its own axis,
 * fixed and strong-port flags, the width it needs and a preferred push direction. All of these are
 * fixed at construction.
 */
package y.G.C.A;

/**
 * A segment of an edge path as the constraint solver places it: besides the data of a segment it
 * knows the extent of the segment along its own axis, whether it is fixed or ends at a strong port,
 * the width it needs and the direction in which it prefers to be pushed (1 towards larger
 * coordinates, -1 towards smaller ones, 0 none).
 */
class uA extends XA {
  private final y.A.J edge;
  private final o extension;
  private final boolean fixed;
  private final boolean atStrongPort;
  private final double width;
  /**
   * Only 1, -1 and 0 have a meaning given, as 1 towards larger coordinates, -1 towards smaller
   * ones and 0 none.
   */
  private final int preferredDirection;

  uA(y.A.J edge, int segmentIndex, y.G.YA direction, o locationRange, o extension,
      boolean fixed, boolean atStrongPort, double width, int preferredDirection) {
    super(edge, segmentIndex, direction, locationRange);
    // Keeps its own reference to the edge besides the one passed to XA, and getEdge() returns this
    // one.
    this.edge = edge;
    this.extension = extension;
    this.fixed = fixed;
    this.atStrongPort = atStrongPort;
    this.width = width;
    this.preferredDirection = preferredDirection;
  }

  /**
   * Returns the edge of the segment, or <code>null</code> for a segment that belongs to no edge.
   */
  y.A.J getEdge() {
    return edge;
  }

  /**
   * Returns the extent of the segment along its own axis.
   */
  o getExtension() {
    return extension;
  }

  /**
   * Whether the segment is fixed.
   */
  boolean isFixed() {
    return fixed;
  }

  /**
   * Whether the segment ends at a strong port constraint.
   */
  boolean isAtStrongPort() {
    return atStrongPort;
  }

  /**
   * Returns the width the segment needs.
   */
  double getWidth() {
    return width;
  }

  /**
   * Returns the direction in which the segment prefers to be pushed.
   */
  int getPreferredDirection() {
    return preferredDirection;
  }
}
