package com.syvoto.yfiles.layout.router.polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Segments of several edges that are placed at one common location, for example because the
 * edges are bundled. The group is represented in its channel by a common segment whose location
 * range is the part of the segments' ranges they all share.
 */
public class SegmentGroup {
  private final Interval range;
  private final List<Object> segmentInfos;
  private SegmentInfo commonSegmentInfo;

  /**
   * Creates the group of the given segments, which are to be placed within the range.
   */
  public SegmentGroup(Interval range, List<?> segmentInfos) {
    this.range = range;
    // The list is copied, and every segment points back to this group before update reads them.
    this.segmentInfos = new ArrayList<>(segmentInfos);
    for (Object o : this.segmentInfos) {
      ((SegmentInfo) o).setSegmentGroup(this);
    }
    update();
  }

  /**
   * Returns the segments of the group.
   */
  public List<Object> getSegmentInfos() {
    return segmentInfos;
  }

  /**
   * Returns the segment that stands for the group in its channel.
   */
  public SegmentInfo getCommonSegmentInfo() {
    return commonSegmentInfo;
  }

  /**
   * Recomputes the common segment from the segments of the group: its location range is the
   * intersection of their ranges within the range of the group, its extensions span theirs.
   */
  public void update() {
    Interval locationRange = range;
    Interval minExtension = null;
    Interval maxExtension = null;
    SegmentInfo first = null;
    boolean fixed = false;
    boolean strong = false;
    double spacing = 0;
    for (Object o : segmentInfos) {
      SegmentInfo info = (SegmentInfo) o;
      if (first == null) {
        first = info;
      }
      Interval r = info.getLocationRange();
      if (r != null) {
        // A segment range that doesn't overlap the current common range is skipped instead of
        // emptying it; the result is null only when the group range and all segment ranges are
        // null.
        Interval common = locationRange != null ? Interval.calculateIntersection(locationRange, r) : r;
        if (common != null) {
          locationRange = common;
        }
      }
      minExtension = span(minExtension, info.getMinExtension());
      maxExtension = span(maxExtension, info.getMaxExtension());
      // One fixed or strong-port segment makes the common segment so, and its spacing is the
      // largest of the group.
      fixed |= info.isFixed();
      strong |= info.isAtStrongPortConstraint();
      spacing = Math.max(spacing, info.getSpacing());
    }
    // The null edge marks the common segment; an empty group gets index 0, a null direction and
    // the group range.
    commonSegmentInfo = new SegmentInfo(null, first != null ? first.getSegmentIndex() : 0,
        first != null ? first.getDirection() : null, locationRange, minExtension, maxExtension);
    commonSegmentInfo.setFixed(fixed);
    commonSegmentInfo.setAtStrongPortConstraint(strong);
    commonSegmentInfo.setSpacing(spacing);
    commonSegmentInfo.setSegmentGroup(this);
  }

  /**
   * A null range stands for no range, so the other one is taken as is.
   */
  private static Interval span(Interval a, Interval b) {
    if (a == null) {
      return b;
    }
    if (b == null) {
      return a;
    }
    return Interval.calculateSpan(a, b);
  }
}
