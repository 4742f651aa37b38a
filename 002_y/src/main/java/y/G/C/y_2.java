/*
 * Gathers stateless helpers for tolerant comparison, grid snapping, box margins and edge paths. It
 * also groups edges into buses by descriptor id and splits a box into its four sides. The snapping
 * methods build on each other: the range-bound variant calls the one-sided variant twice and picks
 * the nearer result. Equality on coordinates always goes through the tolerance Ă, except in the
 * plain three-way comparison.
 */
package y.G.C;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import y.G.GA;
import y.G.mA;

/**
 * Geometry helpers of the bus routing.
 */
final class y_2 {
  /**
   * Values that differ by less than this are equal.
   */
  static final double Ă = Math.pow(0.1, 4);

  /**
   * Has only static members, so no instance is ever created.
   */
  private y_2() {
  }

  /**
   * Compares two values: negative when a is smaller, positive when it is larger, 0 when equal.
   */
  static int ā(double a, double b) {
    // Uses no tolerance. If either value is NaN, both tests fail and the result is 0.
    return a < b ? -1 : (a > b ? 1 : 0);
  }

  /**
   * True when a and b differ by less than {@link #Ă}.
   */
  static boolean Ă(double a, double b) {
    // The tolerance Ă is 0.1 to the fourth power. So 1.00005 and 1.0 count as equal, while 1.0002
    // and 1.0 do not.
    return Math.abs(a - b) < Ă;
  }

  /**
   * True when the segment from a to b runs neither horizontally nor vertically.
   */
  static boolean ā(y.I.O a, y.I.O b) {
    // For example, (0,0) to (3,4) is slanted, while (0,0) to (0,4) is not. A point that coincides
    // with the other within the tolerance also does not count as slanted.
    return !Ă(a.ā, b.ā) && !Ă(a.Ą, b.Ą);
  }

  /**
   * Snaps a value to the grid of the given origin and spacing: to the next grid line above when
   * <code>up</code> is true, to the next one below otherwise.
   */
  static double ā(double value, int origin, double spacing, boolean up) {
    final double steps = (value - origin) / spacing;
    // Worked example with value 17, origin 0 and spacing 5: steps is 3.4, so rounding up gives 20
    // and rounding down gives 15. A value that lies on a grid line is returned unchanged in both
    // cases.
    return origin + (up ? Math.ceil(steps) : Math.floor(steps)) * spacing;
  }

  /**
   * Snaps a value to the nearest grid line of the given origin and spacing that lies within
   * [min, max]. Returns NaN when no grid line lies within the range.
   */
  static double ā(double value, int origin, double spacing, double min, double max) {
    // The value is first clamped into [min, max] for each side. With value 120 and max 100, for
    // example, the upper candidate is snapped from 100 instead of from 120.
    final double lower = ā(Math.max(value, min), origin, spacing, false);
    final double upper = ā(Math.min(value, max), origin, spacing, true);
    final boolean lowerOk = lower >= min && lower <= max;
    final boolean upperOk = upper >= min && upper <= max;
    if (lowerOk && upperOk) {
      // Picks the candidate nearer to the original value, and the lower one on a tie. Example:
      // value 17, origin 0, spacing 5, range [0,100] gives candidates 15 and 20; the distances are
      // 2 and 3, so the result is 15.
      return value - lower <= upper - value ? lower : upper;
    } else if (lowerOk) {
      return lower;
    } else if (upperOk) {
      return upper;
    }
    // Used when neither candidate fits the range. It tries the first grid line at or above min.
    // Example: range [11,14] with spacing 5 and origin 0 gives 15, which exceeds 14, so the result
    // is NaN.
    final double first = ā(min, origin, spacing, true);
    return first <= max ? first : Double.NaN;
  }

  /**
   * Returns a copy of the given points.
   */
  static y.I.O[] Ă(y.I.O[] points) {
    final y.I.O[] result = new y.I.O[points.length];
    // Only the array is new; the point objects are shared with the input.
    System.arraycopy(points, 0, result, 0, points.length);
    return result;
  }

