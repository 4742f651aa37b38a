/*
 * Computes label boxes along an edge path for models that describe a place by a ratio of the path
 * length and a side. Every public entry first turns the edge into an absolute point array with
 * path. place then maps a parameter to a box: at finds the point and segment direction at the
 * ratio, the box is optionally turned and rotated, and side with headNormal moves it off the path.
 * The candidate list, the nearest-parameter lookup and the slider helpers all reuse place, at and
 * ratioOf, so a subclass only supplies candidates, ratio, distance and relative.
 */
package y.G;

import y.A.b;
import y.I.K;
import y.I.N;
import y.I.O;

/**
 * Base of the edge label models that place a label at a ratio of the length of the edge path, on
 * the path or beside it on the head side or on the tail side (the positions of {@link m}). The
 * parameters are {@link m.A_2} values. A subclass gives the places it offers and how the label box
 * is turned.
 */
public abstract class PathLabelModel implements d {
  /** The ratio of the path length of the places near the source, for models without their own. */
  static final double SOURCE_RATIO = 0.1;
  /** The ratio of the path length of the places near the target, for models without their own. */
  static final double TARGET_RATIO = 0.9;

  /** Returns the parameters of the places this model offers. */
  protected abstract m.A_2[] candidates();

  /** Returns the ratio of the path length at which the place of the parameter lies. */
  protected abstract double ratio(m.A_2 parameter);

  /** Returns the gap between the label box and the edge for the places beside the edge. */
  protected abstract double distance();

  /**
   * Returns whether the head side is the left side of the edge direction; otherwise it is the
   * upper side of the edge (the left side of a vertical edge).
   */
  protected abstract boolean relative();

  /** Returns whether the label box turns with the edge segment it is placed at. */
  protected boolean turned() {
    return false;
  }

  /** Returns the angle in radians the label box is turned by, in addition to its segment if turned. */
  protected double angle() {
    return 0;
  }

  /** Returns whether turned labels are flipped so that their text never stands upside down. */
  protected boolean autoFlip() {
    return false;
  }

  /** Returns the given parameter if this model offers its position, and the default otherwise. */
  protected m.A_2 valid(final Object parameter) {
    if (parameter instanceof m.A_2) {
      // Only the position byte is compared, so a parameter with an offered position but a
      // different ratio is returned unchanged.
      final byte position = ((m.A_2) parameter).getPosition();
      for (m.A_2 candidate : candidates()) {
        if (candidate.getPosition() == position) {
          return (m.A_2) parameter;
        }
      }
    }
    return (m.A_2) ā();
  }

  public Object ā() {
    // The first candidate is the default, so candidates() must not return an empty array.
    return candidates()[0];
  }

  public N ā(final K labelSize, final T_2 edge, final GA source, final GA target,
      final Object parameter) {
    // A parameter whose position is not offered falls back to the default before placing.
    return place(labelSize, path(edge, source, target), valid(parameter));
  }

  /** Returns one candidate for every place this model offers. */
  public b ā(final J_2 label, final T_2 edge, final GA source, final GA target) {
    final b result = new b();
    final K size = label.getOrientedBox().ǎ();
    final O[] path = path(edge, source, target);
    for (m.A_2 candidate : candidates()) {
      // The last argument is true exactly for the places on the path itself.
      result.add(new HA(place(size, path, candidate), candidate, label,
          side(candidate.getPosition()) == 0));
    }
    return result;
  }

  /** Returns the parameter of the offered place whose box center is nearest to the box center. */
  public Object ā(final N box, final T_2 edge, final GA source, final GA target) {
    final O[] path = path(edge, source, target);
    final K size = box.ǎ();
    final O center = box.ǒ();
    m.A_2 best = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    for (m.A_2 candidate : candidates()) {
      // Only a strictly smaller distance replaces best, so on a tie the earlier candidate wins.
      final double distance = O.Ą(place(size, path, candidate).ǒ(), center);
      if (distance < bestDistance) {
        bestDistance = distance;
        best = candidate;
      }
    }
    return best;
  }

