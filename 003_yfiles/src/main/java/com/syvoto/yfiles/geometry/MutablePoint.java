package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.NumberExtensions;

import javax.annotation.Nonnull;

/** 
 Specifies a point in two-dimensional space.
 Points provide position information by exposing double precision x- and y- values relative to the origin (0,0) of the coordinate system.
*/
public class MutablePoint implements IMutablePoint,ICloneable,java.lang.Cloneable {
  /** 
   Initializes a new Point defined by the given x and y coordinates.
 */
  public MutablePoint(@Nonnull IPoint point) {
    this(point.getX(), point.getY());
  }

  /** 
   Initializes a new instance of MutablePoint by the given x and y coordinates.
   @param x The initial x coordinate position.
   @param y The initial y coordinate position.
 */
  public MutablePoint(double x,double y) {
    this.coordX = x;
    this.coordY = y;
  }
  /** 
   Initializes a new instance of MutablePoint as a point at origin (0,0).
 */
  public MutablePoint() {
    this(0d, 0d);
  }

  private double coordX;

  @Override
  public final double getX() {
    return coordX;
  }
  @Override
  public final void setX(double value) {
    coordX = value;
  }
  private double coordY;

  @Override
  public final double getY() {
    return coordY;
  }
  @Override
  public final void setY(double value) {
    coordY = value;
  }
  /** 
   Normalizes this point.
   <p>
   This relocates the point to its normalized form, as given by {@link PointD#getNormalized()}.
   </p>
 */
  public final void normalize() {
    // Converts to an immutable PointD to compute the unit vector, then writes the result back into
    // this point.
    PointExtensions.relocate(this, new PointD(this).getNormalized());
  }
  /** 
   Clones the MutablePoint object.
 */
  @Override
  @Nonnull
  public final MutablePoint clone() {
    try {
      // Both fields are primitives, so the shallow copy shares no state.
      return (MutablePoint)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
  /** 
   Converts point to a human readable form.
 */
  @Override
  public String toString() {
    return "Point[" + getX() + ", " + getY() + "]";
  }
  /** 
   Moves this point relative to the current position by the specified delta.
   @param delta The translation vector.
 */
  public final void moveBy(@Nonnull PointD delta) {
    this.coordX += delta.x;
    this.coordY += delta.y;
  }
  public final boolean equals(MutablePoint p) {
    if (this == p) return true;
    if (null == p) return false;
    
    return coordsEqual(p);
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class check; the class is final, so this accepts the same objects as instanceof.
    if (o == null || getClass() != o.getClass()) return false;
    
    MutablePoint that = (MutablePoint) o;
    
    return coordsEqual(that);
  }
  
  @Override
  public int hashCode() {
    // Parsed as (397 * hash(x)) ^ hash(y). The multiply makes swapped coordinates usually hash
    // differently.
    return 397 * NumberExtensions.hashCode(coordX) ^ NumberExtensions.hashCode(coordY);
  }
  
  private boolean coordsEqual(MutablePoint that) {
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    if (Double.compare(coordX, that.coordX) != 0) return false;
    return Double.compare(coordY, that.coordY) == 0;
    
  }
}
