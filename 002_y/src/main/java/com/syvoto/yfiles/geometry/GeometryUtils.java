package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.view.input.HandlePositions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides various static methods that are useful for geometric computations.
 */
@Deprecated
@HA
public final class GeometryUtils
  {
    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private GeometryUtils() {}

    /**
     * Calculates whether the specified point is inside or on the boundary of the given rectangle.
     * @param rect The rect to check.
     * @param point The point to check.
     * @return True if the point is inside, otherwise false.
     * @see #containsPoint(double,double,double,double,double,double)
     */
    public static final boolean contains(@Nonnull N rect, @Nonnull V point)
    {
      return containsPoint(rect.ڊ(), rect.ڈ(), rect.ڛ(), rect.ڜ(), point.ڊ(), point.ڈ());
    }

    /**
     * Calculates whether the specified point is inside or on the boundary of the given rectangle.
     * @param rect The rect to check.
     * @param point The point to check.
     * @return True if the point is inside, otherwise false.
     * @see #containsPoint(double,double,double,double,double,double)
     */
    public static final boolean contains(@Nonnull N rect, @Nonnull PointD point)
    {
      return containsPoint(rect.ڊ(), rect.ڈ(), rect.ڛ(), rect.ڜ(), point.x, point.y);
    }

    /**
     * Sets the location of this rectangle so that its center is at the specified point.
     * Rectangles with negative or infinite size get their location set to the point instead.
     *
     * @param rect The rect to change.
     * @param position The position of the center.
     */
    public static final void setCenter(@Nonnull Y rect, @Nonnull PointD position) {
      // For negative or infinite sizes the half-size offset is meaningless, so the point becomes
      // the location and the size is kept.
      if (hasNegativeSize(rect) || isInfinite(rect)) {
        setBounds(rect, position.x, position.y, rect.ڛ(), rect.ڜ());
      } else {
        // Zero size gives no offset; example: width 10 at center x 5 puts the location at x 0.
        double cx = rect.ڛ() > 0 ? 0.5 * rect.ڛ() : 0.0;
        double cy = rect.ڜ() > 0 ? 0.5 * rect.ڜ() : 0.0;
        setBounds(rect, position.x - cx, position.y - cy, rect.ڛ(), rect.ڜ());
      }
    }


    /**
     * Sets the bounds of the given rect.
     * @param rect The rect to change.
     * @param x The x-coordinate of the upper-left corner of the bounds.
     * @param y The y-coordinate of the upper-left corner of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    public static final void setBounds(@Nonnull Y rect, double x, double y, double width, double height)
    {
      rect.ģ(x);
      rect.Ģ(y);
      rect.ĥ(width);
      rect.Ĥ(height);
    }

    /**
     * Copies the location and size of fromRect into rect.
     */
    public static final void copyBounds(@Nonnull Y rect, @Nonnull N fromRect)
    {
      setBounds(rect, fromRect.ڊ(), fromRect.ڈ(), fromRect.ڛ(), fromRect.ڜ());
    }


    /**
     * Sets the bounds of the given rect.
     * @param rect The rect to change.
     * @param location The new location.
     * @param bounds The new size.
     * @see #setBounds(Y,double,double,double,double)
     */
    public static final void setBounds(@Nonnull Y rect, @Nonnull V location, @Nonnull Z bounds)
    {
      setBounds(rect, location.ڊ(), location.ڈ(), bounds.ڛ(), bounds.ڜ());
    }

    /**
     * Sets the bounds of the rectangle.
     * @param rect The N to change.
     * @param bounds The new rectangle.
     * @see #setBounds(Y,double,double,double,double)
     */
    public static final void setBounds(@Nonnull Y rect, @Nonnull RectD bounds)
    {
      setBounds(rect, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Returns the size of this rect.
     * @param rect The rect to get the size from.
     * @return The size of the rect.
     * @see #setSize(Y,SizeD)
     */
    @Nonnull
    public static final SizeD getSize(@Nonnull N rect)
    {
      return new SizeD(rect.ڛ(), rect.ڜ());
    }

    /**
     * Sets the size of this rect, keeping its location.
     * @param rect The rect to change.
     * @param size The new size.
     * @see #setBounds(Y,double,double,double,double)
     */
    public static final void setSize(@Nonnull Y rect, @Nonnull SizeD size)
    {
      setBounds(rect, rect.ڊ(), rect.ڈ(), size.width, size.height);
    }

    /**
     * Returns anchor points for handles visualizing the ends of the given rectangle.
     * @param cptx The N to work on.
     * @param index The handle being moved.
     * @return The anchor for a handle given its position on an rect.
     */
    @HA
    @Deprecated
    public static final V getAnchor(@Nonnull N cptx, @Nonnull HandlePositions index)
    {
      return HandleAnchor.of(index, cptx);
    }


    /**
     * Computes the union of two rectangles.
     * @param dstRect If not null, the union is copied into this rect, otherwise a temporary rect is used.
     * @param cptx1 The first N to work on.
     * @param cptx2 The second N to work on.
     * @see #add(Y,N)
     */
    public static final void union(@Nullable Y dstRect, @Nonnull N cptx1, @Nonnull N cptx2)
    {
      // The temporary rect starts with negative size, i.e. empty, so when dstRect is null the
      // result is computed but not returned to the caller.
      Y result = dstRect != null ? dstRect : new D_2(0.0, 0.0, -1, -1);
      if (GeometryUtils.isInfinite(cptx1)) {
        // An infinite cptx1 is the union.
        copyBounds(result, cptx1);
        return;
      }

      if (GeometryUtils.isInfinite(cptx2)) {
        // An infinite cptx2 is the union.
        copyBounds(result, cptx2);
        return;
      }

      // When result is cptx2 itself, copying cptx1 first would overwrite cptx2 before it is read,
      // so that case is handled below by adding cptx1 into it instead.
      if (result != cptx2) {
        copyBounds(result, cptx1);
        // An empty cptx1 contributes nothing; the union is then just cptx2, even if cptx2 is empty
        // too.
        if (result.ڛ() < 0.0 || result.ڜ() < 0.0) {
          copyBounds(result, cptx2);
          return;
        }

        if (cptx2.ڛ() >= 0.0 && cptx2.ڜ() >= 0.0) {
          // Only consider if cptx2 is well formed.
          add(result, cptx2);
        }
        return;
      }

      // Here result is cptx2; if it is empty the union is cptx1.
      if (result.ڛ() < 0.0 || result.ڜ() < 0.0) {
        copyBounds(result, cptx1);
        return;
      }

      if (cptx1.ڛ() >= 0.0 && cptx1.ڜ() >= 0.0) {
        // Only consider if cptx1 is well formed.
        add(result, cptx1);
      }
    }

    /**
     * Gets the location and size of this rectangle.
     * @return The bounds of this rectangle.
     * @see #setBounds(Y,double,double,double,double)
     * @see #setBounds(Y,V,Z)
     * @see #getLocation(N)
     * @see #getSize(N)
     */
    @Nonnull
    public static final RectD getBounds(@Nonnull N rect)
    {
      return new RectD(rect.ڊ(), rect.ڈ(), rect.ڛ(), rect.ڜ());
    }


    /**
     * Returns the coordinates of the top-left corner of this rectangle.
     * @param rect The N to return the top-left corner from.
     * @return The top-left corner.
     * @see #getBottomLeft(N)
     * @see #getCenter(N)
     */
    @Nonnull
    public static final PointD getLocation(@Nonnull N rect)
    {
      return new PointD(rect.ڊ(), rect.ڈ());
    }

    /**
     * Returns the coordinates of the bottom-left corner of this rectangle.
     * @param rect The N to return the bottom-left corner from.
     * @return The bottom-left corner.
     * @see #getLocation(N)
     * @see #getCenter(N)
     * @see #getMaxY(N)
     */
    @Nonnull
    public static final PointD getBottomLeft(@Nonnull N rect)
    {
      return new PointD(rect.ڊ(), getMaxY(rect));
    }

    /**
     * Returns the coordinates of the center of this rectangle.
     * @param rect The N to return the center from.
     * @return The center, NaN for infinite rectangles, or the location for rectangles with negative size.
     * @see #getLocation(N)
     * @see #getBottomLeft(N)
     */
    @Nonnull
    public static final PointD getCenter(@Nonnull N rect)
    {
      double w = rect.ڛ();
      double h = rect.ڜ();
      // Infinity is tested before negative size, so a rect with infinite width and negative height
      // yields NaN, not its location.
      if (isInfinite(rect)) {
        return new PointD(Double.NaN, Double.NaN);
      }
      if((w < 0.0) || (h < 0.0)) {
        return new PointD(rect.ڊ(), rect.ڈ());
      } else {
        return new PointD(
            rect.ڊ() + w * 0.5,
            rect.ڈ() + h * 0.5);
      }
    }

    public static final boolean hasNegativeSize(@Nonnull N rect) {
      return rect.ڛ() < 0.0 || rect.ڜ() < 0.0;
    }

    private static boolean isInfinite(@Nonnull N rect) {
      return Double.isInfinite(rect.ڛ()) || Double.isInfinite(rect.ڜ());
    }


    /**
     * Returns the maximal x-coordinate of this rectangle.
     * @param rect The N to return the maximal x-coordinate from.
     * @return The maximal x-coordinate of this rectangle.
     * @see #getMaxY(N)
     */
    public static final double getMaxX(@Nonnull N rect)
    {
      double width = rect.ڛ();
      // An infinite width gives positive infinity regardless of x; a zero or negative width gives
      // x itself, so empty rectangles extend no further right than their location.
      return Double.isInfinite(width)
      ? Double.POSITIVE_INFINITY
      : width > 0 ? rect.ڊ() + width : rect.ڊ();
    }

    /**
     * Returns the maximal y-coordinate of this rectangle.
     * @param rect The N to return the maximal y-coordinate from.
     * @return The maximal y-coordinate of this rectangle.
     * @see #getMaxX(N)
     */
    public static final double getMaxY(@Nonnull N rect)
    {
      double height = rect.ڜ();
      return Double.isInfinite(height)
      ? Double.POSITIVE_INFINITY
      : height > 0 ? rect.ڈ() + height : rect.ڈ();
    }

    /**
     * Returns the coordinates of the top-right corner of this rectangle.
     * @param rect The N to return the top-right corner from.
     * @return The top-right corner.
     * @see #getLocation(N)
     * @see #getMaxX(N)
     */
    @Nonnull
    public static final PointD getTopRight(@Nonnull N rect)
    {
      return new PointD(getMaxX(rect), rect.ڈ());
    }

    /**
     * Returns the coordinates of the bottom-right corner of this rectangle.
     * @param rect The N to return the bottom-right corner from.
     * @return The bottom-right corner.
     * @see #getLocation(N)
     * @see #getMaxX(N)
     * @see #getMaxY(N)
     */
    @Nonnull
    public static final PointD getBottomRight(@Nonnull N rect)
    {
      return new PointD(getMaxX(rect), getMaxY(rect));
    }

    /**
     * Calculates the distance between two rectangles. The calculated distance is the minimum distance between both
     * rectangles over all pairs of contained points.
     * @param r1 The first rectangle to consider.
     * @param r2 The second rectangle to consider.
     * @return The distance, or 0 if the rectangles intersect or one of them is infinite.
     */
    @HA
    @Deprecated
    public static final double getDistance(@Nonnull RectD r1, @Nonnull RectD r2)
    {
      // Intersecting or infinite rectangles are treated as touching, so the distance is 0 without
      // computing the axis gaps.
      if (isInfinite(r1) || isInfinite(r2) || r1.Ď(r2)) {
        return 0;
      }
      double dx = getAxisDistance(r1, r2, true);
      double dy = getAxisDistance(r1, r2, false);
      // Example: gaps of 3 horizontally and 4 vertically give distance 5; a 0 gap on one axis
      // makes the result the gap on the other.
      return Math.sqrt(dx * dx + dy * dy);
    }

    // Gap between the rectangles along one axis, 0 if they overlap on that axis.
    private static double getAxisDistance(@Nonnull RectD r1, @Nonnull RectD r2, boolean horizontal) {
      double r1LowEnd = horizontal ? r1.x : r1.y;
      double r1HighEnd = horizontal ? getMaxX(r1) : getMaxY(r1);
      double r2LowEnd = horizontal ? r2.x : r2.y;
      double r2HighEnd = horizontal ? getMaxX(r2) : getMaxY(r2);
      // The first branch gives a negative value; squaring in getDistance removes the sign.
      if (r2HighEnd < r1LowEnd) {
        return r2HighEnd - r1LowEnd;
      } else if (r1HighEnd < r2LowEnd) {
        return r2LowEnd - r1HighEnd;
      } else {
        return 0;
      }
    }

    /**
     * Calculates whether the specified point is inside or on the boundary of the rectangle with the margin.
     * @param x,y,width,height The current rectangle to check.
     * @param px,py The point to check.
     * @param margin The margin which extends the size of the rectangle in every direction.
     * @return True if the point is inside, otherwise false.
     */
    @Deprecated
    @HA
    public static final boolean containsPointWithMargin(
            double x, double y, double width, double height, double px, double py, double margin)
    {
      // Negative sizes are rejected before the margin is applied, so a margin never makes an empty
      // rectangle contain a point.
      if((width < 0) || (height < 0)) {
        return false;
      }

      if(Double.isInfinite(width) || Double.isInfinite(height)) {
        return true;
      }

      // The margin is added on both sides; example: (0,0,10,10) with margin 2 tests (-2,-2,14,14).
      return containsPoint(x - margin, y - margin, width + margin + margin, height + margin + margin, px, py);
    }

    /**
     * Tests whether the given rectangle contains the given point. Points on the edge are contained as well.
     * Infinite rectangles contain every point, rectangles with negative size contain none.
     */
    static final boolean containsPoint(double x, double y, double width, double height,
             double px, double py)
    {
      if((width < 0) || (height < 0)) {
        return false;
      }
      if(Double.isInfinite(width) || Double.isInfinite(height)) {
        return true;
      }
      // Edges are inclusive; example: (0,0,10,10) contains (10,10) but not (10.1,0).
      return px >= x && py >= y && px <= x + width && py <= y + height;
    }

    /**
     * Determines whether this instance and the specified rectangle intersect.
     * @param x,y,width,height The current rectangle to check.
     * @param tx,ty,tWidth,tHeight The one to check.
     * @return True if the rectangle is inside or intersects with this rect, otherwise false.
     */
    @Deprecated
    @HA
    public static final boolean intersects(double x, double y, double width, double height, double tx, double ty, double tWidth, double tHeight)
    {
      // Any empty rectangle intersects nothing; this check precedes the infinity check so an empty
      // rect never counts as intersecting an infinite one.
      if((tWidth < 0) || (tHeight < 0) || (width < 0) || (height < 0)) {
        return false;
      }

      if(Double.isInfinite(tWidth) || Double.isInfinite(tHeight) || Double.isInfinite(width) || Double.isInfinite(height)) {
        return true;
      }

      double t1x = tx + tWidth;
      double t1y = ty + tHeight;
      double t2x = x + width;
      double t2y = y + height;

      // The outcode of this rect's top-left corner relative to the target; inside means the
      // rectangles already share a point.
      int outCode = getOutcode(tx, ty, t1x, t1y, x, y);
      if(outCode == OUTCODE_INSIDE) {
        return true;
      }

      // The rect touches or crosses the target iff the outcodes of its two corners share no outer
      // side; a common bit means both corners lie beyond the same border line.
      return (outCode & getOutcode(tx, ty, t1x, t1y, t2x, t2y)) == 0;
    }

    /**
     * Determines whether the specified line segment intersects this rectangle.
     * @param x,y,width,height The current rectangle to check.
     * @param tx1,ty1,tx2,ty2 The line segment to check.
     * @return True whether the segment intersects this rectangle.
     */
    @Deprecated
    @HA
    public static final boolean intersectsSegment(double x, double y, double width, double height, double tx1, double ty1, double tx2, double ty2)
    {
      if((width < 0) || (height < 0)) {
        // empty rectangles intersect with nothing
        return false;
      }

      // Unlike containsPoint and intersects, an infinite rectangle reports no intersection here,
      // so callers that expect infinite rectangles to hit everything must test for them first.
      if(Double.isInfinite(width) || Double.isInfinite(height)) {
        // infinite rectangles intersect with nothing
        return false;
      }

      double x1 = x + width;
      double y1 = y + height;
      // Get the Cohen Sutherland outcodes of both end points
      int outcode1 = getOutcode(x, y, x1, y1, tx1, ty1);
      if(outcode1 == OUTCODE_INSIDE) {
        return true; // end point inside or on rectangle edge
      }
      int outcode2 = getOutcode(x, y, x1, y1, tx2, ty2);
      if(outcode2 == OUTCODE_INSIDE ) {
        return true; // end point inside or on rectangle edge
      }
      // Truncated Cohen Sutherland algorithm: only the first end point is clipped
      // until it lies inside or on the rectangle edge.
      while(outcode1 != OUTCODE_INSIDE) {
        // both end points on the same outer side of the rectangle: no intersection
        if((outcode1 & outcode2) != 0) {
          return false;
        }
        // Move the first end point along the segment onto the border line it lies outside of.
        // The outcode bit being tested guarantees the denominator is non-zero.
        if((outcode1 & (OUTCODE_LEFT | OUTCODE_RIGHT)) != 0) {
          double borderX = (outcode1 & OUTCODE_RIGHT) != 0 ? x1 : x;
          // Horizontal bits are handled before vertical ones; a point outside on both axes is
          // first moved onto the vertical border. Example: segment (-2,1)->(2,3) against x=0 gives
          // ty1 = 1 + 2*2/4 = 2.
          ty1 += (borderX - tx1) * (ty2 - ty1) / (tx2 - tx1);
          tx1 = borderX;
        } else {
          double borderY = (outcode1 & OUTCODE_BOTTOM) != 0 ? y1 : y;
          // This branch runs only when no horizontal bit is set, so ty1 lies outside on the y axis
          // while ty2 does not share that side, which keeps ty2 - ty1 non-zero.
          tx1 += (borderY - ty1) * (tx2 - tx1) / (ty2 - ty1);
          ty1 = borderY;
        }
        outcode1 = getOutcode(x, y, x1, y1, tx1, ty1);
      }
      // here the first end point is on the edge of the rect and hence the line intersects
      // the rect.
      return true;
    }


    /**
     * Helper function for
     * <code>
     * intersectsSegment
     * </code>
     * to calculate out codes.
     * @param x,y,x1,y1 The rectangle to check
     * @param px,py The point to check
     * @return Outcode of the point relative to the rect, 0 if the point is inside
     */
    static final int getOutcode(double x, double y, double x1, double y1, double px, double py)
    {
      // Points on a border line count as inside, since the tests are strict; this makes edges part
      // of the rectangle in both intersection methods.
      int lc = OUTCODE_INSIDE;
      if(px < x) {
        lc |= OUTCODE_LEFT;
      } else if(px > x1) {
        lc |= OUTCODE_RIGHT;
      }

      if(py < y) {
        lc |= OUTCODE_TOP;
      } else if(py > y1) {
        lc |= OUTCODE_BOTTOM;
      }
      return lc;
    }

    private static final int OUTCODE_INSIDE = 0;
    private static final int OUTCODE_LEFT = 1;
    private static final int OUTCODE_RIGHT = 2;
    private static final int OUTCODE_TOP = 4;
    private static final int OUTCODE_BOTTOM = 8;

    /**
     * Adds the specified rectangle to this rect, resizing this <code>MutableRectangle</code> to contain both.
     * @param target The first rectangle to calculate the union for.
     * @param other The second rectangle to work on.
     * @see #union(Y,N,N)
     */
    public static final void add(@Nonnull Y target, @Nonnull N other)
    {
      double argWidth = other.ڛ();
      double argHeight = other.ڜ();

      // An empty other changes nothing, and an infinite target already contains everything.
      if(argWidth < 0 || argHeight < 0 || GeometryUtils.isInfinite(target)) {
        return;
      }

      double width = target.ڛ();
      double height = target.ڜ();
      double argTy = other.ڈ();
      double argTx = other.ڊ();
      // An empty target is replaced, not grown; an infinite other replaces the target so that the
      // result stays infinite.
      if(width < 0 || height < 0 || GeometryUtils.isInfinite(other)) {
        setBounds(target, argTx, argTy, argWidth, argHeight);
        return;
      }

      double tx = target.ڊ();
      double ty = target.ڈ();
      double x, y;
      x = Math.min(tx, argTx);
      y = Math.min(ty, argTy);
      setBounds(
          target,
          x, y,
          Math.max(tx + width, argTx + argWidth) - x,
          Math.max(ty + height, argTy + argHeight) - y
                 );
    }


    /**
     * Adds the specified point to this MutableRectangle, resizing this <code>MutableRectangle</code> to contain both.
     * @param target The N to consider.
     * @param point Location to add to the rectangle.
     * @see #add(Y,N)
     */
    public static final void add(@Nonnull Y target, @Nonnull V point)
    {
      add(target, point.ڊ(), point.ڈ());
    }

    /*
     * Adds point (x,y) to this MutableRectangle, resizing this <code>MutableRectangle</code> to contain both.
     * @param target the N to consider
     * @param x the X coordinate of the point to add to the rectangle
     * @param y the Y coordinate of the point to add to the rectangle
     * @see #add(Y,N)
     */
    static final void add(@Nonnull Y target, double x, double y)
    {
      if (isInfinite(target)) {
        return;
      }

      // An empty target becomes a zero-size rect at the point, so the point is contained
      // afterwards.
      if(target.ڛ() < 0 || target.ڜ() < 0) {
        setBounds(target, x, y, 0, 0);
        return;
      }

      double minX = Math.min(target.ڊ(), x);
      double minY = Math.min(target.ڈ(), y);
      setBounds(target,
          minX,
          minY,
          Math.max(target.ڊ() + target.ڛ(), x) - minX,
          Math.max(target.ڈ() + target.ڜ(), y) - minY
              );
    }


    /**
     * Tests whether the given segment intersects the rectangle including the specified additional margin.
     * @param x1,y1,x2,y2 The current segment to check.
     * @param rectX,rectY,rectWidth,rectHeight Rectangle to check.
     * @param margin The margin, which increases the rectangle in every direction.
     * @return True if the given segment intersects the rectangle inclusive a margin, otherwise false.
     */
    static final boolean intersectsSegmentWithMargin(double x1, double y1, double x2, double y2, double rectX, double rectY, double rectWidth, double rectHeight, double margin)
    {
      // Margin is added on both sides of each axis, like containsPointWithMargin; an infinite size
      // still yields false from intersectsSegment.
      return intersectsSegment(
          rectX - margin, rectY - margin,
          rectWidth + margin + margin, rectHeight + margin + margin,
          x1, y1, x2, y2);
    }

    /**
     * Tests if the provided rect has a NaN coordinate or size.
     * @param point The rectangle to check
     * @return True if the object is NaN, otherwise false.
     */
    @Deprecated
    @HA
    public static final boolean isNaN(@Nonnull RectD point)
    {
      // True if any of the four components is NaN; infinite values are not NaN.
      return Double.isNaN(point.x) ||
          Double.isNaN(point.y) ||
          Double.isNaN(point.width) ||
          Double.isNaN(point.height);
    }

    private static final class HandleAnchor implements V {

      private final HandlePositions positions;
      private final N rect;

      public static final HandleAnchor of(@Nonnull final HandlePositions positions, final N rect) {
        return new HandleAnchor(positions, rect);
      }

      private HandleAnchor(@Nonnull final HandlePositions positions, final N rect) {
          this.positions = positions;
          this.rect = rect;
      }

      @Override
      public final double ڊ() {
        // Position values not listed, including the center ones, fall back to the horizontal
        // middle.
        switch (positions.value()) {
          // handles on the left side
          case 1:
          case 8:
          case 64:
            return rect.ڊ();
          // handles on the right side
          case 4:
          case 32:
          case 256:
            // Values are computed on each call from the rect, so the anchor follows later changes
            // to it.
            return rect.ڊ() + rect.ڛ();
          default:
            return rect.ڊ() + rect.ڛ() * 0.5;
        }
      }

      @Override
      public final double ڈ() {
        // Position values not listed fall back to the vertical middle.
        switch (positions.value()) {
          // handles on the top side
          case 1:
          case 2:
          case 4:
            return rect.ڈ();
          // handles on the bottom side
          case 64:
          case 128:
          case 256:
            return rect.ڈ() + rect.ڜ();
          default:
            return rect.ڈ() + rect.ڜ() * 0.5;
        }
      }
    }


  }
