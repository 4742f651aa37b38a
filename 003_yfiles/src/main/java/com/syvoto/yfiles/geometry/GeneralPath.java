/*
 * Holds a two-dimensional path backed by a Java 2D double-precision path with the non-zero winding
 * rule, and offers building, measuring, hit testing and conversion on it. Every measurement and
 * hit test flattens the curves into straight lines through segmentsOf, which turns them into {x1,
 * y1, x2, y2} arrays with closing lines included. Length, tangents, outline distance and line
 * crossings are then computed on those lines. Copies, transforms and conversions append a path
 * iterator to a fresh or reused Path2D. PathCursor walks the segments one at a time and keeps its
 * own iterator position.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A path made of figures of straight lines, quadratic and cubic curves. The area of the path is
 * determined with the non-zero winding rule.
 */
public class GeneralPath implements ICloneable {
  /**
   * Flatness used when a caller gives none, or gives zero or less, as in flatten and
   * findLineIntersection.
   */
  private static final double DEFAULT_FLATNESS = 0.5;

  /**
   * The only state of the path; the copy constructor, the transform methods, clone and equals read
   * it directly from other instances.
   */
  Path2D.Double path;

  /**
   * Creates an empty path.
   */
  public GeneralPath() {
    this(16);
  }

  /**
   * Creates an empty path with room for the given number of segments.
   */
  public GeneralPath(int initialCapacity) {
    // The capacity is clamped to at least 1, so zero or a negative count still gives a usable
    // empty path.
    path = new Path2D.Double(Path2D.WIND_NON_ZERO, Math.max(1, initialCapacity));
  }

  /**
   * Creates a copy of the given path.
   */
  public GeneralPath(@Nonnull GeneralPath other) {
    // Path2D's copy constructor copies the segments, so later changes to either path do not affect
    // the other.
    path = new Path2D.Double(other.path);
  }

  // ---- building -----------------------------------------------------------------------------

  public final void moveTo(double x, double y) {
    path.moveTo(x, y);
  }

  public final void moveTo(@Nonnull IPoint p) {
    path.moveTo(p.getX(), p.getY());
  }

  /**
   * Adds a straight line to the point; an empty path starts at the point instead.
   */
  public final void lineTo(double x, double y) {
    // A plain Path2D rejects a lineTo before any moveTo; this guard turns the first line of an
    // empty path into its starting move.
    if (path.getCurrentPoint() == null) {
      path.moveTo(x, y);
    } else {
      path.lineTo(x, y);
    }
  }

  public final void lineTo(@Nonnull IPoint p) {
    lineTo(p.getX(), p.getY());
  }

  public final void quadTo(double cx, double cy, double x, double y) {
    // Unlike lineTo, there is no guard here, so the underlying Path2D rejects a curve on a path
    // with no current point.
    path.quadTo(cx, cy, x, y);
  }

  public final void cubicTo(double c1x, double c1y, double c2x, double c2y, double x, double y) {
    path.curveTo(c1x, c1y, c2x, c2y, x, y);
  }

  /**
   * Closes the current figure with a straight line to its start.
   */
  public final void close() {
    path.closePath();
  }

  /**
   * Removes all segments.
   */
  public final void clear() {
    // Path2D.reset drops all segments but keeps the non-zero winding rule.
    path.reset();
  }

  /**
   * Same as {@link #clear()}.
   */
  public final void reset() {
    path.reset();
  }

  /**
   * Appends the segments of the other path. With <code>connect</code>, a leading move of the other
   * path becomes a line from the current point.
   */
  public final void append(@Nonnull GeneralPath other, boolean connect) {
    path.append(other.path, connect);
  }

  /**
   * Appends the outline of the rectangle as a closed figure, starting at its upper left corner.
   * With <code>connect</code>, the figure is connected to the current point by a line.
   */
  public final void appendRectangle(@Nonnull IRectangle rect, boolean connect) {
    double x = rect.getX();
    double y = rect.getY();
    double w = rect.getWidth();
    double h = rect.getHeight();
    // Connecting needs a current point; on an empty path a line is impossible, so the figure
    // starts with a move either way.
    if (connect && path.getCurrentPoint() != null) {
      path.lineTo(x, y);
    } else {
      path.moveTo(x, y);
    }
    path.lineTo(x + w, y);
    path.lineTo(x + w, y + h);
    path.lineTo(x, y + h);
    path.closePath();
  }

