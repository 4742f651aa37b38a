package com.syvoto.yfiles.geometry;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A path as the view code names it; it is a {@link GeneralPath}. Segment indexes of
 * {@link #ଡ()}, of the cursor and of {@link #ā(GeneralPath, int, int, boolean)} count every
 * segment, moves included; those of {@link #Đ(int, double)} and {@link #ā(PointD, int)} count the
 * drawing segments only, like {@link GeneralPath#getTangent(int, double)}.
 */
public class S extends GeneralPath {
  /**
   * Creates an empty path.
   */
  public S() {
    super();
  }

  /**
   * Creates an empty path with room for the given number of segments.
   */
  public S(int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Creates a copy of the given path.
   */
  public S(@Nonnull GeneralPath other) {
    super(other);
  }

  // ---- building -----------------------------------------------------------------------------

  /**
   * Starts a new figure at the point, see {@link GeneralPath#moveTo(double, double)}.
   */
  public final void ė(double x, double y) {
    moveTo(x, y);
  }

  /**
   * Adds a line to the point, see {@link GeneralPath#lineTo(double, double)}.
   */
  public final void Ė(double x, double y) {
    lineTo(x, y);
  }

  /**
   * Starts a new figure at the point.
   */
  public final void ŉ(@Nonnull PointD p) {
    moveTo(p.x, p.y);
  }

  /**
   * Adds a line to the point.
   */
  public final void Ŋ(@Nonnull PointD p) {
    lineTo(p.x, p.y);
  }

  /**
   * Starts a new figure at the point.
   */
  public final void Ď(@Nonnull V p) {
    moveTo(p.ڊ(), p.ڈ());
  }

  /**
   * Adds a line to the point.
   */
  public final void ď(@Nonnull V p) {
    lineTo(p.ڊ(), p.ڈ());
  }

  /**
   * Adds a quadratic curve, see {@link GeneralPath#quadTo(double, double, double, double)}.
   */
  public final void ċ(double cx, double cy, double x, double y) {
    quadTo(cx, cy, x, y);
  }

  /**
   * Adds a cubic curve with the two control points to the end point.
   */
  public final void ą(@Nonnull PointD c1, @Nonnull PointD c2, @Nonnull PointD end) {
    cubicTo(c1.x, c1.y, c2.x, c2.y, end.x, end.y);
  }

  /**
   * Closes the current figure, see {@link GeneralPath#close()}.
   */
  public final void ପ() {
    close();
  }

  /**
   * Removes all segments, see {@link GeneralPath#clear()}.
   */
  public final void ଝ() {
    clear();
  }

  /**
   * Appends the outline of the rectangle, see {@link GeneralPath#appendRectangle(IRectangle, boolean)}.
   */
  public final void ā(@Nonnull N rect, boolean connect) {
    appendRectangle(new RectD(rect.ڊ(), rect.ڈ(), rect.ڛ(), rect.ڜ()), connect);
  }

  /**
   * Appends the ellipse that fits into the rectangle as a closed figure; with
   * <code>connect</code>, it is connected to the current point by a line.
   */
  public final void Ă(@Nonnull RectD bounds, boolean connect) {
    path.append(new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height), connect);
  }

  /**
   * Appends the other path, see {@link GeneralPath#append(GeneralPath, boolean)}.
   */
  public final void Ă(@Nonnull GeneralPath other, boolean connect) {
    append(other, connect);
  }

  /**
   * Appends the segments of the other path from index <code>from</code> (included) to
   * <code>to</code> (excluded); with <code>connect</code>, a leading move becomes a line.
   */
  public final void ā(@Nonnull GeneralPath other, int from, int to, boolean connect) {
    List<double[]> segments = segmentsOf(other);
    int start = Math.max(0, from);
    // Indexes outside the path are clamped. A range with from at or after to appends an empty
    // part.
    int end = Math.min(to, segments.size());
    Path2D.Double part = new Path2D.Double();
    // Java 2D rejects a line, curve or close before the first move. So a range that begins inside
    // a figure gets a move to where the previous segment ended.
    if (start > 0 && start < end && segments.get(start)[0] != PathIterator.SEG_MOVETO) {
      // the range starts inside a figure: it begins at the end of the segment before it
      double[] p = endPoint(segments, start - 1);
      part.moveTo(p[0], p[1]);
    }
    for (int i = start; i < end; i++) {
      addSegment(part, segments.get(i));
    }
    // With connect, Java 2D turns the part's first move into a line from the current point.
    path.append(part, connect);
  }

  // ---- conversions --------------------------------------------------------------------------

  /**
   * Returns a transformed copy, see {@link GeneralPath#createGeneralPath(Matrix2D)}.
   */
  @Nonnull
  public final S Ć(Matrix2D transform) {
    return new S(createGeneralPath(transform));
  }

  /**
   * Returns the path as a Java 2D path, see {@link GeneralPath#createPath(Matrix2D)}.
   */
  @Nonnull
  public final Path2D Ą(Matrix2D transform) {
    return createPath(transform);
  }

  /**
   * Writes the path into the Java 2D path, see {@link GeneralPath#updatePath(Path2D, Matrix2D)}.
   */
  @Nonnull
  public final Path2D ā(Path2D target, Matrix2D transform) {
    return updatePath(target, transform);
  }

  /**
   * Transforms this path in place with the matrix.
   */
  public final void ą(@Nonnull Matrix2D transform) {
    path.transform(transform.toTransform());
  }

  /**
   * Returns a copy whose curves are approximated by lines, see {@link GeneralPath#flatten(double)}.
   */
  @Nonnull
  public final S ő(double flatness) {
    return new S(flatten(flatness));
  }

  // ---- queries ------------------------------------------------------------------------------

  /**
   * Returns the number of segments, moves included.
   */
  public final int ଡ() {
    return segmentsOf(this).size();
  }

  /**
   * Tells whether the path has a drawing segment.
   */
  public final boolean ଢ() {
    return getSegmentCount() > 0;
  }

  /**
   * Tells whether the path has no segments, see {@link GeneralPath#isEmpty()}.
   */
  public final boolean ଣ() {
    return isEmpty();
  }

  /**
   * Returns the bounds of all points and control points, see {@link GeneralPath#getBounds()}.
   */
  @Nonnull
  public final RectD ଞ() {
    return getBounds();
  }

  /**
   * Returns the bounds of the path with its curves approximated by lines with the flatness (a
   * default for 0 or less).
   */
  @Nonnull
  public final RectD Ő(double flatness) {
    return flatten(flatness).getBounds();
  }

  /**
   * Tells whether the other path has the same segments, see {@link GeneralPath#equals(Object)}.
   */
  public final boolean Ċ(GeneralPath other) {
    return equals(other);
  }

  /**
   * Tells whether the point lies in the area, see {@link GeneralPath#areaContains(PointD)}.
   */
  public final boolean ŋ(@Nonnull PointD point) {
    return areaContains(point);
  }

  /**
   * Tells whether the point lies in the area or near the outline, see
   * {@link GeneralPath#areaContains(PointD, double)}.
   */
  public final boolean Ě(@Nonnull PointD point, double epsilon) {
    return areaContains(point, epsilon);
  }

  /**
   * Tells whether the point lies near the outline, see {@link GeneralPath#pathContains(PointD, double)}.
   */
  public final boolean ę(@Nonnull PointD point, double epsilon) {
    return pathContains(point, epsilon);
  }

  /**
   * Tells whether the outline meets the rectangle, see {@link GeneralPath#intersects(IRectangle, double)}.
   */
  public final boolean Ą(@Nonnull RectD rect, double epsilon) {
    return intersects(rect, epsilon);
  }

  /**
   * Tells whether the outline meets the rectangle, see {@link GeneralPath#intersects(IRectangle, double)}.
   */
  public final boolean ă(@Nonnull RectD rect, double epsilon) {
    return intersects(rect, epsilon);
  }

  /**
   * Tells whether the area has a common point with the rectangle, see
   * {@link GeneralPath#areaIntersects(IRectangle, double)}.
   */
  public final boolean ā(@Nonnull N rect, double epsilon) {
    return areaIntersects(new RectD(rect.ڊ(), rect.ڈ(), rect.ڛ(), rect.ڜ()), epsilon);
  }

  /**
   * Tells whether the areas of the paths have a common point, see
   * {@link GeneralPath#areaIntersects(GeneralPath, double)}.
   */
  public final boolean ă(@Nonnull GeneralPath other, double epsilon) {
    return areaIntersects(other, epsilon);
  }

  /**
   * Finds where the line crosses the outline, see
   * {@link GeneralPath#findLineIntersection(PointD, PointD, double)}.
   */
  public final double Ą(@Nonnull PointD p1, @Nonnull PointD p2, double epsilon) {
    return findLineIntersection(p1, p2, epsilon);
  }

  /**
   * Returns the point and direction at the ratio of the drawing segment, see
   * {@link GeneralPath#getTangent(int, double)}; <code>null</code> if there is no such segment.
   */
  public final a Đ(int segment, double ratio) {
    Tangent t = getTangent(segment, ratio);
    return t != null ? new a(t.getPoint(), t.getVector()) : null;
  }

  /**
   * Returns the ratio (0 to 1, by length) of the point of the drawing segment that is closest to
   * the given point, or <code>null</code> if there is no such segment or it has no length.
   */
  public final Double ā(@Nonnull PointD point, int segment) {
    Tangent start = getTangent(segment, 0);
    if (start == null) {
      return null;
    }
    // the segment is sampled by its length ratio; the closest sample is refined by a ternary search
    int steps = 64;
    double best = 0;
    double bestDist = Double.POSITIVE_INFINITY;
    for (int i = 0; i <= steps; i++) {
      Tangent t = getTangent(segment, (double) i / steps);
      double d = t.getPoint().distanceTo(point);
      if (d < bestDist) {
        bestDist = d;
        best = (double) i / steps;
      }
    }
    double lo = Math.max(0, best - 1.0 / steps);
    double hi = Math.min(1, best + 1.0 / steps);
    // Each round keeps two thirds of the interval. 20 rounds shrink the starting width of 2/64 to
    // about 0.03125 × 0.0003 ≈ 0.00001.
    for (int i = 0; i < 20; i++) {
      double m1 = lo + (hi - lo) / 3;
      double m2 = hi - (hi - lo) / 3;
      // On a tie, the upper third is dropped.
      if (getTangent(segment, m1).getPoint().distanceTo(point) <= getTangent(segment, m2).getPoint().distanceTo(point)) {
        hi = m2;
      } else {
        lo = m1;
      }
    }
    return (lo + hi) * 0.5;
  }

  /**
   * Finds where the cubic curve from (px, py) with the control points (h1x, h1y) and (h2x, h2y) to
   * (qx, qy) crosses the outline of this path, walking from the start of the curve if
   * <code>fromStart</code>, otherwise from its end.
   * @param epsilon the step length along the curve; with <code>refine</code>, the crossing is
   * narrowed down to a parameter interval of that size relative to the curve length
   * @return the curve parameter <code>t</code> (0 to 1) of the crossing, or positive infinity if
   * the curve does not cross the outline
   */
  public final double ā(double px, double py, double h1x, double h1y, double h2x, double h2y, double qx, double qy,
      double epsilon, boolean refine, boolean fromStart) {
    double length = Math.hypot(h1x - px, h1y - py) + Math.hypot(h2x - h1x, h2y - h1y) + Math.hypot(qx - h2x, qy - h2y);
    // The control polygon is at least as long as the curve, so this gives at least one sample per
    // epsilon of curve length, within 4 to 10000 samples. For example, length 100 and epsilon 0.5
    // give 200 steps; an epsilon of 0 or less counts as 1e-6 and hits the 10000 cap.
    int steps = (int) Math.max(4, Math.min(10000, Math.ceil(length / Math.max(epsilon, 1e-6))));
    double[] c = {px, py, h1x, h1y, h2x, h2y, qx, qy};
    double t0 = fromStart ? 0 : 1;
    boolean inside0 = insideAt(c, t0);
    double prev = t0;
    for (int i = 1; i <= steps; i++) {
      double t = fromStart ? (double) i / steps : 1 - (double) i / steps;
      // A crossing is seen only as a change from the inside state at the walk's start. A curve
      // that enters and leaves the area between two samples is not reported.
      if (insideAt(c, t) != inside0) {
        if (!refine) {
          return t;
        }
        double lo = prev;
        double hi = t;
        // A curve of zero length would divide by zero, so it falls back to an absolute 1e-6.
        double tolerance = length > 0 ? Math.max(epsilon, 1e-6) / length : 1e-6;
        // For example, length 100 and epsilon 0.5 give a tolerance of 0.005, so bisection stops
        // once the interval is below 0.00005.
        while (Math.abs(hi - lo) > tolerance * 0.01) {
          double mid = (lo + hi) * 0.5;
          // lo always keeps the start's inside state and hi the other one, so the crossing stays
          // between them.
          if (insideAt(c, mid) == inside0) {
            lo = mid;
          } else {
            hi = mid;
          }
        }
        return (lo + hi) * 0.5;
      }
      prev = t;
    }
    return Double.POSITIVE_INFINITY;
  }

  private boolean insideAt(double[] c, double t) {
    double u = 1 - t;
    double x = u * u * u * c[0] + 3 * u * u * t * c[2] + 3 * u * t * t * c[4] + t * t * t * c[6];
    double y = u * u * u * c[1] + 3 * u * u * t * c[3] + 3 * u * t * t * c[5] + t * t * t * c[7];
    // Whether a point on the boundary counts as inside follows the Java 2D insideness rules and
    // the winding rule of the path.
    return path.contains(x, y);
  }

  // ---- cursor based editing -----------------------------------------------------------------

  /**
   * Returns a cursor over the segments of the path. It holds a snapshot of the segments.
   */
  @Nonnull
  public final A_2 ଥ() {
    // Each call builds a new list, so later edits of the path do not show in the cursor.
    return new A_2(segmentsOf(this));
  }

  /**
   * Removes all segments after the current segment of the cursor.
   */
  public final void ā(@Nonnull A_2 cursor) {
    List<double[]> segments = segmentsOf(this);
    // An index of -1 keeps nothing and an index past the end keeps everything. For example, index
    // 2 keeps segments 0, 1 and 2.
    rebuild(segments.subList(0, Math.max(0, Math.min(segments.size(), cursor.index + 1))), null);
  }

  /**
   * Removes all segments up to and including the current segment of the cursor; the rest starts
   * with a move to the end point of the current segment.
   */
  public final void Ă(@Nonnull A_2 cursor) {
    List<double[]> segments = segmentsOf(this);
    int from = Math.max(0, Math.min(segments.size(), cursor.index + 1));
    // If the current segment is a close, the rest starts at the first point of its figure.
    double[] start = cursor.index >= 0 && cursor.index < segments.size() ? endPoint(segments, cursor.index) : null;
    rebuild(segments.subList(from, segments.size()), start);
  }

  private void rebuild(List<double[]> segments, double[] start) {
    // The winding rule is kept so that containment tests give the same answers as before.
    Path2D.Double rebuilt = new Path2D.Double(path.getWindingRule());
    if (start != null) {
      rebuilt.moveTo(start[0], start[1]);
    }
    for (double[] s : segments) {
      // Skipping segments until there is a current point keeps the rebuilt path starting with a
      // move, because Java 2D would throw on anything else.
      if (rebuilt.getCurrentPoint() == null && s[0] != PathIterator.SEG_MOVETO) {
        continue;
      }
      addSegment(rebuilt, s);
    }
    // Cursors taken earlier keep the old snapshot, so their indexes no longer match this path.
    path = rebuilt;
  }

  private static void addSegment(Path2D p, double[] s) {
    switch ((int) s[0]) {
      case PathIterator.SEG_MOVETO:
        p.moveTo(s[1], s[2]);
        break;
      case PathIterator.SEG_LINETO:
        p.lineTo(s[1], s[2]);
        break;
      case PathIterator.SEG_QUADTO:
        p.quadTo(s[1], s[2], s[3], s[4]);
        break;
      case PathIterator.SEG_CUBICTO:
        p.curveTo(s[1], s[2], s[3], s[4], s[5], s[6]);
        break;
      default:
        p.closePath();
        break;
    }
  }

  /**
   * The segments of the path, each as its type followed by its six coordinates.
   */
  private static List<double[]> segmentsOf(GeneralPath p) {
    List<double[]> result = new ArrayList<>();
    for (PathIterator it = p.path.getPathIterator(null); !it.isDone(); it.next()) {
      // The arrays are fresh for each segment, so coordinates a segment does not use stay 0.
      double[] s = new double[7];
      double[] c = new double[6];
      s[0] = it.currentSegment(c);
      System.arraycopy(c, 0, s, 1, 6);
      result.add(s);
    }
    return result;
  }

  /**
   * The end point of the segment with the index; a close ends at the start of its figure.
   */
  private static double[] endPoint(List<double[]> segments, int index) {
    double[] s = segments.get(index);
    switch ((int) s[0]) {
      case PathIterator.SEG_MOVETO:
      case PathIterator.SEG_LINETO:
        return new double[] {s[1], s[2]};
      case PathIterator.SEG_QUADTO:
        return new double[] {s[3], s[4]};
      case PathIterator.SEG_CUBICTO:
        return new double[] {s[5], s[6]};
      default:
        // A close returns to the point of the nearest move before it.
        for (int i = index - 1; i >= 0; i--) {
          if (segments.get(i)[0] == PathIterator.SEG_MOVETO) {
            return new double[] {segments.get(i)[1], segments.get(i)[2]};
          }
        }
        // With no earlier move, the origin is used.
        return new double[] {0, 0};
    }
  }

  private static PathType typeOf(double type) {
    switch ((int) type) {
      case PathIterator.SEG_MOVETO:
        return PathType.MOVE_TO;
      case PathIterator.SEG_LINETO:
        return PathType.LINE_TO;
      case PathIterator.SEG_QUADTO:
        return PathType.QUAD_TO;
      case PathIterator.SEG_CUBICTO:
        return PathType.CUBIC_TO;
      default:
        return PathType.CLOSE;
    }
  }

  // ---- smoothing ----------------------------------------------------------------------------

  /**
   * Returns a copy whose corners between straight lines are rounded, see
   * {@link #ā(double, SmoothingPolicy, boolean)} with {@link SmoothingPolicy#ASYMMETRIC}.
   */
  @Nonnull
  public final S Ŏ(double offset) {
    return ā(offset, SmoothingPolicy.ASYMMETRIC, false);
  }

  /**
   * Returns a copy whose corners between two straight lines are replaced by quadratic curves that
   * start and end at most <code>offset</code> before and after the corner, and at most half-way
   * along each line. With {@link SmoothingPolicy#SYMMETRIC}, both ends of a curve are equally far
   * from the corner. With <code>straightEnds</code>, the first and the last line of a figure stay
   * straight for at least half of their length; otherwise a curve may take up all of them.
   */
  @Nonnull
  public final S ā(double offset, @Nonnull SmoothingPolicy policy, boolean straightEnds) {
    // Each line can become a line and a curve, so two places per segment plus one are reserved.
    S result = new S(ଡ() * 2 + 1);
    // A zero or negative offset gives an unchanged copy.
    if (offset <= 0) {
      result.append(this, false);
      return result;
    }
    List<double[]> segments = segmentsOf(this);
    int i = 0;
    while (i < segments.size()) {
      double[] s = segments.get(i);
      // Curves, closes and lines that do not directly follow a move are copied unchanged. Only a
      // move with the lines right after it is smoothed, so the corner at a close stays sharp.
      if (s[0] != PathIterator.SEG_MOVETO) {
        addSegment(result.path, s);
        i++;
        continue;
      }
      // a figure: the move and the lines that follow it
      List<double[]> points = new ArrayList<>();
      points.add(new double[] {s[1], s[2]});
      int j = i + 1;
      while (j < segments.size() && segments.get(j)[0] == PathIterator.SEG_LINETO) {
        points.add(new double[] {segments.get(j)[1], segments.get(j)[2]});
        j++;
      }
      smoothPolyline(result.path, points, offset, policy, straightEnds);
      i = j;
    }
    return result;
  }

  private static void smoothPolyline(Path2D target, List<double[]> points, double offset, SmoothingPolicy policy,
      boolean straightEnds) {
    int n = points.size();
    target.moveTo(points.get(0)[0], points.get(0)[1]);
    for (int k = 1; k < n; k++) {
      double[] corner = points.get(k);
      // The last point only closes the polyline with a line. A figure of a single point gives only
      // its move.
      if (k == n - 1) {
        target.lineTo(corner[0], corner[1]);
        break;
      }
      double[] before = points.get(k - 1);
      double[] after = points.get(k + 1);
      double lenBefore = Math.hypot(corner[0] - before[0], corner[1] - before[1]);
      double lenAfter = Math.hypot(after[0] - corner[0], after[1] - corner[1]);
      // the first and last lines may be used up entirely unless their ends are to stay straight
      double maxBefore = k - 1 == 0 && !straightEnds ? lenBefore : lenBefore * 0.5;
      double maxAfter = k + 1 == n - 1 && !straightEnds ? lenAfter : lenAfter * 0.5;
      // For example, offset 10 with a first line of 30 (not straightEnds) and an inner line of 12
      // gives dBefore 10 and dAfter 6. With SYMMETRIC, both become 6.
      double dBefore = Math.min(offset, maxBefore);
      double dAfter = Math.min(offset, maxAfter);
      if (policy == SmoothingPolicy.SYMMETRIC) {
        dBefore = dAfter = Math.min(dBefore, dAfter);
      }
      // A repeated point gives a line of zero length. It is kept as a sharp corner, which avoids
      // dividing by zero below.
      if (lenBefore <= 0 || lenAfter <= 0 || dBefore <= 0 || dAfter <= 0) {
        target.lineTo(corner[0], corner[1]);
        continue;
      }
      // The curve starts dBefore back along the incoming line and ends dAfter along the outgoing
      // one.
      double sx = corner[0] + (before[0] - corner[0]) * dBefore / lenBefore;
      double sy = corner[1] + (before[1] - corner[1]) * dBefore / lenBefore;
      double ex = corner[0] + (after[0] - corner[0]) * dAfter / lenAfter;
      double ey = corner[1] + (after[1] - corner[1]) * dAfter / lenAfter;
      target.lineTo(sx, sy);
      // With the corner as the control point, the curve is tangent to both lines where it meets
      // them.
      target.quadTo(corner[0], corner[1], ex, ey);
    }
  }

  // ---- factories ----------------------------------------------------------------------------

  /**
   * Creates the closed outline of the rectangle with corners rounded by the radius (clamped to
   * half the width and height).
   */
  @Nonnull
  public static final S ă(double x, double y, double width, double height, double radius) {
    S result = new S(10);
    // A negative radius gives square corners. For example, width 40, height 20 and radius 15 give
    // r = 10.
    double r = Math.max(0, Math.min(radius, Math.min(width, height) * 0.5));
    // RoundRectangle2D takes the arc diameter, hence twice the radius.
    result.path.append(new RoundRectangle2D.Double(x, y, width, height, 2 * r, 2 * r), false);
    return result;
  }

  /**
   * Splits the cubic curve from <code>p</code> with the control points <code>h1</code> and
   * <code>h2</code> to <code>q</code> at the parameter <code>t</code> and returns the part after
   * <code>t</code> if <code>keepEnd</code>, otherwise the part before it, as its start point, its
   * two control points and its end point.
   */
  @Nonnull
  public static final PointD[] ā(@Nonnull PointD p, @Nonnull PointD h1, @Nonnull PointD h2, @Nonnull PointD q,
      boolean keepEnd, double t) {
    // de Casteljau
    PointD a1 = PointD.interpolate(p, h1, t);
    // Each level interpolates between neighbours at t. m is the point of the curve at t and is
    // shared by both halves.
    PointD b1 = PointD.interpolate(h1, h2, t);
    PointD c1 = PointD.interpolate(h2, q, t);
    PointD a2 = PointD.interpolate(a1, b1, t);
    PointD b2 = PointD.interpolate(b1, c1, t);
    PointD m = PointD.interpolate(a2, b2, t);
    // The control points of each half come from the outer edges of the interpolation triangle.
    return keepEnd ? new PointD[] {m, b2, c1, q} : new PointD[] {p, a1, a2, m};
  }

  /**
   * Returns a copy of this path.
   */
  @Override
  public S clone() {
    return new S(this);
  }

  /**
   * A cursor over a snapshot of the segments of a path, as the view code names it. It starts
   * before the first segment; {@link #Ċ()} moves forward, {@link #Ą()} to the last segment and
   * {@link #ă()} backward.
   */
  public static final class A_2 {
    private final List<double[]> segments;
    /**
     * The editing methods of the path read this index directly.
     */
    int index = -1;

    A_2(@Nonnull List<double[]> segments) {
      this.segments = segments;
    }

    /**
     * Moves to the next segment.
     * @return <code>false</code> if there is none
     */
    public final boolean Ċ() {
      // The index stops one past the last segment, so further calls keep returning false and a
      // step back lands on the last segment.
      if (index < segments.size()) {
        index++;
      }
      return index < segments.size();
    }

    /**
     * Moves to the last segment.
     * @return <code>false</code> if the path has no segments
     */
    public final boolean Ą() {
      index = segments.size() - 1;
      return index >= 0;
    }

    /**
     * Moves to the previous segment.
     * @return <code>false</code> if there is none
     */
    public final boolean ă() {
      // The index stops at -1, before the first segment.
      if (index >= 0) {
        index--;
      }
      return index >= 0;
    }

    /**
     * Returns the index of the current segment (moves included).
     */
    public final int Ă() {
      return index;
    }

    private double[] current() {
      if (index < 0 || index >= segments.size()) {
        throw new IllegalStateException("The cursor is not on a segment.");
      }
      return segments.get(index);
    }

    /**
     * Returns the type of the current segment.
     */
    @Nonnull
    public final PathType Ĉ() {
      return typeOf(current()[0]);
    }

    /**
     * Copies the end point of the current segment into the first two places of the array and
     * returns the type of the segment.
     */
    @Nonnull
    public final PathType Ă(@Nonnull double[] coords) {
      // The cursor must be on a segment. At -1 or one past the end, the list lookup throws before
      // the type is read.
      double[] end = endPoint(segments, index);
      PathType type = Ĉ();
      coords[0] = end[0];
      coords[1] = end[1];
      return type;
    }

    /**
     * Copies all coordinates of the current segment (2 for a move or line, 4 for a quadratic and
     * 6 for a cubic curve) into the array and returns its type.
     */
    @Nonnull
    public final PathType ā(@Nonnull double[] coords) {
      double[] s = current();
      PathType type = typeOf(s[0]);
      // A close copies nothing. Otherwise the array must hold at least this many values.
      int n = type == PathType.CUBIC_TO ? 6 : type == PathType.QUAD_TO ? 4 : type == PathType.CLOSE ? 0 : 2;
      System.arraycopy(s, 1, coords, 0, n);
      return type;
    }

    /**
     * Returns the end point of the current segment.
     */
    @Nonnull
    public final PointD ĉ() {
      double[] end = endPoint(segments, index);
      return new PointD(end[0], end[1]);
    }
  }
}
