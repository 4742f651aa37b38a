/*
 * Moves a single bend with the pointer. The press stores the bend and its offset from the pointer.
 * Each drag puts the bend at the pointer plus that offset, passed through the snapping helper
 * while snapping is on. Release or cancel runs finish, which resets snapping, may straighten the
 * edge and clears the bend field that marks a move in progress.
 */
package y.J;

import java.awt.geom.Point2D;
import java.util.Collections;

/**
 * A view mode that moves the bend under the mouse: a press on a bend picks it, dragging moves it
 * (snapped by the snapping helper {@link #ƾ()} while snapping is enabled), and the release ends
 * the move and hands the control back to the parent mode. When removing inner bends is enabled, the
 * bends of the edge that lie on a straight line with their neighbours are removed afterwards (see
 * {@link #ą(y_2)}).
 */
public class vB extends hB {
  /** Bends closer than this to the line through their neighbours count as lying on it. */
  private static final double EPSILON = 1.0E-6;

  private SnapManager snapping;
  private boolean snappingEnabled;
  private boolean removeInnerBends = true;
  private QB bend;
  /**
   * Pointer-to-bend offset taken at press time. A press at (98, 53) on a bend at (100, 50) gives
   * (2, -3), so a drag to (120, 60) puts the bend at (122, 57) rather than under the pointer.
   */
  private double offsetX;
  private double offsetY;

  /** Creates the mode; the view is bound when the mode gets its first event. */
  public vB() {
  }

  /** Creates the mode bound to the view of the given holder. */
  public vB(H holder) {
    super(holder);
  }

  /** Returns the snapping helper of this mode; it is created for the view of this mode. */
  public SnapManager ƾ() {
    if (snapping == null) {
      snapping = Ď != null ? new SnapManager(Ď) : new SnapManager();
    }
    return snapping;
  }

  /** Sets whether the moved bend snaps. */
  public void setSnappingEnabled(boolean enabled) {
    snappingEnabled = enabled;
  }

  /** Sets whether the bends that lie on a straight line are removed after a move. */
  public void setRemoveInnerBends(boolean remove) {
    removeInnerBends = remove;
  }

  /** Press: picks the bend at the point, or hands the control back if there is none. */
  public void ē(double x, double y) {
    bend = Č(x, y).firstBend();
    if (bend == null) {
      ċ();
      return;
    }
    offsetX = bend.getX() - x;
    offsetY = bend.getY() - y;
    if (snappingEnabled) {
      // The snapping session starts at the press point with empty lists, before the drag handler
      // makes any snap call.
      ƾ().begin(new y.I.O(x, y), Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null);
    }
    Ć(true);
  }

  /** Drag: moves the bend with the (snapped) mouse position. */
  public void č(double x, double y) {
    if (bend == null) {
      return;
    }
    double px = x;
    double py = y;
    if (snappingEnabled) {
      y.I.O snapped = ƾ().snap(new y.I.O(x, y));
      px = snapped.ā;
      py = snapped.Ą;
    }
    bend.setLocation(px + offsetX, py + offsetY);
    Ď.Ċ();
  }

  /** Release: ends the move, removes the inner bends if enabled and hands the control back. */
  public void Ă(double x, double y) {
    if (bend != null) {
      // The release position is applied first, so the final spot matches what a last drag there
      // would give.
      č(x, y);
      finish();
    }
    ċ();
  }

  /** Cancels the move; the bend stays where it was moved last. */
  public void ā() {
    if (bend != null) {
      finish();
    }
    super.ā();
  }

  private void finish() {
    if (snappingEnabled) {
      ƾ().reset();
    }
    if (removeInnerBends) {
      // Reads the bend's owner before the field is cleared below; the straightening may remove the
      // very bend that was just moved.
      ą(bend.getRealizer());
    }
    bend = null;
    Ć(false);
    if (Ď != null) {
      Ď.Ċ();
    }
  }

  /**
   * Removes the inner bends of the edge: the bends that lie on the straight line between the point
   * before them and the point after them (the ends of the path count too), so the path keeps its
   * course with fewer bends.
   */
  public static void ą(y_2 edge) {
    if (edge == null || edge.bendCount() == 0) {
      return;
    }
    Point2D start = edge.getSourceIntersection();
    Point2D end = edge.getTargetIntersection();
    double prevX = start.getX();
    double prevY = start.getY();
    int i = 0;
    while (i < edge.bendCount()) {
      QB current = edge.getBend(i);
      double nextX;
      double nextY;
      if (i + 1 < edge.bendCount()) {
        nextX = edge.getBend(i + 1).getX();
        nextY = edge.getBend(i + 1).getY();
      } else {
        nextX = end.getX();
        nextY = end.getY();
      }
      if (onSegment(prevX, prevY, current.getX(), current.getY(), nextX, nextY)) {
        // On removal neither i nor the previous point moves, so a run of collinear bends goes one
        // after another. With source end (0,0), bends (5,0), (10,0), (10,5) and target end
        // (10,10), the bend (5,0) goes and (10,0) stays as a corner. Then (10,5) lies between
        // (10,0) and (10,10) and goes too, leaving one bend.
        edge.removeBend(current);
      } else {
        prevX = current.getX();
        prevY = current.getY();
        i++;
      }
    }
  }

  /** Returns whether (x, y) lies on the segment from (x1, y1) to (x2, y2). */
  private static boolean onSegment(double x1, double y1, double x, double y, double x2, double y2) {
    // The cross product is zero for collinear points. Its tolerance grows with the square of the
    // larger extent (at least 1), because the product itself grows with the segment length.
    double cross = (x - x1) * (y2 - y1) - (y - y1) * (x2 - x1);
    double length = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
    if (Math.abs(cross) > EPSILON * Math.max(1, length * length)) {
      return false;
    }
    // The box test rejects points that lie on the line but beyond either end, such as a bend where
    // the path doubles back.
    return Math.min(x1, x2) - EPSILON <= x && x <= Math.max(x1, x2) + EPSILON
        && Math.min(y1, y2) - EPSILON <= y && y <= Math.max(y1, y2) + EPSILON;
  }
}
