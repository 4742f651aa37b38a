package com.syvoto.yfiles.layout.router;

/**
 * Describes the bus an edge belongs to for the bus router: the id of the bus, whether the edge
 * is fixed (keeps its route), and the ids of the groups of edges at its source and target.
 */
public class BusDescriptor {
  private final Object busId;
  private final boolean fixed;
  private final Object sourceGroupId;
  private final Object targetGroupId;

  /**
   * Creates a descriptor for a movable edge of the bus with the given id.
   */
  public BusDescriptor(Object busId) {
    // A descriptor made from a bus id alone is movable and has null source and target group ids.
    this(busId, false, null, null);
  }

  /**
   * All fields are final, so a descriptor cannot change after it is created.
   */
  public BusDescriptor(Object busId, boolean fixed, Object sourceGroupId, Object targetGroupId) {
    this.busId = busId;
    this.fixed = fixed;
    this.sourceGroupId = sourceGroupId;
    this.targetGroupId = targetGroupId;
  }

  public Object getBusId() {
    return busId;
  }

  /**
   * Tells whether the edge keeps its route; the router only connects the other edges to it.
   */
  public boolean isFixed() {
    return fixed;
  }

  public Object getSourceGroupId() {
    return sourceGroupId;
  }

  public Object getTargetGroupId() {
    return targetGroupId;
  }
}
