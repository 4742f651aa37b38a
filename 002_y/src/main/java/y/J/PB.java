package y.J;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the edge paths of a painting as obstacles and inserts bridges into paths where they
 * cross one of them. With the crossing mode {@link #HORIZONTAL_OVER_VERTICAL} (the default) a
 * mainly horizontal segment jumps over a mainly vertical obstacle, so at every crossing of two
 * edges exactly one of them shows a bridge. Mode 0 inserts no bridges.
 */
public class PB {
  /** Crossing mode: mainly horizontal segments jump over mainly vertical ones. */
  public static final int HORIZONTAL_OVER_VERTICAL = 1;

  /** Crossings closer than this to a segment end are left alone. */
  private static final double EPS = 1e-6;

  private final int crossingMode;
  private final double bridgeWidth;
  /** The obstacle segments, each as {x1, y1, x2, y2}. */
  private final List obstacles = new ArrayList();
  /**
   * The scope is unbounded until setScope is called, so every segment is kept.
   */
  private double minX = Double.NEGATIVE_INFINITY;
  private double minY = Double.NEGATIVE_INFINITY;
  private double maxX = Double.POSITIVE_INFINITY;
  private double maxY = Double.POSITIVE_INFINITY;

  /** Creates a buffer with mode {@link #HORIZONTAL_OVER_VERTICAL} and bridges 8 units wide. */
  public PB() {
    this(HORIZONTAL_OVER_VERTICAL, 8);
  }

  /** Creates a buffer with the given crossing mode and bridge width. */
  public PB(final int crossingMode, final double bridgeWidth) {
    this.crossingMode = crossingMode;
    this.bridgeWidth = bridgeWidth;
  }

  /** Returns the crossing mode; 0 means no bridges. */
  public int getCrossingMode() {
    return crossingMode;
  }

  /** Removes all obstacles. */
  public void reset() {
    obstacles.clear();
  }

  /** Limits the obstacles kept to segments touching the given area (world coordinates). */
  public void setScope(final double minX, final double minY, final double maxX, final double maxY) {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
  }

  /** Adds the (flattened) segments of the path that touch the scope as obstacles. */
  public void registerObstacles(final PathIterator path) {
    final double[] c = new double[6];
    double startX = 0, startY = 0, lastX = 0, lastY = 0;
    for (; !path.isDone(); path.next()) {
      switch (path.currentSegment(c)) {
        case PathIterator.SEG_MOVETO:
          startX = lastX = c[0];
          startY = lastY = c[1];
          break;
        case PathIterator.SEG_LINETO:
          addObstacle(lastX, lastY, c[0], c[1]);
          lastX = c[0];
          lastY = c[1];
          break;
        // A curve is reduced to the chord from the current point to its end point; its control
        // points are ignored.
        case PathIterator.SEG_QUADTO:
          addObstacle(lastX, lastY, c[2], c[3]);
          lastX = c[2];
          lastY = c[3];
          break;
        case PathIterator.SEG_CUBICTO:
          addObstacle(lastX, lastY, c[4], c[5]);
          lastX = c[4];
          lastY = c[5];
          break;
        case PathIterator.SEG_CLOSE:
          addObstacle(lastX, lastY, startX, startY);
          lastX = startX;
          lastY = startY;
          break;
        default:
          break;
      }
    }
  }

  private void addObstacle(final double x1, final double y1, final double x2, final double y2) {
    // A segment is dropped only when its bounding box lies wholly outside the scope on one axis.
    if (Math.max(x1, x2) < minX || Math.min(x1, x2) > maxX
        || Math.max(y1, y2) < minY || Math.min(y1, y2) > maxY) {
      return;
    }
    // Zero-length segments can never cross anything.
    if (x1 == x2 && y1 == y2) {
      return;
    }
    obstacles.add(new double[] {x1, y1, x2, y2});
  }

  /**
   * Returns the path with a bridge (a half arc) at every crossing of one of its straight segments
   * with an obstacle, as the crossing mode allows. Curved segments are kept as they are.
   */
  public PathIterator insertBridges(final PathIterator path) {
    final GeneralPath result = new GeneralPath(path.getWindingRule());
    final double[] c = new double[6];
    double startX = 0, startY = 0, lastX = 0, lastY = 0;
    for (; !path.isDone(); path.next()) {
      switch (path.currentSegment(c)) {
        case PathIterator.SEG_MOVETO:
          result.moveTo((float) c[0], (float) c[1]);
          startX = lastX = c[0];
          startY = lastY = c[1];
          break;
        case PathIterator.SEG_LINETO:
          lineWithBridges(result, lastX, lastY, c[0], c[1]);
          lastX = c[0];
          lastY = c[1];
          break;
        case PathIterator.SEG_QUADTO:
          result.quadTo((float) c[0], (float) c[1], (float) c[2], (float) c[3]);
          lastX = c[2];
          lastY = c[3];
          break;
        case PathIterator.SEG_CUBICTO:
          result.curveTo((float) c[0], (float) c[1], (float) c[2], (float) c[3], (float) c[4], (float) c[5]);
          lastX = c[4];
          lastY = c[5];
          break;
        case PathIterator.SEG_CLOSE:
          lineWithBridges(result, lastX, lastY, startX, startY);
          result.closePath();
          lastX = startX;
          lastY = startY;
          break;
        default:
          break;
      }
    }
    return result.getPathIterator(null);
  }

  private void lineWithBridges(final GeneralPath result, final double x1, final double y1,
      final double x2, final double y2) {
    final double dx = x2 - x1;
    final double dy = y2 - y1;
    final double length = Math.sqrt(dx * dx + dy * dy);
    // Only mainly horizontal segments (|dx| > |dy|) longer than one bridge get bridges. With width
    // 8, a segment of length 8 is drawn straight. Every mode other than 0 acts like
    // HORIZONTAL_OVER_VERTICAL.
    if (crossingMode == 0 || length <= bridgeWidth || Math.abs(dx) <= Math.abs(dy)) {
      result.lineTo((float) x2, (float) y2);
      return;
    }
    // Parameters along this segment where a mainly vertical obstacle crosses it.
    final double[] ts = new double[obstacles.size()];
    int count = 0;
    for (int i = 0; i < obstacles.size(); i++) {
      final double[] o = (double[]) obstacles.get(i);
      final double ox = o[2] - o[0];
      final double oy = o[3] - o[1];
      // Only mainly vertical obstacles count. A segment at exactly 45 degrees (|dx| == |dy|) is
      // neither bridged nor bridged over.
      if (Math.abs(oy) <= Math.abs(ox)) {
        continue;
      }
      // This is zero for parallel lines; near-parallel obstacles are skipped so the code never
      // divides by almost zero.
      final double denominator = dx * oy - dy * ox;
      if (Math.abs(denominator) < EPS) {
        continue;
      }
      // t is the crossing parameter along this segment and u the one along the obstacle, each 0 at
      // the start and 1 at the end.
      final double t = ((o[0] - x1) * oy - (o[1] - y1) * ox) / denominator;
      final double u = ((o[0] - x1) * dy - (o[1] - y1) * dx) / denominator;
      // Crossings within EPS of an end of either segment are ignored, so paths that meet at a
      // shared end point get no bridge.
      if (t > EPS && t < 1 - EPS && u > EPS && u < 1 - EPS) {
        ts[count++] = t;
      }
    }
    Arrays.sort(ts, 0, count);
    // This is half the bridge width as a parameter. With width 8 on a segment of length 100, half
    // = 0.04, so a crossing at t = 0.5 gets a bridge from 0.46 to 0.54.
    final double half = bridgeWidth / 2 / length;
    final double nx = -dy / length;
    final double ny = dx / length;
    // The arc bulges to the upper side of the segment.
    final double side = ny > 0 ? -1 : 1;
    double done = 0;
    for (int i = 0; i < count; i++) {
      final double t0 = ts[i] - half;
      final double t1 = ts[i] + half;
      // A bridge that starts before the segment start, overlaps the previous bridge or runs past
      // the end is dropped, and the line goes straight through that crossing.
      if (t0 < done || t1 > 1) {
        continue;
      }
      result.lineTo((float) (x1 + dx * t0), (float) (y1 + dy * t0));
      // The control point lies one full bridge width off the line, so the quadratic arc peaks at
      // half that width, e.g. 4 units for width 8.
      final double cx = x1 + dx * ts[i] + side * nx * bridgeWidth;
      final double cy = y1 + dy * ts[i] + side * ny * bridgeWidth;
      result.quadTo((float) cx, (float) cy, (float) (x1 + dx * t1), (float) (y1 + dy * t1));
      done = t1;
    }
    result.lineTo((float) x2, (float) y2);
  }
}
