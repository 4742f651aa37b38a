package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.input.HandlePositions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Extension methods that are related to the Rectangle class.
 */
@Deprecated
@Internal
public final class RectangleExtensions {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private RectangleExtensions() {
  }

  /**
   Sets the {@link #getCenter(IRectangle) center} of the given rectangle to the given position
   by moving its upper left corner accordingly.
   @param rectangle The rectangle to move.
   @param point The new position of the center of this rectangle.
   <p>
   If the rectangle is empty or its {@link com.syvoto.yfiles.geometry.IRectangle#getWidth() Width} or
   {@link com.syvoto.yfiles.geometry.IRectangle#getHeight() Height} is infinite,
   its upper left corner is moved to the given position instead.
   </p>
   */
  public static final void setCenter(@Nonnull IMutableRectangle rectangle, @Nonnull PointD point) {
    GraphObject[] graphObjects = PointD.getGraphObjects();
    // An empty or infinite rectangle has no meaningful center, so its upper left corner is placed
    // on the point instead.
    if (isEmpty(rectangle) || hasInfiniteSize(rectangle)) {
      reshape(rectangle, point.x, point.y, rectangle.getWidth(), rectangle.getHeight());
      if (graphObjects != null) {
        return;
      }
    }
    double width = rectangle.getWidth();
    double height = rectangle.getHeight();
    // A zero or negative extent gives no offset, so the corner lands on the point along that axis.
    double halfWidth = width > 0 && graphObjects != null ? width / 2 : 0;
    double halfHeight = height > 0 && graphObjects != null ? height / 2 : 0;
    // The size is read again and passed unchanged, so only the location moves.
    reshape(rectangle, point.x - halfWidth, point.y - halfHeight, rectangle.getWidth(), rectangle.getHeight());
  }

  /**
   Moves and resizes this rectangle to the specified location and size.
   @param rectangle The rectangle to move and resize.
   @param x the new X coordinate of the upper left corner of this rectangle
   @param y the new Y coordinate of the upper left corner of this rectangle
   @param width the new width of this rectangle
   @param height the new height of this rectangle
   */
  public static final void reshape(@Nonnull IMutableRectangle rectangle, double x, double y, double width, double height) {
    // X, Y, width and height are set one after another, so observers may briefly see the new
    // location with the old size.
    rectangle.setX(x);
    rectangle.setY(y);
    rectangle.setWidth(width);
    rectangle.setHeight(height);
  }

  /**
   Sets the location and size of this rectangle to that of the given rectangle.
   @param rectangle The rectangle to move and resize.
   @param other The rectangle to which the new bounds are set
   */
  public static final void reshape(@Nonnull IMutableRectangle rectangle, @Nonnull IRectangle other) {
    reshape(rectangle, other.getX(), other.getY(), other.getWidth(), other.getHeight());
  }

  /**
   Sets the location and size of this rectangle to that defined by the given <paramref name="location"/> and <paramref name="size"/>.
   @param location The position of the upper left corner
   @param size The size of the rectangle
   @param rectangle The rectangle to move and resize.
   */
  public static final void reshape(@Nonnull IMutableRectangle rectangle, @Nonnull IPoint location, @Nonnull ISize size) {
    reshape(rectangle, location.getX(), location.getY(), size.getWidth(), size.getHeight());
  }

  public static final void reshape(@Nonnull IMutableRectangle rectangle, @Nonnull RectD rect) {
    reshape(rectangle, rect.x, rect.y, rect.width, rect.height);
  }

  /**
   Converts this instance to a {@link com.syvoto.yfiles.geometry.SizeD size struct}.
   @param rectangle The rectangle to query.
   @return this value, but as {@link com.syvoto.yfiles.geometry.SizeD}.
   */
  @Nonnull
  public static final SizeD toSizeD(@Nonnull IRectangle rectangle) {
    return new SizeD(rectangle.getWidth(), rectangle.getHeight());
  }

  /**
   Resizes this instance's size.
   @param rectangle The rectangle to resize.
   @param size The new size.
   */
  public static final void resize(@Nonnull IMutableRectangle rectangle, @Nonnull SizeD size) {
    // Keeps the current upper left corner and replaces only the size.
    reshape(rectangle, rectangle.getX(), rectangle.getY(), size.width, size.height);
  }

  /**
   Gets a dynamic point at the specified location of the rectangle.
   @param rectangle The rectangle to query.
   @param positions The location of the dynamic point.
   */
  @Deprecated
  @Internal
  public static final IPoint getDynamicPoint(@Nonnull IRectangle rectangle, @Nonnull HandlePositions positions) {
    // The returned point is not a snapshot; it reads the rectangle on every access and follows
    // later changes.
    return DynamicPoint.create(positions, rectangle);
  }

