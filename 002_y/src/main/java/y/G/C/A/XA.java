/*
 * Describes one segment of an edge path and the group it is placed with. The edge, the segment's
 * place in that path, its direction and its allowed location range are fixed when it is built.
 * Only the group changes afterwards: it is assigned through setGroup and stays null until then.
 */
package y.G.C.A;

/**
 * A segment of the path of an edge inside one cell: the direction it runs in, the range of
 * locations it may be placed at, and the group of segments it is placed together with.
 */
class XA {
  private final y.A.J edge;
  private final int segmentIndex;
  private final y.G.YA direction;
  private final o locationRange;
  /**
   * The only field that changes after construction; it is null until setGroup is called.
   */
  private k group;

  XA(y.A.J edge, int segmentIndex, y.G.YA direction, o locationRange) {
    this.edge = edge;
    this.segmentIndex = segmentIndex;
    this.direction = direction;
    this.locationRange = locationRange;
  }

  /**
   * Whether the segment runs vertically, i.e. up or down.
   */
  boolean Ć() {
    // A segment with no direction counts as not vertical, and the null check keeps Ć from throwing
    // for such a segment.
    return direction != null && direction.ā();
  }

  /**
   * The range of locations the segment may be placed at.
   */
  o getLocationRange() {
    return locationRange;
  }

  /**
   * The group of segments this one is placed together with, or null.
   */
  k getGroup() {
    return group;
  }

  void setGroup(k group) {
    this.group = group;
  }

  public String toString() {
    return "XA[" + edge + " #" + segmentIndex + ", " + direction + ", " + locationRange + "]";
  }
}