  /**
   * Appends the outline of the oriented rectangle as a closed figure, starting at its anchor. With
   * <code>connect</code>, the figure is connected to the current point by a line.
   */
  public final void appendOrientedRectangle(@Nonnull IOrientedRectangle rect, boolean connect) {
    // Example: anchor (0, 0), up (0, -1), width 10, height 5 gives the corners (0, 0), (0, -5),
    // (10, -5) and (10, 0).
    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    double w = rect.getWidth();
    double h = rect.getHeight();
    if (connect && path.getCurrentPoint() != null) {
      path.lineTo(ax, ay);
    } else {
      path.moveTo(ax, ay);
    }
    // corners: anchor, anchor + h * up, that + w * right, anchor + w * right (right = (-uy, ux))
    path.lineTo(ax + h * ux, ay + h * uy);
    path.lineTo(ax + h * ux - w * uy, ay + h * uy + w * ux);
    path.lineTo(ax - w * uy, ay + w * ux);
    path.closePath();
  }

  // ---- queries ------------------------------------------------------------------------------

  /**
   * Tells whether the path has no segments.
   */
  public final boolean isEmpty() {
    // A path holding only a move already has a current point, so it does not count as empty.
    return path.getCurrentPoint() == null;
  }

  /**
   * Returns the number of segments that draw (all except the moves).
   */
  public final int getSegmentCount() {
    int count = 0;
    double[] c = new double[6];
    for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
      // Close segments draw the line back to the figure start and are counted; a move followed by
      // two lines and a close gives 3.
      if (it.currentSegment(c) != PathIterator.SEG_MOVETO) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns the smallest rectangle that contains all points and control points of the path, or
   * {@link RectD#EMPTY} for an empty path.
   */
  @Nonnull
  public final RectD getBounds() {
    // Checked first so an empty path yields the shared empty rectangle instead of the bounds
    // Path2D reports for no segments.
    if (isEmpty()) {
      return RectD.EMPTY;
    }
    Rectangle2D r = path.getBounds2D();
    return new RectD(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /**
   * Returns a path that approximates the curves of this path by straight lines; no point of a
   * line is farther than <code>flatness</code> from the curve.
   */
  @Nonnull
  public final GeneralPath flatten(double flatness) {
    GeneralPath result = new GeneralPath();
    // The flattening iterator emits only moves, lines and closes, so the result holds no curves.
    result.path.append(path.getPathIterator(null, flatness > 0 ? flatness : DEFAULT_FLATNESS), false);
    return result;
  }

  /**
   * Returns the total length of the lines of the flattened path.
   */
  public final double getLength() {
    double length = 0;
    // Closing lines are part of the flattened segments, so a closed 10 by 5 rectangle measures 30.
    for (double[] s : lineSegments(DEFAULT_FLATNESS)) {
      length += Math.hypot(s[2] - s[0], s[3] - s[1]);
    }
    return length;
  }

  /**
   * Returns the point at the given ratio (0 to 1) of the length of the path, with the direction of
   * the path there, or <code>null</code> for a path without length.
   */
  public final Tangent getTangent(double ratio) {
    // Uses the whole flattened outline, so the ratio runs across figures and closing lines in path
    // order.
    return tangentOf(lineSegments(DEFAULT_FLATNESS), ratio);
  }

  /**
   * Returns the point at the given ratio (0 to 1) of the length of the drawing segment with the
   * given index, with the direction of the path there, or <code>null</code> if there is no such
   * segment.
   */
  public final Tangent getTangent(int segment, double ratio) {
    // Index of the current drawing segment; moves do not advance it, while lines, curves and
    // closes do.
    int index = -1;
    double[] c = new double[6];
    double lastX = 0;
    double lastY = 0;
    double startX = 0;
    double startY = 0;
    for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      // A move only sets the current and figure-start points that the next drawing segment starts
      // from.
      if (type == PathIterator.SEG_MOVETO) {
        lastX = startX = c[0];
        lastY = startY = c[1];
        continue;
      }
      index++;
      // Each drawing segment is rebuilt alone, from the previous end point, so that it can be
      // flattened and measured by itself.
      Path2D.Double single = new Path2D.Double();
      single.moveTo(lastX, lastY);
      switch (type) {
        case PathIterator.SEG_LINETO:
          single.lineTo(c[0], c[1]);
          lastX = c[0];
          lastY = c[1];
          break;
        case PathIterator.SEG_QUADTO:
          single.quadTo(c[0], c[1], c[2], c[3]);
          lastX = c[2];
          lastY = c[3];
          break;
        case PathIterator.SEG_CUBICTO:
          single.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
          lastX = c[4];
          lastY = c[5];
          break;
        default:
          // A close draws back to the start of its figure; if the figure already ends there, the
          // segment has no length and tangentOf returns null.
          single.lineTo(startX, startY);
          lastX = startX;
          lastY = startY;
          break;
      }
      if (index == segment) {
        return tangentOf(segmentsOf(single, DEFAULT_FLATNESS), ratio);
      }
    }
    return null;
  }

  /**
   * Walks the lines by length. Example: lengths 3 and 4 with ratio 0.5 give 3.5; the first line
   * leaves 0.5, so the point lies at t = 0.125 on the second line.
   */
  private static Tangent tangentOf(List<double[]> segments, double ratio) {
    double total = 0;
    for (double[] s : segments) {
      total += Math.hypot(s[2] - s[0], s[3] - s[1]);
    }
    if (total <= 0) {
      return null;
    }
    // The ratio is clamped to 0 through 1, so values outside still give the start or the end.
    double remaining = Math.max(0, Math.min(1, ratio)) * total;
    double[] last = null;
    for (double[] s : segments) {
      double l = Math.hypot(s[2] - s[0], s[3] - s[1]);
      // Lines of zero length have no direction and are skipped, so a tangent never divides by
      // zero.
      if (l <= 0) {
        continue;
      }
      last = s;
      if (remaining <= l) {
        double t = remaining / l;
        return new Tangent(new PointD(s[0] + t * (s[2] - s[0]), s[1] + t * (s[3] - s[1])),
            new PointD((s[2] - s[0]) / l, (s[3] - s[1]) / l));
      }
      remaining -= l;
    }
    // Reached only when rounding leaves a little length after the last line; since total is
    // positive, last is set and the end point of the last real line is returned.
    double l = Math.hypot(last[2] - last[0], last[3] - last[1]);
    return new Tangent(new PointD(last[2], last[3]), new PointD((last[2] - last[0]) / l, (last[3] - last[1]) / l));
  }

  /**
   * Returns a cursor over the segments of the path.
   */
  @Nonnull
  public final PathCursor createCursor() {
    // The cursor wraps a fresh, untransformed iterator over this path and starts before its first
    // segment.
    return new PathCursor(path.getPathIterator(null));
  }

  // ---- hit tests ----------------------------------------------------------------------------

  /**
   * Tells whether the point lies in the area of the path.
   */
  public final boolean areaContains(@Nonnull PointD point) {
    return path.contains(point.x, point.y);
  }

  /**
   * Tells whether the point lies in the area of the path or no farther than <code>epsilon</code>
   * from its outline.
   */
  public final boolean areaContains(@Nonnull PointD point, double epsilon) {
    // The fill test runs first and the slower outline distance test runs only when it fails.
    return path.contains(point.x, point.y) || pathContains(point, epsilon);
  }

  /**
   * Tells whether the point (x, y) lies in the area of the path or no farther than
   * <code>epsilon</code> from its outline.
   */
  public final boolean areaContains(double x, double y, double epsilon) {
    return areaContains(new PointD(x, y), epsilon);
  }

  /**
   * Tells whether the point lies no farther than <code>epsilon</code> from the outline of the path.
   */
  public final boolean pathContains(@Nonnull PointD point, double epsilon) {
    // Flattening with half of epsilon, at least 0.01, keeps the error of the chords small next to
    // the tolerance. Example: epsilon 1 flattens with 0.5.
    for (double[] s : lineSegments(Math.max(epsilon * 0.5, 0.01))) {
      if (Line2D.ptSegDist(s[0], s[1], s[2], s[3], point.x, point.y) <= epsilon) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tells whether the point (x, y) lies no farther than <code>epsilon</code> from the outline of the
   * path.
   */
  public final boolean pathContains(double x, double y, double epsilon) {
    return pathContains(new PointD(x, y), epsilon);
  }

  /**
   * Tells whether the area of the path has a common point with the rectangle enlarged by
   * <code>epsilon</code> on each side.
   */
  public final boolean areaIntersects(@Nonnull IRectangle rect, double epsilon) {
    // A rectangle with a negative size counts as empty and meets nothing.
    if (rect.getWidth() < 0 || rect.getHeight() < 0) {
      return false;
    }
    // The fill test finds nothing for figures without area, such as a single open line, so the
    // outline test against the same enlarged rectangle follows.
    return path.intersects(rect.getX() - epsilon, rect.getY() - epsilon,
        rect.getWidth() + 2 * epsilon, rect.getHeight() + 2 * epsilon) || intersects(rect, epsilon);
  }

  /**
   * Tells whether the areas of the two paths have a common point; with a positive
   * <code>epsilon</code>, paths whose outlines are closer than that count as intersecting too.
   */
  public final boolean areaIntersects(@Nonnull GeneralPath other, double epsilon) {
    // Area builds the filled regions of both paths; an empty intersection means the fills do not
    // overlap, though the outlines may still be close.
    Area a = new Area(path);
    a.intersect(new Area(other.path));
    if (!a.isEmpty()) {
      return true;
    }
    if (epsilon > 0) {
      // This path is flattened finely, relative to epsilon, while the other uses the default
      // flatness; every pair of lines is then compared.
      List<double[]> mine = lineSegments(Math.max(epsilon * 0.5, 0.01));
      for (double[] s : other.lineSegments(DEFAULT_FLATNESS)) {
        for (double[] m : mine) {
          // Two lines that do not cross are closest at one of their four end points, so these
          // tests give their exact distance against epsilon.
          if (Line2D.linesIntersect(m[0], m[1], m[2], m[3], s[0], s[1], s[2], s[3])
              || Line2D.ptSegDist(m[0], m[1], m[2], m[3], s[0], s[1]) <= epsilon
              || Line2D.ptSegDist(m[0], m[1], m[2], m[3], s[2], s[3]) <= epsilon
              || Line2D.ptSegDist(s[0], s[1], s[2], s[3], m[0], m[1]) <= epsilon
              || Line2D.ptSegDist(s[0], s[1], s[2], s[3], m[2], m[3]) <= epsilon) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Tells whether the outline of the path meets the rectangle enlarged by <code>epsilon</code> on
   * each side.
   */
  public final boolean intersects(@Nonnull IRectangle rect, double epsilon) {
    // The rectangle grows by epsilon on every side, so a width of 10 with epsilon 2 becomes 14
    // wide.
    Rectangle2D r = new Rectangle2D.Double(rect.getX() - epsilon, rect.getY() - epsilon,
        rect.getWidth() + 2 * epsilon, rect.getHeight() + 2 * epsilon);
    for (double[] s : lineSegments(DEFAULT_FLATNESS)) {
      // Only the outline is tested, so a rectangle lying wholly inside a closed figure does not
      // count here.
      if (r.intersectsLine(s[0], s[1], s[2], s[3])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Finds the first point where the line from <code>p1</code> to <code>p2</code> crosses the
   * outline of the path.
   * @param epsilon the flatness with which curves are approximated (a default for 0 or less)
   * @return the parameter <code>t</code> of the crossing point <code>p1 + t * (p2 - p1)</code>
   * (between 0 and 1), or positive infinity if the line does not cross the outline
   */
  public final double findLineIntersection(@Nonnull PointD p1, @Nonnull PointD p2, double epsilon) {
    double dx = p2.x - p1.x;
    double dy = p2.y - p1.y;
    double best = Double.POSITIVE_INFINITY;
    // Each flattened line is solved as p1 + t * (p2 - p1) = s1 + u * (s2 - s1); the smallest t
    // with both parameters in 0 to 1 wins.
    for (double[] s : lineSegments(epsilon > 0 ? epsilon : DEFAULT_FLATNESS)) {
      double sx = s[2] - s[0];
      double sy = s[3] - s[1];
      // A zero cross product means parallel lines; these, including overlapping collinear ones,
      // are skipped.
      double denom = dx * sy - dy * sx;
      if (denom == 0) {
        continue;
      }
      double qx = s[0] - p1.x;
      double qy = s[1] - p1.y;
      // Example: p1 (0, 0), p2 (10, 0) and the line from (4, -1) to (4, 1) give denom 20, t 0.4
      // and u 0.5, so the crossing is at (4, 0).
      double t = (qx * sy - qy * sx) / denom;
      double u = (qx * dy - qy * dx) / denom;
      if (t >= 0 && t <= 1 && u >= 0 && u <= 1 && t < best) {
        best = t;
      }
    }
    return best;
  }

  /**
   * Returns a copy of this path transformed with the matrix (an untransformed copy for
   * <code>null</code>).
   */
  @Nonnull
  public final GeneralPath createGeneralPath(Matrix2D transform) {
    GeneralPath result = new GeneralPath();
    // With no matrix, the iterator runs untransformed.
    AffineTransform at = transform != null ? transform.toTransform() : null;
    result.path.append(path.getPathIterator(at), false);
    return result;
  }

  // ---- conversion ---------------------------------------------------------------------------

  /**
   * Returns the path as a Java 2D path, transformed with the matrix (untransformed for
   * <code>null</code>).
   */
  @Nonnull
  public final Path2D createPath(Matrix2D transform) {
    return updatePath(null, transform);
  }

  /**
   * Replaces the content of the Java 2D path (a new one for <code>null</code>) with this path,
   * transformed with the matrix (untransformed for <code>null</code>), and returns it.
   */
  @Nonnull
  public final Path2D updatePath(Path2D target, Matrix2D transform) {
    // A given target keeps its own winding rule; a new one uses non-zero like this path.
    Path2D result = target != null ? target : new Path2D.Double(Path2D.WIND_NON_ZERO);
    // The target is reset first so that none of its old segments remain ahead of the copied ones.
    result.reset();
    AffineTransform at = transform != null ? transform.toTransform() : null;
    result.append(path.getPathIterator(at), false);
    return result;
  }

  // the lines of the flattened path as {x1, y1, x2, y2}, closing lines included
  private List<double[]> lineSegments(double flatness) {
    return segmentsOf(path, flatness);
  }

  private static List<double[]> segmentsOf(Path2D p, double flatness) {
    List<double[]> result = new ArrayList<double[]>();
    double[] c = new double[6];
    double lastX = 0;
    double lastY = 0;
    double startX = 0;
    double startY = 0;
    // The flattening iterator only yields moves, lines and closes, which is why the default case
    // handles a close.
    for (PathIterator it = p.getPathIterator(null, flatness); !it.isDone(); it.next()) {
      switch (it.currentSegment(c)) {
        case PathIterator.SEG_MOVETO:
          lastX = startX = c[0];
          lastY = startY = c[1];
          break;
        case PathIterator.SEG_LINETO:
          result.add(new double[]{lastX, lastY, c[0], c[1]});
          lastX = c[0];
          lastY = c[1];
          break;
        default:
          // A close adds the line back to the figure start, even when it has no length, and later
          // lines start from there.
          result.add(new double[]{lastX, lastY, startX, startY});
          lastX = startX;
          lastY = startY;
          break;
      }
    }
    return result;
  }

  @Override
  @Nonnull
  public GeneralPath clone() {
    // Returns an independent copy through the copy constructor.
    return new GeneralPath(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GeneralPath)) {
      return false;
    }
    PathIterator a = path.getPathIterator(null);
    PathIterator b = ((GeneralPath) obj).path.getPathIterator(null);
    double[] ca = new double[6];
    double[] cb = new double[6];
    // Walks both paths in step, comparing segment types and only the coordinates each type uses,
    // so stale values in the arrays never matter.
    while (!a.isDone() && !b.isDone()) {
      int ta = a.currentSegment(ca);
      if (ta != b.currentSegment(cb)) {
        return false;
      }
      for (int i = 0; i < coordinateCount(ta); i++) {
        // Double.compare makes 0.0 and -0.0 differ and NaN equal to NaN, matching Double.hashCode
        // in hashCode.
        if (Double.compare(ca[i], cb[i]) != 0) {
          return false;
        }
      }
      a.next();
      b.next();
    }
    // Paths of different lengths are unequal even when one is a prefix of the other.
    return a.isDone() && b.isDone();
  }

  @Override
  public int hashCode() {
    int hash = 17;
    double[] c = new double[6];
    for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      // Mixes the same types and coordinates that equals compares, so equal paths get equal
      // hashes.
      hash = hash * 31 + type;
      for (int i = 0; i < coordinateCount(type); i++) {
        hash = hash * 31 + Double.hashCode(c[i]);
      }
    }
    return hash;
  }

  /**
   * Number of coordinates a segment type fills; closes and the cursor's -1 state have none.
   */
  private static int coordinateCount(int segmentType) {
    switch (segmentType) {
      case PathIterator.SEG_MOVETO:
      case PathIterator.SEG_LINETO:
        return 2;
      case PathIterator.SEG_QUADTO:
        return 4;
      case PathIterator.SEG_CUBICTO:
        return 6;
      default:
        return 0;
    }
  }

  /**
   * A cursor over the segments of a path. Call {@link #moveNext()} before reading the first
   * segment.
   */
  public static final class PathCursor {
    private final PathIterator iterator;
    /**
     * False until the first moveNext, which reads the first segment without advancing the
     * iterator.
     */
    private boolean started;
    private final double[] current = new double[6];
    /**
     * -1 marks that the cursor is before the first segment or past the last.
     */
    private int currentType = -1;

    PathCursor(PathIterator iterator) {
      this.iterator = iterator;
    }

    /**
     * Moves to the next segment.
     * @return <code>false</code> if there is none
     */
    public final boolean moveNext() {
      if (started) {
        // Guarding isDone lets moveNext keep returning false after the end instead of advancing a
        // finished iterator.
        if (!iterator.isDone()) {
          iterator.next();
        }
      } else {
        started = true;
      }
      if (iterator.isDone()) {
        currentType = -1;
        return false;
      }
      currentType = iterator.currentSegment(current);
      return true;
    }

    /**
     * Copies the coordinates of the current segment into the array (2 values for a move or line,
     * 4 for a quadratic and 6 for a cubic curve) and returns its type.
     */
    @Nonnull
    public final PathType getCurrent(@Nonnull double[] coords) {
      // Nothing is copied when the cursor is off a segment, and the switch then throws.
      System.arraycopy(current, 0, coords, 0, coordinateCount(currentType));
      switch (currentType) {
        case PathIterator.SEG_MOVETO:
          return PathType.MOVE_TO;
        case PathIterator.SEG_LINETO:
          return PathType.LINE_TO;
        case PathIterator.SEG_QUADTO:
          return PathType.QUAD_TO;
        case PathIterator.SEG_CUBICTO:
          return PathType.CUBIC_TO;
        case PathIterator.SEG_CLOSE:
          return PathType.CLOSE;
        default:
          throw new IllegalStateException("The cursor is not on a segment.");
      }
    }

    /**
     * Returns the end point of the current move, line or curve segment.
     */
    @Nonnull
    public final PointD getCurrentEndPoint() {
      int n = coordinateCount(currentType);
      if (n == 0) {
        throw new IllegalStateException("The segment has no end point.");
      }
      // The last coordinate pair of a move, line or curve is its end point, so for a cubic curve
      // it is current[4] and current[5].
      return new PointD(current[n - 2], current[n - 1]);
    }
  }
}