  /** Returns the label box of the given size at the place of the parameter. */
  N place(final K size, final O[] path, final m.A_2 parameter) {
    final double[] at = at(path, ratio(parameter));
    final double ux = at[2];
    final double uy = at[3];
    final N box = new N(0, 0, size.ʴ, size.ʳ, 0, -1);
    if (turned()) {
      // the width runs along the segment: the up vector is the left normal of the direction
      double upX = uy;
      double upY = -ux;
      // autoFlip reverses an up vector with positive y, or one pointing exactly to positive x; for
      // example, a segment running in direction (-1,0) gives up (0,1), which is flipped to (0,-1).
      if (autoFlip() && (upY > 0 || upY == 0 && upX > 0)) {
        upX = -upX;
        upY = -upY;
      }
      box.Ĉ(upX, upY);
    }
    if (angle() != 0) {
      box.Đ(box.Ǉ() + angle());
    }
    // side is 0 for places on the path, and those boxes stay centered on the path point.
    final int side = side(parameter.getPosition());
    double cx = at[0];
    double cy = at[1];
    if (side != 0) {
      final double[] normal = headNormal(ux, uy);
      // half the extent of the box across the edge, so the gap is kept from the box outline
      final double upX = box.getUpX();
      final double upY = box.getUpY();
      // extent projects the box half-sizes onto the normal. With up vector (0,-1), a 40 by 20 box
      // beside a segment running in +x gets extent 10, so its center sits distance()+10 from the
      // path.
      final double extent = 0.5 * size.ʴ * Math.abs(normal[0] * -upY + normal[1] * upX)
          + 0.5 * size.ʳ * Math.abs(normal[0] * upX + normal[1] * upY);
      cx += side * normal[0] * (distance() + extent);
      cy += side * normal[1] * (distance() + extent);
    }
    box.Ĉ(new O(cx, cy));
    return box;
  }

  /** Returns the unit vector from the edge to its head side at a segment of direction (ux, uy). */
  double[] headNormal(final double ux, final double uy) {
    // Takes the normal (uy, -ux). Unless relative() holds, it is flipped so the head side has
    // negative y, or negative x for a vertical segment.
    double nx = uy;
    double ny = -ux;
    if (!relative() && (ny > 0 || ny == 0 && nx > 0)) {
      nx = -nx;
      ny = -ny;
    }
    return new double[] {nx, ny};
  }

  /**
   * Returns the places of a slider: at every tenth of the path length, on the path for a center
   * slider, on both sides of it for a side slider.
   */
  protected static m.A_2[] sliderCandidates(final boolean sides) {
    // Uses the eleven ratios 0, 0.1, …, 1.0. A side slider interleaves head and tail at each
    // ratio, head first, giving 22 entries.
    final m.A_2[] result = new m.A_2[sides ? 22 : 11];
    for (int i = 0; i <= 10; i++) {
      if (sides) {
        result[2 * i] = new m.A_2(m.HEAD_RATIO, i / 10.0);
        result[2 * i + 1] = new m.A_2(m.TAIL_RATIO, i / 10.0);
      } else {
        result[i] = new m.A_2(m.CENTER_RATIO, i / 10.0);
      }
    }
    return result;
  }

  /**
   * Returns the given parameter if it is a slider place this model offers, and the default
   * otherwise.
   */
  m.A_2 validSlider(final Object parameter, final boolean sides) {
    if (parameter instanceof m.A_2) {
      final m.A_2 p = (m.A_2) parameter;
      final boolean side = p.getPosition() == m.HEAD_RATIO || p.getPosition() == m.TAIL_RATIO;
      // A NaN ratio is rejected; otherwise the ratio is not checked against the 0..1 range.
      if (!Double.isNaN(p.getRatio()) && (sides ? side : p.getPosition() == m.CENTER_RATIO)) {
        return p;
      }
    }
    return (m.A_2) ā();
  }

