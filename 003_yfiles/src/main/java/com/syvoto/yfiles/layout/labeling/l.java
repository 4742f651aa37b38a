package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * The overlap measures of label boxes under short names; the computations are those of
 * {@link LabelOverlapGeometry}.
 */
final class l {

  /**
   * Holds only static forwarders, so it is never instantiated.
   */
  private l() {
  }

  /** Same as {@link LabelOverlapGeometry#overlapRatioWithRect(YOrientedRectangle, YRectangle)}. */
  static double b(YOrientedRectangle box, YRectangle rect) {
    // The two overloads share the name b and differ only in the type of the second argument.
    return LabelOverlapGeometry.overlapRatioWithRect(box, rect);
  }

  /** Same as {@link LabelOverlapGeometry#segmentOverlapRatio(YOrientedRectangle, LineSegment)}. */
  static double b(YOrientedRectangle box, LineSegment segment) {
    return LabelOverlapGeometry.segmentOverlapRatio(box, segment);
  }
}
