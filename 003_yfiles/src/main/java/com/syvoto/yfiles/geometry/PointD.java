package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.StringExtensions;

import java.awt.geom.Point2D;

import javax.annotation.Nonnull;

/// <summary>
/// Represents an immutable point in two-dimensional coordinates, i.e. <see cref="P:yWorks.Geometry.PointD.X" /> and <see cref="P:yWorks.Geometry.PointD.Y" /> are actual <see cref="T:System.Double" />
/// values.
/// <see cref="T:yWorks.Geometry.PointD" /> can not be modified and therefore it is safe to use one instance for multiple
/// operations.
/// </summary>
/// <seealso cref="T:yWorks.Geometry.MutablePoint">An implementation with mutable coordinate values.</seealso>
@GraphML(name = "PointD", valueSerializer = PointDValueSerializer.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class PointD implements IStruct, IPoint {
  /**
   * Shared instance; the serializer maps the token "Origin" to this very object.
   */
  @GraphML(name = "Origin")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final PointD ORIGIN = new PointD(0, 0);

  /// <summary>
  /// The horizontal coordinate.
  /// </summary>
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double x;

  /// <summary>
  /// The vertical coordinate.
  /// </summary>
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double y;

  /// <summary>
  /// Creates an instance with <c>x == 0</c> and <c>y == 0</c>.
  /// </summary>
  public PointD() {
    this.x = 0.0;
    this.y = 0.0;
  }

  /// <summary>
  /// Creates an instance with the given coordinate values.
  /// </summary>
  /// <param name="x">The <c>x</c> coordinate.</param>
  /// <param name="y">The <c>y</c> coordinate.</param>
  public PointD(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /// <summary>
  /// Creates an copy of the given point.
  /// </summary>
  public PointD(@Nonnull V point) {
    this(point.getX(), point.getY());
  }

  /// <summary>
  /// Length of the vector represented by this PointD object.
  /// </summary>
  @Obfuscation(
    exclude = true,
    stripAfterObfuscation = false
  )
  public final double getVectorLength() {
    return Math.sqrt((this.x * this.x) + (this.y * this.y));
  }

  /// <summary>
  /// Squared length of the vector represented by this PointD object.
  /// </summary>
  /// <remarks>
  /// A.GetSquaredVectorLength() is faster than A.GetVectorLength() * A.GetVectorLength()
  /// </remarks>
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getSquaredVectorLength() {
    return (this.x * this.x) + (this.y * this.y);
  }

  /// <summary>
  /// Creates a sum of two points. Vector addition.
  /// </summary>
  /// <remarks>
  /// <paramref name="left" /> + <paramref name="right" />
  /// </remarks>
  /// <param name="left">a</param>
  /// <param name="right">b</param>
  /// <returns>a + b</returns>
  public static final PointD add(@Nonnull PointD left, @Nonnull PointD right) {
    return new PointD(left.x + right.x, left.y + right.y);
  }

  /// <summary>
  /// Difference of two points. Vector subtraction.
  /// </summary>
  /// <remarks>
  /// <paramref name="left" /> - <paramref name="right" />
  /// </remarks>
  /// <param name="left">a</param>
  /// <param name="right">b</param>
  /// <returns>a - b</returns>
  public static final PointD subtract(@Nonnull PointD left, @Nonnull PointD right) {
    return new PointD(left.x - right.x, left.y - right.y);
  }

  /// <summary>
  /// The unary minus operation on a vector.
  /// </summary>
  /// <remarks>
  /// -<paramref name="point" />
  /// </remarks>
  /// <param name="point">a</param>
  /// <returns>-a</returns>
  @Deprecated
  @Internal
  public static final PointD negate(@Nonnull PointD point) {
    return new PointD(-point.x, -point.y);
  }

  /// <summary>
  /// The unary plus operator on a vector.
  /// </summary>
  /// <remarks>
  /// +<paramref name="point" />
  /// </remarks>
  /// <param name="point">a</param>
  /// <returns>+a</returns>
  @Deprecated
  @Internal
  public static final PointD plus(@Nonnull PointD point) {
    return point;
  }

  /// <summary>
  /// Returns whether <paramref name="a" /> and <paramref name="b" /> are equal.
  /// </summary>
  /// <param name="a">A point.</param>
  /// <param name="b">A point.</param>
  /// <returns><c>true</c> if they are equal; <c>false</c> otherwise.</returns>
  public static final boolean equals(@Nonnull PointD a, @Nonnull PointD b) {
    return (a.x == b.x) && (a.y == b.y);
  }

  /// <summary>
  /// Returns whether <paramref name="a" /> and <paramref name="b" /> are different.
  /// </summary>
  /// <param name="a">A point.</param>
  /// <param name="b">A point.</param>
  /// <returns><c>true</c> if they are different; <c>false</c> otherwise.</returns>
  @Deprecated
  @Internal
  public static final boolean notEquals(@Nonnull PointD a, @Nonnull PointD b) {
    return !equals(a, b);
  }

  /// <summary>
  /// Multiplies (scalar multiplication) a vector with a scalar (resize the vector by factor).
  /// </summary>
  /// <remarks>
  /// <paramref name="vector" /> * <paramref name="d" />
  /// </remarks>
  /// <param name="vector">A point.</param>
  /// <param name="d">The scalar factor.</param>
  /// <returns>a * d</returns>
  @Deprecated
  @Internal
  public static final PointD times(@Nonnull PointD vector, double d) {
    return new PointD(vector.x * d, vector.y * d);
  }

  /// <summary>
  /// Multiplies a transformation matrix with a point.
  /// </summary>
  /// <remarks>
  /// <paramref name="matrix" /> * <paramref name="point" />
  /// </remarks>
  /// <param name="matrix">The transformation matrix.</param>
  /// <param name="point">A point.</param>
  /// <returns>m * p</returns>
  @Deprecated
  @Internal
  public static final PointD times(@Nonnull Matrix2D matrix, @Nonnull PointD point) {
    return matrix.transform(point);
  }

  /// <summary>
  /// Divides (scalar division) a vector by a scalar (resize the vector by factor).
  /// <paramref name="point" /> / <paramref name="d" />
  /// </summary>
  /// <param name="point">A point.</param>
  /// <param name="d">A scalar factor.</param>
  /// <returns>a / d</returns>
  @Deprecated
  @Internal
  public static final PointD div(@Nonnull PointD point, double d) {
    return new PointD(point.x / d, point.y / d);
  }

  /// <summary>
  /// Multiplies (scalar multiplication) a vector with a scalar (resize the vector by factor).
  /// </summary>
  /// <remarks>
  /// <paramref name="factor" /> * <paramref name="point" />
  /// </remarks>
  /// <param name="factor">The scalar factor.</param>
  /// <param name="vector">A point.</param>
  /// <returns>d * a</returns>
  @Deprecated
  @Internal
  public static final PointD times(double factor, @Nonnull PointD vector) {
    return new PointD(vector.x * factor, vector.y * factor);
  }

  /// <summary>
  /// Returns a unit vector based on this PointD object.
  /// </summary>
  /// <returns>A normalized unit vector or the point (1, 0) if this vector has zero
  /// length.</returns>
  @Nonnull
  @Obfuscation(
    exclude = true,
    stripAfterObfuscation = false
  )
  public final PointD getNormalized() {
    double length = getVectorLength();
    // A zero vector has no direction, so (1, 0) is returned instead of dividing by zero. NaN
    // coordinates also fail this test and yield (1, 0).
    if ( length > 0 ) {
      return new PointD((this.x / length), (this.y / length));
    } else {
      return new PointD(1, 0);
    }
  }

  /// <summary>
  /// Scalar product of two points (the dot product).
  /// </summary>
  /// <param name="point">a point.</param>
  /// <returns>double.</returns>
  public final double scalarProduct(@Nonnull PointD point) {
    return (this.x * point.x) + (this.y * point.y);
  }

  /// <summary>
  /// Scalar product of two points (the dot product).
  /// </summary>
  /// <param name="left">a point.</param>
  /// <param name="right">a point.</param>
  /// <returns>double.</returns>
  public static final double scalarProduct(@Nonnull PointD left, @Nonnull PointD right) {
    return (left.x * right.x) + (left.y * right.y);
  }

  /// <summary>
  /// Converts this PointD to an instance of <see cref="T:yWorks.Geometry.MutablePoint" />.
  /// </summary>
  /// <returns>A new <see cref="T:yWorks.Geometry.MutablePoint" /> with the same coordinates.</returns>
  @Nonnull
  public final MutablePoint toMutablePoint() {
    return new MutablePoint(this.x, this.y);
  }

  public static final MutablePoint convertToMutablePoint(@Nonnull PointD point) {
    return new MutablePoint(point.x, point.y);
  }

  /// <summary>
  /// Converts the given <see cref="T:yWorks.Geometry.MutablePoint" /> into a <see cref="T:yWorks.Geometry.PointD" />.
  /// </summary>
  /// <returns>A Point instance.</returns>
  public static final PointD convertFrom(@Nonnull MutablePoint point) {
    return new PointD(point.getX(), point.getY());
  }

  /// Returns whether the given point lies within an epsilon environment of this point.
  public final boolean hits(@Nonnull PointD point, double epsilon) {
    double pointY = point.y;
    
    double pointX = point.x;
    // Each axis is rejected on its own first, which is a cheap box test; a point outside the
    // 2·epsilon square can never be within epsilon.
    if (epsilon < (Math.abs(this.x - pointX))) {
      return false;
    }
    double dy = Math.abs(this.y - pointY);
    if (epsilon < dy) {
      return false;
    }
    // A Manhattan distance within epsilon implies a Euclidean distance within epsilon, so the
    // square root-free test below is skipped in that case.
    if ((Math.abs(this.x - pointX) + dy) <= epsilon) {
      return true;
    }
    // The final test compares squared lengths, so no square root is taken; for epsilon 2 and
    // offsets (1.5, 1.5) the sum of 3 fails the shortcut, but 4.5 <= 4 is false, so the result is
    // false.
    return (((this.x - pointX) * (this.x - pointX)) + ((this.y - pointY) * (this.y - pointY))) <= (epsilon * epsilon);
  }

  /// <summary>
  /// Length of the distance between two points.
  /// </summary>
  /// <param name="point">A point.</param>
  /// <returns>double The length, measured in the same unit as the points coordinates.</returns>
  public final double distanceTo(@Nonnull PointD point) {
    double dx = this.x - point.x;
    double dy = this.y - point.y;
    return Math.sqrt((dx*dx) + (dy*dy));
  }

  /// <summary>
  /// Computes the point on a line segment that is closest to this point.
  /// </summary>
  /// <param name="lineStart">A point of the line segment.</param>
  /// <param name="lineEnd">A point of the line segment.</param>
  /// <returns>The point on the line that is closest to this point.</returns>
  /// <remarks>
  /// The line segment is considered to be closed, i.e. if this point is projected
  /// beyond <paramref name="lineStart" />/beyond <paramref name="lineEnd" /> <paramref name="lineStart" />/
  /// <paramref name="lineEnd" /> is returned respectively.
  /// </remarks>
  @Nonnull
  public final PointD getProjectionOnSegment(@Nonnull PointD lineStart, @Nonnull PointD lineEnd) {
    // find closest point on the line segment
    double distanceVecX = (lineEnd.x - lineStart.x);
    double distanceVecY = (lineEnd.y - lineStart.y);

    double relnVecX = (this.x - lineStart.x);
    double relnVecY = (this.y - lineStart.y);
    
    double lenSqLine = (distanceVecX * distanceVecX) + (distanceVecY * distanceVecY);

    if ( lenSqLine > 0 ) {
      // Parameter of the foot of the perpendicular along start→end: 0 at lineStart, 1 at lineEnd.
      // For a segment (0,0)-(10,0) and this point at (4,3) it is 40/100 = 0.4, which gives (4,0).
      double distanceToFoot = ((relnVecX * distanceVecX) + (relnVecY * distanceVecY)) / lenSqLine;
      if (distanceToFoot >= 0 && distanceToFoot <= 1) {
        return new PointD(
            (lineStart.x + (distanceToFoot * distanceVecX)),
            (lineStart.y + (distanceToFoot * distanceVecY)));
      } else if (distanceToFoot < 0) {
        // Projections before the start clamp to lineStart, and those past the end clamp to
        // lineEnd, so the segment behaves as closed; the endpoint instance itself is returned, not
        // a copy.
        return lineStart;
      } else {
        return lineEnd;
      }
    } else {
      // A segment of zero length has no direction, so its single point is the nearest one.
      return lineStart;
    }
  }

  /// <summary>
  /// Computes the point on a ray (i.e. an extension of a line) that is closest to this point.
  /// </summary>
  /// <param name="rayStart">The first point in the line.</param>
  /// <param name="rayPassingPoint">A direction of the ray.</param>
  /// <returns>The point on the line that is closest to this point.</returns>
  /// <remarks>The line segment is considered to be open on one side, i.e. even if this 
  /// is projected above <paramref name="rayPassingPoint" />,
  /// <paramref name="rayPassingPoint" /> is not returned in contrast to <see cref="M:PointD.getProjectionOnSegment(PointD,PointD)" />
  /// </remarks>
  @Nonnull
  public final PointD getProjectionOnRay(@Nonnull PointD rayStart, @Nonnull PointD rayPassingPoint) {
    double relnVecX = this.x - rayStart.x;
    double relnVecY = this.y - rayStart.y;
    
    // rayPassingPoint is used directly as the direction vector and not as rayPassingPoint minus
    // rayStart, so callers must pass a direction.
    double distanceVecX = rayPassingPoint.x;
    double distanceVecY = rayPassingPoint.y;
    
    double lenSqLine = distanceVecX * distanceVecX + distanceVecY * distanceVecY;

    if ( lenSqLine > 0 ) {
      // find closest point on the ray
      double distanceToFoot = (relnVecX * distanceVecX + relnVecY * distanceVecY) / lenSqLine;
      
      // A foot at or behind rayStart falls back to rayStart, and there is no upper clamp, so the
      // ray is open in its direction.
      if (distanceToFoot > 0)
      {
        // only points in ray direction lie on the ray
        return new PointD(
            rayStart.x + distanceToFoot * distanceVecX,
            rayStart.y + distanceToFoot * distanceVecY);
      }
    } 
     
    // Also reached when the direction has zero length.
    return rayStart;
  }

  /// <summary>
  /// Returns whether this PointD is a vector with a more significant direction in y-direction
  /// (vertical direction).
  /// </summary>
  /// <returns><c>true</c> if the vector has more vertical than horizontal direction; <c>false</c>
  /// if horizontal or in 45° angle</returns>
  public final boolean isVerticalVector() {
    return Math.abs(this.y) > Math.abs(this.x);
  }

  /// <summary>
  /// Returns whether this PointD is a vector with a more significant direction in x-direction
  /// (horizontal direction).
  /// </summary>
  /// <returns><c>true</c> if the vector has more horizontal than vertical direction; <c>false</c>
  /// if vertical or in 45° angle</returns>
  public final boolean isHorizontalVector() {
    return Math.abs(this.x) > Math.abs(this.y);
  }

  /// Computes the point on a line that is closest to this point.
  @Nonnull
  public final PointD getProjectionOnLine(@Nonnull PointD lineStart, @Nonnull PointD lineDirection) {
    double relnVecX = this.x - lineStart.x;
    double relnVecY = this.y - lineStart.y;
    
    double lenSqLine = (lineDirection.x * lineDirection.x) + (lineDirection.y * lineDirection.y);
    if ( lenSqLine > 0 ) {
      // find closest point on the line
      double distanceToFoot = ((relnVecX * lineDirection.x) + (relnVecY * lineDirection.y)) / lenSqLine;
      return new PointD(
          (lineStart.x + (distanceToFoot * lineDirection.x)),
          (lineStart.y + (distanceToFoot * lineDirection.y)));
    } else {
      return lineStart;
    }
  }

  /// <summary>
  /// Computes the distance of this point to a line.
  /// </summary>
  /// <param name="lineStart">The line start point.</param>
  /// <param name="lineEnd">The line end point.</param>
  /// <returns>The distance of this point to the given line.
  /// This is measured in the same units as the coordinates.</returns>
  /// <remarks>
  /// The line segment is considered to be infinite. This can be considered as the minimal
  /// distance of this point to any line segment.
  /// </remarks>
  @Deprecated
  @Internal
  public final double distanceToLine(@Nonnull PointD lineStart, @Nonnull PointD lineEnd) {
    // lengths of lines and scalar product
    double distanceVecX = (lineEnd.x - lineStart.x);
    double distanceVecY = (lineEnd.y - lineStart.y);

    double relnVecX = (this.x - lineStart.x);
    double relnVecY = (this.y - lineStart.y);
    
    double scalarProd = (relnVecX * distanceVecX) + (relnVecY * distanceVecY);

    // Pythagoras: the squared distance to lineStart minus the squared projected length. When start
    // and end are equal, this divides by zero and gives NaN or infinity, because no guard is
    // shown.
    double len = (relnVecX * relnVecX) + (relnVecY * relnVecY) - ((scalarProd * scalarProd) / ((distanceVecX * distanceVecX) + (distanceVecY * distanceVecY)));
    // Rounding can make the difference slightly negative for points on the line, so it is clamped
    // to 0 before the square root.
    return len < 0 ? 0 : Math.sqrt(len);
  }

  /// <summary>
  /// Computes the distance of this point to a line segment.
  /// </summary>
  /// <param name="lineStart">The line start point.</param>
  /// <param name="lineEnd">The line end point.</param>
  /// <returns>The distance of this point to the given line segment.
  /// This is measured in the same units as the coordinates.</returns>
  public final double distanceToSegment(@Nonnull PointD lineStart, @Nonnull PointD lineEnd) {
    double distanceVecX = (lineEnd.x - lineStart.x);
    double distanceVecY = (lineEnd.y - lineStart.y);

    double relnVecX = (this.x - lineStart.x);
    double relnVecY = (this.y - lineStart.y);
    
    double lenSqLine = (distanceVecX * distanceVecX) + (distanceVecY * distanceVecY);

    if ( lenSqLine > 0 ) {
      // find closest point on the line segment
      double distanceToFoot =
              ((relnVecX * distanceVecX) + (relnVecY * distanceVecY)) / lenSqLine;

      // Inside the open interval, the perpendicular distance is |rel|² − t²·|line|²; Math.max
      // guards against a tiny negative result from rounding.
      if ( distanceToFoot > 0 && distanceToFoot < 1 ) {
        return Math.sqrt(
            Math.max(0, ((relnVecX * relnVecX) + (relnVecY * relnVecY)) - (distanceToFoot * distanceToFoot * lenSqLine)));
      } else {
        // closest point is start or end
        if (distanceToFoot <= 0) {
          return distanceTo(lineStart);
        } else {
          return distanceTo(lineEnd);
        }
      }
    } else {
      // With a degenerate segment, the distance to its single point is taken.
      return distanceTo(lineStart);
    }
  }
  
  /// <summary>
  /// Gets a string representation for debugging purposes.
  /// </summary>
  /// <returns>A string representation of this point containing the coordinate values.</returns>
  /// <see cref="M:Object.ToString()" />
  @Override
  public String toString() {
    return StringExtensions.format("PointD [X: {0}, Y: {1}]", this.x, this.y);
  }

  /// <summary>
  /// Returns <c>true</c> if this point hits the segment p1-p2 within an epsilon environment.
  /// </summary>
  /// <param name="p1">The first end point of the segment.</param>
  /// <param name="p2">The second end point of the segment.</param>
  /// <param name="epsilon">The epsilon environment.</param>
  /// <returns>True if this point hits the segment; false otherwise.</returns>
  public final boolean hitsLineSegment(@Nonnull PointD p1, @Nonnull PointD p2, double epsilon) {
    return distanceToSegment(p1, p2) <= epsilon;
  }

  /// <summary>
  /// Returns <c>true</c> if this point hits the polyline within an epsilon environment.
  /// </summary>
  /// <param name="polyline">The points that define the polyline.</param>
  /// <param name="epsilon">The epsilon environment.</param>
  /// <returns>True if this point hits the polyline; false otherwise.</returns>
  public final boolean hitsPolyline(@Nonnull Iterable<IPoint> polyline, double epsilon) {
    GraphObject[] _gobs = getGraphObjects();

    
    IEnumerator it = CollectionExtensions.getEnumerator(polyline);
    // A polyline with fewer than two points has no segments and never hits.
    if (it.moveNext()) {
      
      IPoint p1 = (IPoint) it.current();
      while (it.moveNext() ) {
        
        IPoint p2 = (IPoint) it.current();
        // Segments are tested in order, and the first hit returns at once.
        if (distanceToSegment(new PointD(p1.getX(), p1.getY()), new PointD(p2.getX(), p2.getY())) <= epsilon) {
          return true;
        }
        else if (_gobs != null) {
          p1 = p2;
        } else {
          return false;
        }
      }
    }
    return false;
  }

  private boolean isSamePosition(@Nonnull PointD other) {
    
    // Plain == on doubles treats 0.0 and −0.0 as equal and NaN as unequal to itself, which may
    // disagree with hashCode.
    return other.x == this.x && other.y == this.y;
  }

  /// <summary>
  /// Compares this point with a given object whether it represents the same object.
  /// </summary>
  /// <param name="obj">The object to which this point should be compared with.</param>
  /// <returns><c>true</c> if <paramref name="obj" /> is the same point, <c>false</c> otherwise.</returns>
  @Override
  public boolean equals(Object obj) {
    if ( obj == null ) {
      return false;
    }

    // The class is compared exactly, not with instanceof, so other IPoint types with equal
    // coordinates are never equal to a PointD.
    if ( obj.getClass() != PointD.class ) {
      return false;
     }

    return this.isSamePosition((PointD) obj);
  }

  /// <summary>
  /// Gets a hash code for this point.
  /// </summary>
  /// <returns>The hash code.</returns>
  /// <see cref="M:Object.GetHashCode" />
  @Override
  public int hashCode() {
    // The x hash is multiplied by 397 before the XOR, so swapped coordinates such as (1,2) and
    // (2,1) usually hash differently.
    return NumberExtensions.hashCode(this.x) * 397 ^ NumberExtensions.hashCode(this.y);
  }

  /// <summary>
  /// Returns a point that is constrained to a rect.
  /// </summary>
  /// <param name="constraints">The rect.</param>
  /// <returns>Returns a constrained point.</returns>
  /// <remarks>If the rectangle is empty, this instance is returned.
  /// Otherwise, an instance is created with the closest coordinates that lie within the rectangle.
  /// </remarks>
  @Nonnull
  public final PointD getConstrained(@Nonnull RectD constraints) {
    GraphObject[] _gobs = getGraphObjects();

    // An empty rectangle imposes no constraint, so this same instance is returned.
    if ( constraints.isEmpty()) {
      return this;
    } else {
      double x1 = this.x;
      double y1 = this.y;
      // Each axis is clamped on its own to [min, max]. For example, (−5, 20) in the rectangle x
      // 0..10, y 0..10 becomes (0, 10).
      if (x1 < constraints.x) {
        x1 = (constraints.x);
        if (_gobs == null && x1 > constraints.getMaxX()) {
          
          x1 = constraints.getMaxX();
        }
      } else if (x1 > constraints.getMaxX()) {
        x1 = constraints.getMaxX();
      }
      if (y1 < constraints.y) {
        y1 = (constraints.y);
        if (_gobs == null && y1 > constraints.getMaxY()) {
          
          y1 = constraints.getMaxY();
        }
      } else if (y1 > constraints.getMaxY()) {
        y1 = (constraints.getMaxY());
      }
      return new PointD(x1, y1);
    }
  }

  public final boolean equalsEps(@Nonnull PointD other, double epsilon) {
    // Each axis is checked separately, which is a square test and not a circle: (e, e) counts as
    // equal at epsilon e.
    return (Math.abs(other.x - this.x) <= epsilon) && (Math.abs(other.y - this.y) <= epsilon);
  }

  @Deprecated
  @Nonnull
  @Internal
  public final PointD getRounded() {
    // Math.round rounds halves upward, so −2.5 becomes −2 and 2.5 becomes 3.
    return new PointD(Math.round(this.x), Math.round(this.y));
  }

  /// <summary>
  /// Linearly interpolates between two <see cref="T:yWorks.Geometry.PointD" />s with the given parameter.
  /// </summary>
  /// <param name="a">The first point.</param>
  /// <param name="b">The second point.</param>
  /// <param name="t">The interpolation parameter.</param>
  /// <returns>The interpolated point.</returns>
  @Nonnull
  public static final PointD interpolate(@Nonnull PointD a, @Nonnull PointD b, double t) {
    // For t = 0 the result is a and for t = 1 it is b; t outside [0,1] extrapolates. For a=(0,0),
    // b=(10,20) and t=0.25 the result is (2.5, 5).
    return add(times((1 - t), a), times(t, b));
  }

  @Override
  public final double getX() {
    return this.x;
  }

  @Override
  public final double getY() {
    return this.y;
  }

  @Override
  public PointD toPointD() {
    return this;
  }

  /**
   * Returning this is enough because every field is final.
   */
  @Override
  public PointD clone() {
    return this;
  }

  public static final PointD fromPoint2D(Point2D point) {
    return new PointD(point.getX(), point.getY());
  }

  public static PointD fromYPoint(YPoint point) {
    return new PointD(point.getX(), point.getY());
  }

  public static void setGraphObjects(GraphObject[] _gobs) {
    PointD.graphObjects = _gobs;
  }
  public static GraphObject[] getGraphObjects() {
    return PointD.graphObjects;
  }
  private static GraphObject[] graphObjects;
  static {
    
    // The array is created once when the class loads; setGraphObjects can replace it later and
    // affects every caller.
    if (getGraphObjects() == null) {
      
      PointD.setGraphObjects(new GraphObject[4]);
    }
  }

  /**
   * Same as {@link #subtract(PointD, PointD)}.
   */
  public static final PointD Ċ(@Nonnull PointD left, @Nonnull PointD right) {
    return subtract(left, right);
  }

  /**
   * Same as {@link #add(PointD, PointD)}.
   */
  public static final PointD đ(@Nonnull PointD left, @Nonnull PointD right) {
    return add(left, right);
  }

  /**
   * Same as {@link #times(double, PointD)}.
   */
  public static final PointD Ă(double factor, @Nonnull PointD vector) {
    return times(factor, vector);
  }

  /**
   * Same as {@link #times(PointD, double)}.
   */
  public static final PointD ē(@Nonnull PointD vector, double d) {
    return times(vector, d);
  }

  /**
   * Same as {@link #equals(PointD, PointD)}.
   */
  public static final boolean ċ(@Nonnull PointD a, @Nonnull PointD b) {
    return equals(a, b);
  }

  /**
   * Same as {@link #negate(PointD)}.
   */
  public static final PointD Ļ(@Nonnull PointD point) {
    return negate(point);
  }

  /**
   * Same as {@link #interpolate(PointD, PointD, double)}.
   */
  public static final PointD ă(@Nonnull PointD a, @Nonnull PointD b, double t) {
    return interpolate(a, b, t);
  }

  /**
   * Same as {@link #notEquals(PointD, PointD)}.
   */
  public static final boolean Ē(@Nonnull PointD a, @Nonnull PointD b) {
    return notEquals(a, b);
  }

  /**
   * Same as {@link #equalsEps(PointD, double)}.
   */
  public final boolean Ē(@Nonnull PointD other, double epsilon) {
    return equalsEps(other, epsilon);
  }

  /**
   * Same as {@link #distanceTo(PointD)}.
   */
  public final double ĺ(@Nonnull PointD point) {
    return distanceTo(point);
  }

  /**
   * Same as {@link #getProjectionOnLine(PointD, PointD)}.
   */
  @Nonnull
  public final PointD č(@Nonnull PointD lineStart, @Nonnull PointD lineDirection) {
    return getProjectionOnLine(lineStart, lineDirection);
  }

  /**
   * Same as {@link #distanceToLine(PointD, PointD)}.
   */
  public final double ĉ(@Nonnull PointD lineStart, @Nonnull PointD lineEnd) {
    return distanceToLine(lineStart, lineEnd);
  }

  /**
   * Same as {@link #hitsLineSegment(PointD, PointD, double)}.
   */
  public final boolean Ă(@Nonnull PointD p1, @Nonnull PointD p2, double epsilon) {
    return hitsLineSegment(p1, p2, epsilon);
  }

  /**
   * Returns a {@link java.awt.geom.Point2D} with the coordinates of this point.
   */
  @Nonnull
  public final java.awt.geom.Point2D ڋ() {
    return new java.awt.geom.Point2D.Double(this.x, this.y);
  }

  /**
   * Same as {@link #div(PointD, double)}.
   */
  public static final PointD Đ(@Nonnull PointD point, double d) {
    return div(point, d);
  }

  /**
   * Returns a mutable point with the coordinates of this point.
   */
  @Nonnull
  public final C_2 ऍ() {
    return new C_2(x, y);
  }
}
