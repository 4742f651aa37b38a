package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Conversions between the geometry types of the layout algorithms and those of the graph model.
 */
public final class GeomExtensions {

  /**
   * Holds only static conversions; it is never instantiated.
   */
  private GeomExtensions() {
  }

  /**
   * Only the two coordinates pass over.
   */
  public static YPoint toYPoint(PointD point) {
    return new YPoint(point.getX(), point.getY());
  }

  public static PointD toPointD(YPoint point) {
    return new PointD(point.x, point.y);
  }

  /**
   * Returns a new layout box with the anchor, size and up vector of the rectangle.
   */
  public static YOrientedRectangle toOrientedRectangle(IOrientedRectangle rectangle) {
    // Only the anchor, size and up vector are carried over. The result holds plain values, so
    // later changes to the rectangle do not reach it.
    return new YOrientedRectangle(rectangle.getAnchorX(), rectangle.getAnchorY(), rectangle.getWidth(),
        rectangle.getHeight(), rectangle.getUpX(), rectangle.getUpY());
  }

  /**
   * Returns a new rectangle of the graph model with the anchor, size and up vector of the box.
   */
  public static IOrientedRectangle toImmutableOrientedRectangle(YOrientedRectangle box) {
    // The graph model rectangle gets the same anchor, size and up vector. Later changes to the box
    // do not reach it.
    return new OrientedRectangle(box.getAnchorX(), box.getAnchorY(), box.getWidth(), box.getHeight(),
        box.getUpX(), box.getUpY());
  }
}