  /**
   Returns true if the point is contained within the rectangle bounds.
   @param rectangle The rectangle to query.
   @param point The point to test.
   */
  public static final boolean contains(@Nonnull IRectangle rectangle, @Nonnull IPoint point) {
    return containsPoint(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(), point.getX(), point.getY());
  }

  /**
   Returns true if the point is contained within the rectangle bounds.
   @param rectangle The rectangle to query.
   @param point The point to test.
   */
  public static final boolean contains(@Nonnull IRectangle rectangle, @Nonnull PointD point) {
    return containsPoint(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(), point.x, point.y);
  }

  /**
   Computes the union of the two given rectangles and stores it in [result].
   @param result The rectangle that receives the union.
   @param first The rectangle to query.
   @param second The rectangle to query.
   */
  public static final void setToUnion(@Nullable IMutableRectangle result, @Nonnull IRectangle first, @Nonnull IRectangle second) {
    GraphObject[] graphObjects = PointD.getGraphObjects();
    // Without a target, a new rectangle starting as empty (-1 by -1) receives the union.
    IMutableRectangle mutableResult = result != null ? result : new MutableRectangle(0, 0, -1, -1);
    // An infinite operand absorbs everything, so the result simply takes its bounds.
    if (hasInfiniteSize(first)) {
      reshape(mutableResult, first);
      if (graphObjects != null) {
        return;
      }
    }
    if (hasInfiniteSize(second)) {
      reshape(mutableResult, second);
      if (graphObjects != null) {
        return;
      }
    }
    // If the result is the same object as second, copying first into it would overwrite second
    // before it is read, so the union is built from second with first added instead.
    if (mutableResult != second) {
      reshape(mutableResult, first);
      // An empty first contributes nothing, so the result starts from second.
      if (mutableResult.getWidth() < 0 || mutableResult.getHeight() < 0) {
        reshape(mutableResult, second);
        if (graphObjects != null) {
          return;
        }
      }
      // The negated tests also return for NaN sizes, leaving the result as a copy of first.
      if (!(second.getWidth() >= 0) || !(second.getHeight() >= 0)) {
        return;
      }
      add(mutableResult, second);
      if (graphObjects != null) {
        return;
      }
    }
    if (mutableResult.getWidth() < 0 || mutableResult.getHeight() < 0) {
      reshape(mutableResult, first);
      if (graphObjects != null) {
        return;
      }
    }
    // The negated tests also return for NaN sizes.
    if (!(first.getWidth() >= 0) || !(first.getHeight() >= 0)) {
      return;
    }
    add(mutableResult, first);
  }

