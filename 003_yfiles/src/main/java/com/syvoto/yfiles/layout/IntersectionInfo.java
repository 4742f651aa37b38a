package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One intersection found by {@link Intersections}: the kind of the pair (0 node and node, 1 edge
 * and edge, 2 label and label, 3 node and edge, 4 node and label, 5 edge and label), the two items
 * and, for two edges, the segments involved and the intersection points.
 */
public class IntersectionInfo {

  /**
   * One of the kinds 0 to 5 listed in the class description.
   */
  private final byte type;
  private final Object item1;
  private final Object item2;
  private final List<YPoint> intersectionPoints = new ArrayList<YPoint>();

  /** The segment of the first edge (edge intersections only). */
  LineSegment firstSegment;
  /** The segment of the second edge (edge intersections only). */
  LineSegment secondSegment;
  /** The index of the segment in the path of the first edge. */
  int firstSegmentIndex = -1;
  /** The index of the segment in the path of the second edge. */
  int secondSegmentIndex = -1;

  /**
   * Creates the information for two items of the given kind.
   */
  IntersectionInfo(byte type, Object item1, Object item2) {
    this.type = type;
    this.item1 = item1;
    this.item2 = item2;
  }

  /**
   * Creates the information for an item and an edge whose segment is involved (kinds 3 and 5).
   */
  IntersectionInfo(byte type, Object item1, Object item2, LineSegment segment) {
    this(type, item1, item2);
    // The segment is kept in the slot that belongs to item2. firstSegment stays null and both
    // indexes stay -1.
    this.secondSegment = segment;
  }

  /**
   * Creates the information for two edges with the segments that meet. The intersection points are
   * the crossing point, or the ends of the common part of overlapping segments.
   */
  IntersectionInfo(byte type, Object edge1, Object edge2, LineSegment segment1, LineSegment segment2,
                   int segmentIndex1, int segmentIndex2) {
    this(type, edge1, edge2);
    this.firstSegment = segment1;
    this.secondSegment = segment2;
    this.firstSegmentIndex = segmentIndex1;
    this.secondSegmentIndex = segmentIndex2;
    // If the segments do not cross in one point, only end points that lie on the other segment are
    // collected. For parallel segments that do not touch, the list stays empty.
    YPoint crossing = LineSegment.getIntersection(segment1, segment2);
    if (crossing != null) {
      intersectionPoints.add(crossing);
    } else {
      // collinear overlap: the end points that lie on the other segment
      addIfOn(segment1.getFirstEndPoint(), segment2);
      addIfOn(segment1.getSecondEndPoint(), segment2);
      addIfOn(segment2.getFirstEndPoint(), segment1);
      addIfOn(segment2.getSecondEndPoint(), segment1);
    }
  }

  private void addIfOn(YPoint p, LineSegment segment) {
    // Keeps a point from being listed twice when it is found from both segments.
    if (segment.contains(p) && !intersectionPoints.contains(p)) {
      intersectionPoints.add(p);
    }
  }

  /**
   * The kind of the pair, see the class description.
   */
  public byte getType() {
    return type;
  }

  public Object getItem1() {
    return item1;
  }

  public Object getItem2() {
    return item2;
  }

  /**
   * The intersection points ({@link YPoint}s); empty for pairs other than two edges.
   */
  public List<YPoint> getIntersectionPoints() {
    // The list itself is returned, so a caller that changes it changes this info.
    return intersectionPoints;
  }
}
