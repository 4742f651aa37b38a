package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.NumberExtensions;

import javax.annotation.Nonnull;

/** 
 A mutable rectangle defined by a location and a size.
 The size of the rectangle is given by a {@link ISize}.
*/
public class MutableRectangle implements IMutableRectangle,IOrientedRectangle,ICloneable {
  
  /**
   * Stores the given point and size without copying. Later changes to either object move or resize
   * this rectangle, and the setters below write into them.
   */
  public MutableRectangle(@Nonnull IMutablePoint location, @Nonnull IMutableSize size) {
    this.location = location;
    this.size = size;
  }
  
  /** 
   Instantiates a new MutableRectangle.
 */
  public MutableRectangle(double x, double y, double width, double height) {
    location = new MutablePoint(x, y);
    size = new MutableSize(width, height);
  }

  public MutableRectangle(@Nonnull PointD anchor, @Nonnull SizeD size) {
    this(anchor.x, anchor.y, size.width, size.height);
  }

  /** 
   Instantiates a new empty MutableRectangle.
   Default location is 0/0 and size is -1/-1.
 */
  public MutableRectangle() {
    // Negative width and height make the default instance empty.
    this(0d, 0d, -1d, -1d);
  }
  public MutableRectangle(@Nonnull IRectangle physicalBounds) {
    this(physicalBounds.getX(), physicalBounds.getY(), physicalBounds.getWidth(), physicalBounds.getHeight());
  }

  /** 
   Gets a value indicating whether this MutableRectangle is empty.
   A rectangle is considered empty if its width or its height is negative.
 */
  @Override
  public final boolean isEmpty() {
    // Zero width or height is not empty; only negative values are.
    return size.getWidth() < 0 || size.getHeight() < 0;
  }
  /** 
   Clones the MutableRectangle object.
 */
  @Override
  @Nonnull
  public final  MutableRectangle clone() {
    // Unlike the two-object constructor, this copies location and size, so the clone shares no
    // state.
    return new MutableRectangle(new MutablePoint(getLocation()), new MutableSize(getSize()));
  }
  /** 
   Converts rectangle to a human readable form.
 */
  @Override
  public String toString() {
    return "Rectangle[" + getX() + ", " + getY() + ", " + getWidth() + ", " + getHeight() + "]";
  }
  /** 
   Gets the point location of the rectangle.
   Setting the location changes this instance and does not create a new, independent point.
 */
  private final IMutablePoint location;
  /**
   * Returns the stored point itself, so it reflects later moves of this rectangle.
   */
  @Nonnull
  public final IPoint getLocation() {
    return location;
  }
  public final void setLocation(@Nonnull final IPoint value) {
    location.setX(value.getX());
    location.setY(value.getY());
  }
  /** 
   Gets the size of this rectangle.
   Setting the size changes this instance and does not create a new, independent {@link ISize}.
 */
  private final IMutableSize size;
  @Nonnull
  public final ISize getSize() {
    return size;
  }
  public final void setSize(@Nonnull final ISize value) {
    size.setWidth(value.getWidth());
    size.setHeight(value.getHeight());
  }
  /** 
   Gets the width of the rectangle.
 */
  @Override
  public final double getWidth() {
    return size.getWidth();
  }
  @Override
  public final void setWidth(double width) {
    size.setWidth(width);
  }
  /** 
   Gets the height of the rectangle.
 */
  @Override
  public final double getHeight() {
    return size.getHeight();
  }
  @Override
  public final void setHeight(double height) {
    size.setHeight(height);
  }
  /** 
   Gets the X position of the rectangle.
 */
  @Override
  public final double getX() {
    return location.getX();
  }
  @Override
  public final void setX(double x) {
    location.setX(x);
  }
  /** 
   Gets the Y position of the rectangle.
 */
  @Override
  public final double getY() {
    return location.getY();
  }
  @Override
  public final void setY(double y) {
    location.setY(y);
  }
  /** 
   Gets the second X coordinate of the rectangle.
 */
  public final double getX2() {
    // An empty rectangle collapses to its location: x = 5 with width = -1 yields 5, not 4.
    return isEmpty() ? location.getX() : location.getX() + size.getWidth();
  }
  public final void setX2(double x2) {
    // Can make the width negative, which turns the rectangle empty.
    size.setWidth(x2 - location.getX());
  }
  /** 
   Gets the second Y coordinate of the rectangle.
 */
  public final double getY2() {
    return isEmpty() ? location.getY() : location.getY() + size.getHeight();
  }
  public final void setY2(double y2) {
    size.setHeight(y2 - location.getY());
  }
  /** 
   Gets the x coordinate of the anchor, which is the left edge of the rectangle.
 */
  @Override
  public final double getAnchorX() {
    return location.getX();
  }
  public final void setAnchorX(double x) {
    location.setX(x);
  }
  /** 
   Gets the y coordinate of the anchor, which is the bottom edge of the rectangle (or the Y position if it is empty).
 */
  @Override
  public final double getAnchorY() {
    // The anchor is the bottom-left corner, seen from the up vector (0, -1). Y = 10 with height 5
    // gives 15.
    return isEmpty() ? location.getY() : location.getY() + size.getHeight();
  }
  public final void setAnchorY(double y) {
    // For a non-empty rectangle this is the inverse of getAnchorY. It keeps the size and moves the
    // location.
    location.setY(y - size.getHeight());
  }
  /** 
   Gets the x coordinate of the rectangles vector that points in the up direction.
 */
  @Override
  public final double getUpX() {
    return 0d;
  }
  /** 
   Gets the y coordinate of the rectangles vector that points in the up direction.
 */
  @Override
  public final double getUpY() {
    // Up always points toward negative y, so this oriented rectangle is never rotated.
    return -1d;
  }
  /** 
   Moves this rectangle relative to the current position by the specified delta.
 */
  public final void moveBy(@Nonnull PointD delta) {
    location.setX(location.getX() + delta.x);
    location.setY(location.getY() + delta.y);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj==null || getClass() != obj.getClass()) return false;
    
    MutableRectangle other = (MutableRectangle) obj;
    
    return equalsBounds(other);
  }

  @Override
  public int hashCode() {
    // The hash uses the same four values that equals compares.
    return hashOf(location.getX(), location.getY(), size.getWidth(), size.getHeight());
  }

  public final boolean equals(MutableRectangle other) {
    if (this == other) return true;
    if (null == other) return false;
    
    return equalsBounds(other);
  }

  static final int hashOf(final double x, final double y, final double w, final double h) {
    int hashCode = NumberExtensions.hashCode(x);
    // The mixing is order-dependent, so swapping width and height usually changes the hash.
    hashCode *= 397; hashCode ^= NumberExtensions.hashCode(y);
    hashCode *= 397; hashCode ^= NumberExtensions.hashCode(w);
    hashCode *= 397; hashCode ^= NumberExtensions.hashCode(h);
    return hashCode;
  }

  @Override
  public com.syvoto.yfiles.geometry.SizeD toSizeD() {
    return RectangleExtensions.toSizeD(this);
  }

  @Override
  public com.syvoto.yfiles.geometry.PointD getCenter() {
    return RectangleExtensions.getCenter(this);
  }

  private boolean equalsBounds(final MutableRectangle other) {
    // Equality rests on the bounds, not on sharing the same location and size objects.
    // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0.
    return Double.compare(getX(), other.getX())==0 && 
        Double.compare(getY(), other.getY())==0 &&
        Double.compare(getWidth(), other.getWidth())==0 &&
        Double.compare(getHeight(), other.getHeight())==0;
  }
}