  /**
   * The bounds of the segment enlarged by the given margin on every side.
   */
  static Rectangle2D ā(j segment, double margin) {
    final double minX = Math.min(segment.Ă(), segment.ā());
    final double minY = Math.min(segment.ć(), segment.Ą());
    return ā(minX, minY, Math.abs(segment.ā() - segment.Ă()), Math.abs(segment.Ą() - segment.ć()), margin);
  }

  /**
   * The given box enlarged by the given margin on every side.
   */
  static Rectangle2D ā(double x, double y, double width, double height, double margin) {
    // Example: box (0,0,10,4) with margin 2 becomes (-2,-2,14,8).
    return new Rectangle2D.Double(x - margin, y - margin, width + 2.0 * margin, height + 2.0 * margin);
  }

  /**
   * Returns all points of the edge (source point, bends, target point) with every slanted segment
   * replaced by two horizontal or vertical ones: the corner keeps the direction of the segment
   * before it, and a slanted first segment starts horizontally.
   */
  static y.A.b Ą(y.A.J edge, mA graph) {
    final y.A.b result = new y.A.b();
    y.I.O previous = null;
    // Records the direction of the last leg. It starts as true, so a slanted first segment bends
    // horizontally first.
    boolean horizontal = true;
    for (final Iterator it = graph.č(edge).iterator(); it.hasNext();) {
      final y.I.O point = (y.I.O) it.next();
      if (previous != null) {
        if (ā(previous, point)) {
          // The corner takes the new point's ā and the previous point's Ą when the flag is set,
          // and the reverse otherwise. Example: (0,0) to (3,4) with the flag set inserts (3,0).
          // The flag is then flipped, because the last leg of this segment runs the other way.
          result.add(horizontal ? new y.I.O(point.ā, previous.Ą) : new y.I.O(previous.ā, point.Ą));
          horizontal = !horizontal;
        } else if (!Ă(previous.ā, point.ā) || !Ă(previous.Ą, point.Ą)) {
          // A straight segment of nonzero length sets the flag to its own direction. A zero-length
          // step, such as a repeated point, leaves the flag unchanged.
          horizontal = Ă(previous.Ą, point.Ą);
        }
      }
      // Every input point is kept, duplicates included. Inserted corners only ever add points.
      result.add(point);
      previous = point;
    }
    return result;
  }

  /**
   * Splits the given edges into buses: the edges whose descriptors ({@link G}) have equal bus ids
   * form one bus, in the order the edges come; edges without a descriptor belong to no bus.
   */
  static H[] ā(mA graph, y.A.X edges, y.A.L descriptors) {
    // A LinkedHashMap keeps the buses in the order their ids first appear. Ids are matched through
    // their equals method.
    final Map buses = new LinkedHashMap();
    for (; edges.ă(); edges.Ă()) {
      final y.A.J edge = edges.ċ();
      // When the descriptor map itself is null, no edge gets a bus and the result is an empty
      // array.
      final G descriptor = descriptors != null ? (G) descriptors.Ą(edge) : null;
      if (descriptor == null) {
        continue;
      }
      H bus = (H) buses.get(descriptor.getBusId());
      if (bus == null) {
        bus = new H();
        buses.put(descriptor.getBusId(), bus);
      }
      bus.edges.add(edge);
    }
    return (H[]) buses.values().toArray(new H[buses.size()]);
  }

  /**
   * The edges of one bus.
   */
  static final class H {
    private final y.A.A_2 edges = new y.A.A_2();

    /**
     * The edges of the bus.
     */
    y.A.X ă() {
      return edges.ƕ();
    }
  }

  /**
   * The four sides of the given box in the order top, right, bottom, left; top and bottom run
   * from left to right, left and right from top to bottom.
   */
  static j[] ā(GA box) {
    final double x1 = box.getX();
    final double y1 = box.getY();
    final double x2 = x1 + box.getWidth();
    final double y2 = y1 + box.getHeight();
    // Example: box at (0,0) with width 10 and height 5 gives the sides (0,0,10,0), (10,0,10,5),
    // (0,5,10,5) and (0,0,0,5), with the coordinates listed in argument order.
    return new j[]{
        new j(x1, y1, x2, y1),
        new j(x2, y1, x2, y2),
        new j(x1, y2, x2, y2),
        new j(x1, y1, x1, y2)};
  }
}
