/*
 * Immutable value describing an edge's bus membership; the shorter constructors chain into the
 * full one.
 */
package y.G.C;

/**
 * Describes the bus an edge belongs to: the id of the bus, whether the edge is fixed (keeps its
 * route), the ids of the groups of edges at its source and at its target, and its kind. The label
 * placer of the buses ({@link DescriptorLayouter}) groups both ends of the edges of kind 1 by their
 * source group id.
 */
class G {
  private final Object busId;
  private final boolean fixed;
  private final Object sourceGroupId;
  private final Object targetGroupId;
  private final byte kind;

  /**
   * Creates a descriptor of a movable edge of the bus with the given id.
   */
  G(Object busId) {
    // A descriptor built from just a bus id is movable, has no group ids and is of kind 0.
    this(busId, false);
  }

  G(Object busId, boolean fixed) {
    this(busId, fixed, null, null);
  }

  G(Object busId, boolean fixed, Object sourceGroupId, Object targetGroupId) {
    this(busId, fixed, sourceGroupId, targetGroupId, (byte) 0);
  }

  /**
   * No argument is checked: the bus id and both group ids may be null, and the kind is stored as
   * given.
   */
  G(Object busId, boolean fixed, Object sourceGroupId, Object targetGroupId, byte kind) {
    this.busId = busId;
    this.fixed = fixed;
    this.sourceGroupId = sourceGroupId;
    this.targetGroupId = targetGroupId;
    this.kind = kind;
  }

  /**
   * The id of the bus.
   */
  Object getBusId() {
    return busId;
  }

  /**
   * Whether the edge keeps its route.
   */
  boolean isFixed() {
    return fixed;
  }

  /**
   * The id of the group of edges at the source.
   */
  Object getSourceGroupId() {
    return sourceGroupId;
  }

  /**
   * The id of the group of edges at the target.
   */
  Object getTargetGroupId() {
    return targetGroupId;
  }

  /**
   * The kind of the edge: 0 plain, 1 both ends grouped by the source group id.
   */
  byte getKind() {
    return kind;
  }
}
