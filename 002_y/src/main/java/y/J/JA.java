/*
 * Places an edge label anywhere near the edge path. Every method first builds the path as absolute
 * points with path(), then works segment by segment. box() turns a parameter into a label box,
 * while project() and nearest() turn a box center back into a parameter. The candidate list offers
 * three positions per segment. Segment indexes may be negative to count from the target end, and
 * segment() clamps every index into range. With auto rotation, both a parameter's angle and the
 * box orientation follow the segment's direction.
 */
package y.J;

import y.A.b;
import y.G.GA;
import y.G.HA;
import y.G.J_2;
import y.G.T_2;
import y.I.K;
import y.I.N;
import y.I.O;

/**
 * An edge label model that places a label at any point near the path of an edge. The parameter
 * ({@link A_2}) names a segment of the path (a negative index counts from the target end), the
 * ratio of the way along that segment, and the signed distance of the label center from the
 * segment (positive on the left of the segment's direction). With auto rotation the label turns
 * with its segment.
 */
public class JA implements y.G.d {
  /** Side of a parameter whose label center lies on its segment. */
  public static final byte CENTER = 0;
  /** Side of a parameter whose label center lies left of its segment. */
  public static final byte LEFT = 1;
  /** Side of a parameter whose label center lies right of its segment. */
  public static final byte RIGHT = 2;

  private boolean autoRotation;
  private double distance = 2.0;
  /**
   * Used by the default parameter and by the candidates; parameters derived from boxes carry their
   * own ratio.
   */
  private double ratio = 0.5;

  /** Creates a model without auto rotation. */
  public JA() {
  }

  /** Returns whether labels turn with the segment they are placed at. */
  public boolean isAutoRotation() {
    return autoRotation;
  }

  /** Sets whether labels turn with the segment they are placed at. */
  public void setAutoRotation(final boolean autoRotation) {
    this.autoRotation = autoRotation;
  }

  /**
   * Returns the gap between the side candidates and the edge: the label box keeps this distance
   * from the segment, so its center lies half its height plus this gap away.
   */
  public double getDistance() {
    return distance;
  }

  /** Sets the gap between the side candidates and the edge. */
  public void setDistance(final double distance) {
    this.distance = distance;
  }

  /** Returns the ratio along each segment at which the candidates and the default lie. */
  public double getRatio() {
    return ratio;
  }

  /** Sets the ratio along each segment at which the candidates and the default lie. */
  public void setRatio(final double ratio) {
    this.ratio = ratio;
  }

  /** The default parameter: the middle of the first segment, on the edge. */
  public Object ā() {
    // Segment 0, distance 0, angle 0 and no line, so getLine of the default parameter returns
    // null.
    return new A_2(0, ratio, 0, 0, null);
  }

  public N ā(final K labelSize, final T_2 edge, final GA source, final GA target,
      final Object parameter) {
    // Anything that is not an A_2, null included, is placed as the default parameter.
    final A_2 p = parameter instanceof A_2 ? (A_2) parameter : (A_2) ā();
    final O[] path = path(edge, source, target);
    // Example: with three segments, index -1 becomes 2, the last one, and index 5 is clamped to 2.
    final int segment = segment(p.segment, path.length - 1);
    return box(labelSize, path[segment], path[segment + 1], p.ratio, p.distance);
  }

  /**
   * Returns the candidates: at the candidate ratio of every segment, one on the edge and one on
   * each side.
   */
  public b ā(final J_2 label, final T_2 edge, final GA source, final GA target) {
    final b result = new b();
    final K size = label.getOrientedBox().ǎ();
    final O[] path = path(edge, source, target);
    // One side distance serves all segments, since it depends only on the label size and the gap.
    final double side = sideDistance(size, path);
    for (int i = 0; i + 1 < path.length; i++) {
      // 0 puts the label on the edge, +side to the left of the segment's direction and -side to
      // the right.
      final double[] distances = {0, side, -side};
      for (int j = 0; j < distances.length; j++) {
        final A_2 p = parameter(path, i, ratio, distances[j]);
        // Only the on-edge candidate (j == 0) passes true as the last HA argument.
        result.add(new HA(box(size, path[i], path[i + 1], p.ratio, p.distance), p, label, j == 0));
      }
    }
    return result;
  }