  /**
   converts this instance to a {@link com.syvoto.yfiles.geometry.RectD} instance.
   @param rectangle The rectangle to query.
   @return this instance, but as {@link com.syvoto.yfiles.geometry.RectD} instance.
   */
  @Nonnull
  public static final RectD toRectD(@Nonnull IRectangle rectangle) {
    return new RectD(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
  }

  /**
   Gets the position of this rectangle's top left corner.
   @param rectangle The rectangle to query.
   @return The upper left corner position.
   */
  @Nonnull
  public static final PointD getTopLeft(@Nonnull IRectangle rectangle) {
    return new PointD(rectangle.getX(), rectangle.getY());
  }

  /**
   Gets the position of this rectangle's bottom left corner.
   @param rectangle The rectangle to query.
   @return The position of the bottom left corner.
   */
  @Nonnull
  public static final PointD getBottomLeft(@Nonnull IRectangle rectangle) {
    return new PointD(rectangle.getX(), getMaxY(rectangle));
  }

  /**
   Gets the center coordinates of this rectangle.
   @param rectangle The rectangle to query.
   @return The position of the center of this rectangle.
   <p>
   If this rectangle is empty, the position of the upper left corner is returned for the center instead.
   If it has infinite {@link com.syvoto.yfiles.geometry.IRectangle#getWidth() width} or {@link com.syvoto.yfiles.geometry.IRectangle#getHeight() height},
   a point with NaN coordinates is returned.
   </p>
   */
  @Nonnull
  public static final PointD getCenter(@Nonnull IRectangle rectangle) {
    double width = rectangle.getWidth();
    double height = rectangle.getHeight();

    // Infinite size is tested first, so an infinite and also empty rectangle still yields NaN.
    // Example: (10, 20, 4, 6) has center (12, 23).
    return hasInfiniteSize(rectangle) ?
        new PointD(Double.NaN, Double.NaN) :
        (width < 0 || height < 0) ?
            new PointD(rectangle.getX(), rectangle.getY()) :
            new PointD(rectangle.getX() + width * 0.5, rectangle.getY() + height * 0.5);
  }

  /**
   Gets the x-coordinate of the right edge of the rectangle.
   @param rectangle The rectangle to query.
   */
  public static final double getMaxX(@Nonnull IRectangle rectangle) {
    // Any infinite width, even negative infinity, gives positive infinity; a zero or negative
    // width gives the left edge.
    double width = rectangle.getWidth();
    return Double.isInfinite(width) ?
        Double.POSITIVE_INFINITY :
        width > 0 ?
            rectangle.getX() + width :
            rectangle.getX();
  }

  /**
   Returns a value indicating whether this is an empty rectangle.
   @param rectangle The rectangle to query.
   <p>
   This is the case if either {@link com.syvoto.yfiles.geometry.IRectangle#getWidth() width}
   or {@link com.syvoto.yfiles.geometry.IRectangle#getHeight() height} are less than 0.
   <p>
   */
  public static final boolean isEmpty(@Nonnull IRectangle rectangle) {
    // A zero width or height is not empty; only negative values mark emptiness.
    return rectangle.getWidth() < 0 || rectangle.getHeight() < 0;
  }

  private static boolean hasInfiniteSize(@Nonnull IRectangle rectangle) {
    return Double.isInfinite(rectangle.getWidth()) || Double.isInfinite(rectangle.getHeight());
  }

  /**
   Gets the y-coordinate of the bottom edge of the rectangle.
   @param rectangle The rectangle to query.
   */
  public static final double getMaxY(@Nonnull IRectangle rectangle) {
    // Same rule as getMaxX: infinite gives positive infinity, zero or negative height gives the
    // top edge.
    double height = rectangle.getHeight();
    return Double.isInfinite(height) ?
        Double.POSITIVE_INFINITY :
        height > 0 ?
            rectangle.getY() + height :
            rectangle.getY();
  }

  /**
   Gets the position of this rectangle's top right corner.
   @param rectangle The rectangle to query.
   @return The position of the top right corner.
   */
  @Nonnull
  public static final PointD getTopRight(@Nonnull IRectangle rectangle) {
    return new PointD(getMaxX(rectangle), rectangle.getY());
  }

  /**
   Gets the position of this rectangle's bottom right corner.
   @param rectangle The rectangle to query.
   @return The position of the bottom right corner.
   */
  @Nonnull
  public static final PointD getBottomRight(@Nonnull IRectangle rectangle) {
    return new PointD(getMaxX(rectangle), getMaxY(rectangle));
  }

  /**
   * Determines the smallest distance between two rectangles.
   * @return 0 if the rectangles overlap, else the smallest distance
   */
  @Deprecated
  @Internal
  public static final double distanceToRect(@Nonnull RectD rectangle1, @Nonnull RectD rectangle2) {
    // Overlapping rectangles, and any rectangle of infinite size, have distance 0.
    if (!hasInfiniteSize(rectangle1) && !hasInfiniteSize(rectangle2) && !rectangle1.intersects(rectangle2)) {
      // gaps between the rectangles along the vertical and the horizontal axis
      double margin1x = axisGap(rectangle1, rectangle2, false);
      // The gaps are squared, so their sign and the order of the two axes do not matter. Example:
      // (0,0,10,10) and (13,14,5,5) have gaps 3 and 4, giving distance 5.
      double margin1y = axisGap(rectangle1, rectangle2, true);
      return Math.sqrt(margin1x * margin1x + margin1y * margin1y);
    }
    return 0;
  }

  private static double axisGap(@Nonnull RectD rectangle1, @Nonnull RectD rectangle2, boolean horizontal) {
    double min1 = horizontal ? rectangle1.x : rectangle1.y;
    double max1 = horizontal ? getMaxX(rectangle1) : getMaxY(rectangle1);
    double min2 = horizontal ? rectangle2.x : rectangle2.y;
    double max2 = horizontal ? getMaxX(rectangle2) : getMaxY(rectangle2);

    // Signed gap along one axis: positive when the second lies after the first, negative when
    // before, 0 when the extents overlap or touch.
    return min2 > max1 ? min2 - max1 : (max2 < min1 ? max2 - min1 : 0);
  }

  @Deprecated
  @Internal
  public static final boolean rectangleContains(double rectX, double rectY, double rectWidth, double rectHeight, double x, double y, double distance) {
    // An empty rectangle contains nothing, whatever the distance.
    if (rectWidth < 0 || rectHeight < 0) {
      return false;
    }

    if (Double.isInfinite(rectWidth) || Double.isInfinite(rectHeight)) {
      return true;
    }
    // The rectangle grows by distance on every side. Example: (0,0,10,10) with distance 2 becomes
    // (-2,-2,14,14).
    rectX -= distance;
    rectY -= distance;
    rectWidth += distance + distance;
    rectHeight += distance + distance;
    return containsPoint(rectX, rectY, rectWidth, rectHeight, x, y);
  }

  static final boolean containsPoint(double rectX, double rectY, double rectWidth, double rectHeight, double x, double y) {
    if (rectWidth < 0 || rectHeight < 0) {
      return false;
    }

    if (Double.isInfinite(rectWidth) || Double.isInfinite(rectHeight)) {
      return true;
    }
    // Edges are inclusive, so points on the border count as contained.
    return x >= rectX && y >= rectY && x <= rectX + rectWidth && y <= rectY + rectHeight;
  }

  @Deprecated
  @Internal
  public static final boolean rectangleIntersects(
      // Describes bounds of first rectangle
      double rx1, double ry1, double rw1, double rh1,
      // Describes bounds of second rectangle
      double rx2, double ry2, double rw2, double rh2) {
    // Any empty rectangle makes the result false, even if the other rectangle is infinite.
    if (rw2 < 0 || rh2 < 0 || rw1 < 0 || rh1 < 0) {
      return false;
    }
    if (Double.isInfinite(rw2) || Double.isInfinite(rh2) || Double.isInfinite(rw1) || Double.isInfinite(rh1)) {
      return true;
    }
    double rr2 = rx2 + rw2;
    double rb2 = ry2 + rh2;
    double rr1 = rx1 + rw1;
    double rb1 = ry1 + rh1;

    // Out code of the first rectangle's top left corner relative to the second; 0 means that
    // corner lies inside it.
    int out1 = outCode(rx2, ry2, rr2, rb2, rx1, ry1);
    if (out1 == 0) {
      return true;
    }
    // Both corners of the first rectangle sharing an out bit means it lies wholly beyond one side
    // of the second, so there is no intersection.
    return (out1 & outCode(rx2, ry2, rr2, rb2, rr1, rb1)) == 0;
  }

  @Deprecated
  @Internal
  public static final boolean rectangleIntersectsLine(
      double lrx, double lry, double lrw, double lrh,
      double x1, double y1, double x2, double y2
  ) {
    GraphObject[] graphObjects = PointD.getGraphObjects();
    if (!(lrw < 0) && !(lrh < 0) && !Double.isInfinite(lrw) && !Double.isInfinite(lrh)) {
      double lrr = lrx + lrw;
      double lrb = lry + lrh;
      // An end point inside the rectangle means the segment intersects.
      int out1 = outCode(lrx, lry, lrr, lrb, x1, y1);
      if (out1 == 0) {
        return true;
      }
      int out2 = outCode(lrx, lry, lrr, lrb, x2, y2);
      if (out2 == 0) {
        return true;
      }
      // clip the first end point against the rectangle until it lies inside
      // or both end points are on the same outer side
      while (out1 != 0) {
        // A shared out bit means both ends lie beyond the same side, so the segment misses the
        // rectangle.
        int common = out1 & out2;
        if (graphObjects == null) {
          return (common & 1) != 0;
        }
        if (common != 0) {
          return false;
        }
        clip:
        {
          // Bits 1 and 2 mean left or right of the rectangle: slide the first end point along the
          // line to that vertical edge.
          if ((out1 & 3) != 0) {
            double x = lrx;
            if ((out1 & 2) != 0) {
              x = lrr;
            }
            y1 += (x - x1) * (y2 - y1) / (x2 - x1);
            x1 = x;
            if (graphObjects != null) {
              break clip;
            }
          }
          double y = lry;
          if ((out1 & 8) != 0) {
            y = lrb;
          }
          // Otherwise it lies above or below: slide it to the horizontal edge chosen by bit 8.
          x1 += (y - y1) * (x2 - x1) / (y2 - y1);
          y1 = y;
        }
        out1 = outCode(lrx, lry, lrr, lrb, x1, y1);
        if (graphObjects == null) {
          break;
        }
      }
      return true;
    }
    return false;
  }

  static final int outCode(
      double rx, double ry, double rw, double rh,
      double x, double y) {
    GraphObject[] graphObjects = PointD.getGraphObjects();
    int out1;
    // The third and fourth arguments are compared as the right and bottom edge coordinates, not as
    // a width and height. Bits: 1 left, 2 right, 4 above, 8 below.
    if (x < rx) {
      out1 = 1;
      if (graphObjects == null) {
        out1 = x > rw ? 2 : 0;
      }
    } else {
      out1 = x > rw ? 2 : 0;
    }
    if (y < ry) {
      out1 |= 4;
      if (graphObjects != null) {
        return out1;
      }
    }
    out1 |= y > rh ? 8 : 0;
    return out1;
  }

  public static final void add(@Nonnull IMutableRectangle first, @Nonnull IRectangle second) {
    double w2 = second.getWidth();
    double h2 = second.getHeight();
    // An empty second adds nothing, and an infinite first already covers everything.
    if (w2 < 0 || h2 < 0 || hasInfiniteSize(first)) {
      return;
    }
    double w = first.getWidth();
    double h = first.getHeight();
    double y2 = second.getY();
    double x2 = second.getX();
    // An empty first, or an infinite second, is replaced by second's bounds.
    if (w < 0 || h < 0 || hasInfiniteSize(second)) {
      reshape(first, x2, y2, w2, h2);
      return;
    }
    double x = first.getX();
    double newX = Math.min(x, x2);
    double y = first.getY();
    double newY = Math.min(y, y2);
    // Example: (0,0,10,10) plus (5,5,10,10) gives (0,0,15,15).
    w = Math.max(x + w, x2 + w2) - newX;
    h = Math.max(y + h, y2 + h2) - newY;
    reshape(first, newX, newY, w, h);
  }

  /**
   Gets the union of this rectangle with a given point.
   The result is stored into <paramref name="first"/>, so the instance on which this method is called is modified.
   @param first The rectangle to query.
   @param point The point to include in this rectangle.
   */
  public static final void add(@Nonnull IMutableRectangle first, @Nonnull IPoint point) {
    addPoint(first, point.getX(), point.getY());
  }

  //extend this by a point
  static final void addPoint(@Nonnull IMutableRectangle first, double x2, double y2) {
    if (hasInfiniteSize(first)) {
      return;
    }
    // An empty rectangle becomes the zero-size rectangle at the point, so a point can start a
    // bounds computation.
    if (first.getWidth() < 0 || first.getHeight() < 0) {
      reshape(first, x2, y2, 0, 0);
      return;
    }
    double x = first.getX();
    double newX = Math.min(x, x2);
    double y = first.getY();
    double newY = Math.min(y, y2);
    // Example: (0,0,10,10) extended by point (15,-5) gives (0,-5,15,15).
    reshape(first, newX, newY, Math.max(first.getX()  + first.getWidth(), x2) - newX, Math.max(first.getY() + first.getHeight(), y2) - newY);
  }

  static final boolean intersectsLineWithMargin(double rectX2, double rectY2, double rectWidth2, double rectHeight2,
      double x1, double y1, double x2, double y2, double distance) {
    return rectangleIntersectsLine(x1 - distance, y1 - distance, x2 + distance + distance, y2 + distance + distance, rectX2, rectY2, rectWidth2, rectHeight2);
  }

  @Deprecated
  @Internal
  public static final boolean isAnyNaN(@Nonnull RectD rect) {
    return Double.isNaN(rect.x) || Double.isNaN(rect.y) || Double.isNaN(rect.width) || Double.isNaN(rect.height);
  }

  private static final class DynamicPoint implements IPoint {

    private final HandlePositions positions;

    private final IRectangle rectangle;

    public static final DynamicPoint create(@Nonnull HandlePositions positions, IRectangle rectangle) {
      return new DynamicPoint(positions, rectangle);
    }

    private DynamicPoint(
        @Nonnull HandlePositions positions,
        IRectangle rectangle) {
      this.positions = positions;
      this.rectangle = rectangle;
    }

    @Override
    public final double getX() {
      // The rectangle is read on every call, so this point tracks its current bounds.
      switch (positions.value()) {
      // left column
      case 0x01:
      case 0x08:
      case 0x40:
        return rectangle.getX();
      // right column
      case 0x04:
      case 0x20:
      case 0x100:
        return rectangle.getX() + rectangle.getWidth();
      default:
        return rectangle.getX() + rectangle.getWidth() * 0.5;
      }
    }

    @Override
    public final double getY() {
      switch (positions.value()) {
      // top row
      case 0x01:
      case 0x02:
      case 0x04:
        return rectangle.getY();
      // bottom row
      case 0x40:
      case 0x80:
      case 0x100:
        return rectangle.getY() + rectangle.getHeight();
      default:
        return rectangle.getY() + rectangle.getHeight() * 0.5;
      }
    }
  }
}