  /**
   * Returns the slider parameter nearest to the box: the ratio of the path point nearest to the
   * box center and, for a side slider, the side of the path the center lies on.
   */
  protected m.A_2 bestSlider(final N box, final O[] path, final boolean sides) {
    final O center = box.ǒ();
    final double ratio = ratioOf(path, center);
    if (!sides) {
      return new m.A_2(m.CENTER_RATIO, ratio);
    }
    final double[] at = at(path, ratio);
    final double[] normal = headNormal(at[2], at[3]);
    // Signed distance of the center along the head normal; a distance of exactly 0 counts as the
    // head side.
    final double across = (center.x - at[0]) * normal[0] + (center.y - at[1]) * normal[1];
    return new m.A_2(across >= 0 ? m.HEAD_RATIO : m.TAIL_RATIO, ratio);
  }

  /** Returns 1 for the positions on the head side, -1 for the tail side and 0 on the edge. */
  static int side(final byte position) {
    switch (position) {
      case m.HEAD:
      case m.SOURCE_HEAD:
      case m.TARGET_HEAD:
      case m.HEAD_RATIO:
        return 1;
      case m.TAIL:
      case m.SOURCE_TAIL:
      case m.TARGET_TAIL:
      case m.TAIL_RATIO:
        return -1;
      default:
        return 0;
    }
  }

  /** Returns the absolute points of the path: source end, bends, target end. */
  protected static O[] path(final T_2 edge, final GA source, final GA target) {
    return y.J.JA.path(edge, source, target);
  }

  /**
   * Returns the point at the given ratio of the path length and the unit direction of the segment
   * it lies on, as {x, y, ux, uy}. A path of length 0 has the direction (1, 0).
   */
  static double[] at(final O[] path, final double ratio) {
    // The first pass sums the path length, and the ratio is clamped into 0..1 before it becomes a
    // distance along the path.
    double length = 0;
    for (int i = 0; i + 1 < path.length; i++) {
      length += O.Ą(path[i], path[i + 1]);
    }
    double rest = Math.max(0, Math.min(1, ratio)) * length;
    for (int i = 0; i + 1 < path.length; i++) {
      final double segment = O.Ą(path[i], path[i + 1]);
      // Zero-length segments are skipped. For example, on the path (0,0),(10,0),(10,30) of length
      // 40, the ratio 0.5 leaves 10 after the first segment and gives the point (10,10) with
      // direction (0,1).
      if (segment > 0 && (rest <= segment || i + 2 == path.length)) {
        final double ux = (path[i + 1].x - path[i].x) / segment;
        final double uy = (path[i + 1].y - path[i].y) / segment;
        // Clamping to the segment length keeps rounding, or a rest beyond the last segment, from
        // moving the point past the end.
        final double t = Math.min(rest, segment);
        return new double[] {path[i].x + ux * t, path[i].y + uy * t, ux, uy};
      }
      rest -= segment;
    }
    // This point is reached when every segment has length 0 or the path has a single point.
    return new double[] {path[0].x, path[0].y, 1, 0};
  }

  /** Returns the ratio of the path length at which the path comes nearest to the point. */
  protected static double ratioOf(final O[] path, final O point) {
    double length = 0;
    double bestAt = 0;
    double bestDistance = Double.POSITIVE_INFINITY;
    for (int i = 0; i + 1 < path.length; i++) {
      final O s = path[i];
      final O t = path[i + 1];
      final double segment = O.Ą(s, t);
      double r = 0;
      if (segment > 0) {
        // Projects the point onto the segment and clamps the result so the nearest point stays on
        // the segment.
        r = ((point.x - s.x) * (t.x - s.x) + (point.y - s.y) * (t.y - s.y)) / (segment * segment);
        r = Math.max(0, Math.min(1, r));
      }
      final O on = new O(s.x + (t.x - s.x) * r, s.y + (t.y - s.y) * r);
      final double distance = O.Ą(on, point);
      if (distance < bestDistance) {
        bestDistance = distance;
        bestAt = length + r * segment;
      }
      length += segment;
    }
    // A path of total length 0 yields the middle ratio, 0.5.
    return length > 0 ? bestAt / length : 0.5;
  }
}