  /** Returns the parameter of the segment nearest to the center of the box. */
  public Object ā(final N box, final T_2 edge, final GA source, final GA target) {
    // Delegates to Ă, so both return the parameter for the exact box center, not one of the side
    // candidates.
    return Ă(box, edge, source, target);
  }

  /**
   * Returns the parameter that puts the label center exactly at the center of the box, on the
   * segment nearest to it.
   */
  public Object Ă(final N box, final T_2 edge, final GA source, final GA target) {
    final O[] path = path(edge, source, target);
    return nearest(path, box.ǒ(), false);
  }

  /**
   * Returns the parameter for the box at the edge of the given realizer, derived with regard to
   * the given predecessor: with mode 0 the label stays at the segment of the predecessor; with any
   * other mode it moves to the segment nearest to the box. In both cases the segment is counted
   * from the same end of the path as the predecessor's.
   */
  public A_2 ā(final N box, final y_2 realizer, final A_2 predecessor, final byte mode) {
    final O[] path = path(realizer, realizer.getSourceRealizer(), realizer.getTargetRealizer());
    final int segments = path.length - 1;
    // The predecessor's sign decides how the new segment is counted; without a predecessor,
    // counting starts at the source end.
    final boolean fromEnd = predecessor != null && predecessor.segment < 0;
    if (mode == 0 && predecessor != null) {
      final int segment = segment(predecessor.segment, segments);
      // Mode 0 keeps the old segment but still measures ratio and distance from the new box
      // center, with the ratio clamped to that segment's ends.
      return project(path, segment, box.ǒ(), fromEnd);
    }
    return nearest(path, box.ǒ(), fromEnd);
  }

  /** Returns the absolute points of the path: source end, bends, target end. */
  public static O[] path(final T_2 edge, final GA source, final GA target) {
    // Two extra slots hold the ends, which are node centers plus the edge's stored end offsets;
    // bends are taken as the edge stores them.
    final O[] path = new O[edge.pointCount() + 2];
    final O sp = edge.getSourcePoint();
    final O tp = edge.getTargetPoint();
    path[0] = new O(source.getX() + source.getWidth() * 0.5 + sp.x,
        source.getY() + source.getHeight() * 0.5 + sp.y);
    for (int i = 0; i < edge.pointCount(); i++) {
      path[i + 1] = edge.getPoint(i);
    }
    path[path.length - 1] = new O(target.getX() + target.getWidth() * 0.5 + tp.x,
        target.getY() + target.getHeight() * 0.5 + tp.y);
    return path;
  }

  /** Turns a possibly negative segment index into a valid index from the source end. */
  private static int segment(final int index, final int segments) {
    // Example: with 4 segments, -1 maps to 3 and -4 to 0, while -6 gives -2 and is clamped to 0 on
    // the next line.
    final int i = index < 0 ? index + segments : index;
    // The path always has at least two points, so segments is at least 1 and the result is always
    // a valid start index.
    return Math.max(0, Math.min(segments - 1, i));
  }

  /** Returns the distance of the label center from the edge for the side candidates. */
  private double sideDistance(final K size, final O[] path) {
    // turned labels lie along their segment, so half their height clears it; otherwise the
    // larger half extent is used
    final double half = autoRotation ? size.ʳ * 0.5 : Math.max(size.ʳ, size.ʴ) * 0.5;
    // Example: a label 60 wide and 20 high with gap 2 gives 10 + 2 = 12 when turned and 30 + 2 =
    // 32 when not.
    return half + distance;
  }

  /** Returns the parameter of the segment nearest to the point. */
  private A_2 nearest(final O[] path, final O point, final boolean fromEnd) {
    A_2 best = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    // Ties keep the earlier segment, because only a strictly smaller distance replaces the best.
    for (int i = 0; i + 1 < path.length; i++) {
      final A_2 p = project(path, i, point, fromEnd);
      final O on = at(path[i], path[i + 1], p.ratio);
      // The distance is measured from the clamped foot point, so a point past a segment's end is
      // compared by its distance to that end.
      final double d = O.Ą(on, point);
      if (d < bestDistance) {
        bestDistance = d;
        best = p;
      }
    }
    return best;
  }

