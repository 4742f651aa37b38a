package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * The border lines of the bounds of a (possibly rotated) box: the top and bottom lines run along
 * x, the left and right lines along y.
 */
final class bc {
  private bc() {
  }

  /**
   * Returns the top line of the box: its smallest y over its x-range.
   */
  static BorderLine e(YOrientedRectangle box) {
    // Uses the axis-parallel bounding box, so a rotated box yields the lines of its bounds, not of
    // its rotated sides.
    final YRectangle r = box.getBoundingBox();
    return new BorderLine(r.getX(), r.getX() + r.getWidth(), r.getY());
  }

  /**
   * Returns the bottom line of the box: its largest y over its x-range.
   */
  static BorderLine g(YOrientedRectangle box) {
    final YRectangle r = box.getBoundingBox();
    return new BorderLine(r.getX(), r.getX() + r.getWidth(), r.getY() + r.getHeight());
  }

  /**
   * Returns the left line of the box: its smallest x over its y-range.
   */
  static BorderLine d(YOrientedRectangle box) {
    final YRectangle r = box.getBoundingBox();
    // The left and right lines take the y-range as their extent and an x as their coordinate.
    return new BorderLine(r.getY(), r.getY() + r.getHeight(), r.getX());
  }

  /**
   * Returns the right line of the box: its largest x over its y-range.
   */
  static BorderLine c(YOrientedRectangle box) {
    final YRectangle r = box.getBoundingBox();
    return new BorderLine(r.getY(), r.getY() + r.getHeight(), r.getX() + r.getWidth());
  }
}