  /** Returns the parameter for the point, measured at the given segment. */
  private A_2 project(final O[] path, final int segment, final O point, final boolean fromEnd) {
    final O s = path[segment];
    final O t = path[segment + 1];
    final double dx = t.x - s.x;
    final double dy = t.y - s.y;
    final double length2 = dx * dx + dy * dy;
    double r = 0.5;
    double d = 0;
    // A zero-length segment keeps ratio 0.5 and distance 0 instead of dividing by zero.
    if (length2 > 0) {
      // Example: for s=(0,0), t=(10,0) and point (5,-3), r = 50 / 100 = 0.5, and d = (5·0 −
      // (−3)·10) / 10 = 3. The positive d means the point lies left of the direction, above the
      // segment on screen.
      r = ((point.x - s.x) * dx + (point.y - s.y) * dy) / length2;
      // Clamping keeps the label between the segment's ends, while d remains the offset from the
      // segment's infinite line.
      r = Math.max(0, Math.min(1, r));
      final double length = Math.sqrt(length2);
      // left normal of the direction in screen coordinates (y grows downwards)
      d = ((point.x - s.x) * dy - (point.y - s.y) * dx) / length;
    }
    // Example: segment 2 of a path with 5 points (4 segments) becomes 2 − 4 = −2 when counted from
    // the end, and segment() turns it back into 2.
    final int index = fromEnd ? segment - (path.length - 1) : segment;
    // The line records s and t as they are now, for getLine.
    return new A_2(index, r, d, autoRotation ? Math.atan2(dy, dx) : 0, new y.I.I(s, t));
  }

  private A_2 parameter(final O[] path, final int segment, final double r, final double d) {
    final O s = path[segment];
    final O t = path[segment + 1];
    return new A_2(segment, r, d, autoRotation ? Math.atan2(t.y - s.y, t.x - s.x) : 0,
        new y.I.I(s, t));
  }

  /** Returns the point at the given ratio of the way from s to t. */
  private static O at(final O s, final O t, final double r) {
    return new O(s.x + (t.x - s.x) * r, s.y + (t.y - s.y) * r);
  }

  /** Returns the box of the given size whose center lies at the ratio and distance of s-t. */
  private N box(final K size, final O s, final O t, final double r, final double d) {
    final double dx = t.x - s.x;
    final double dy = t.y - s.y;
    final double length = Math.sqrt(dx * dx + dy * dy);
    // A zero-length segment uses direction (1,0), so the label sits at s and a positive d moves it
    // straight up on screen.
    final double ux = length > 0 ? dx / length : 1;
    final double uy = length > 0 ? dy / length : 0;
    final O on = at(s, t, r);
    // the left normal of (ux, uy) is (uy, -ux)
    final O center = new O(on.x + uy * d, on.y - ux * d);
    // The box is built at the origin with width ʴ and height ʳ, then oriented and moved so that
    // its center is the computed point.
    final N box = new N(0, 0, size.ʴ, size.ʳ, 0, -1);
    if (autoRotation) {
      // the width runs along the segment
      box.Ĉ(uy, -ux);
    }
    box.Ĉ(center);
    return box;
  }

  /**
   * A parameter of {@link JA}: a segment of the edge path, the ratio along it, the signed
   * distance from it and the angle of the label.
   */
  public static final class A_2 {
    /**
     * Package-private and final, so JA reads them directly and only the constructor sets them.
     */
    final int segment;
    final double ratio;
    final double distance;
    final double angle;
    private final y.I.I line;

    A_2(final int segment, final double ratio, final double distance, final double angle,
        final y.I.I line) {
      this.segment = segment;
      this.ratio = ratio;
      this.distance = distance;
      this.angle = angle;
      this.line = line;
    }

    /** Returns the index of the segment; a negative index counts from the target end. */
    public int getSegment() {
      return segment;
    }

    /** Returns the side of the segment the label center lies on. */
    public byte ă() {
      // Only the sign of distance decides the side; a label exactly on the segment is CENTER.
      return distance > 0 ? LEFT : distance < 0 ? RIGHT : CENTER;
    }

    /** Returns the angle of the label in radians; 0 without auto rotation. */
    public double getAngle() {
      return angle;
    }

    /** Returns the ratio of the way along the segment. */
    public double getRatio() {
      return ratio;
    }

    /** Returns the signed distance of the label center from the segment. */
    public double getDistance() {
      return distance;
    }

    /** Returns the segment as it was when this parameter was made, or null for the default. */
    public y.I.I getLine() {
      return line;
    }

    public String toString() {
      return "JA.A_2[" + segment + ", " + ratio + ", " + distance + ", " + angle + "]";
    }
  }
}
