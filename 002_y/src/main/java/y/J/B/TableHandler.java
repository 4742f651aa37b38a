/*
 * Holds the state shared by table handlers. ā(view, mode, realizer) stores the view and realizer
 * in weak references, and subclasses read them back through view() and table(). Each lookup
 * therefore may return null before attachment or once either object is no longer reachable. The
 * header lookups start from the innermost row or column at the point and climb the parent chain
 * until one whose header strip holds the coordinate.
 */
package y.J.B;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;

import y.J.DA;
import y.J.LA;
import y.J.U;
import y.J.tA;

/**
 * Base of the mouse handlers of table nodes ({@link I}) that a {@link DA} mode passes events to:
 * it keeps the view and the node realizer the mode attached it to (weakly) and finds the row or
 * column header at a point. The header of a row is its left inset, the header of a column its
 * top inset.
 */
abstract class TableHandler extends tA implements DA.C_2 {
  /**
   * Starts as empty references until ā is called, so view() and table() return null rather than
   * failing.
   */
  private WeakReference viewRef = new WeakReference(null);
  private WeakReference realizerRef = new WeakReference(null);

  public void ā(final U view, final DA mode, final LA realizer) {
    viewRef = new WeakReference(view);
    realizerRef = new WeakReference(realizer);
  }

  /** Returns the view this handler is attached to, or null. */
  U view() {
    return (U) viewRef.get();
  }

  /** Returns the table realizer this handler is attached to (a proxy's delegate), or null. */
  I table() {
    LA realizer = (LA) realizerRef.get();
    // A proxy realizer is unwrapped once, so handlers see the table realizer behind it.
    if (realizer instanceof y.J.R) {
      realizer = ((y.J.R) realizer).getRealizerDelegate();
    }
    return realizer instanceof I ? (I) realizer : null;
  }

  /** Returns the innermost row whose header holds the point, or null. */
  I.L rowHeaderAt(final double x, final double y) {
    final I table = table();
    if (table == null) {
      return null;
    }
    for (I.L row = table.getTable().Ă(x, y); row != null;
        row = row.getParent() instanceof I.L ? (I.L) row.getParent() : null) {
      final Rectangle2D bounds = row.Č();
      // The header strip runs from the row's left edge to that edge plus its inset ă. A row
      // starting at x 50 with ă of 20 has its header at x 50 to 70. Otherwise the enclosing row is
      // tested next.
      if (x >= bounds.getX() && x <= bounds.getX() + row.getInsets().ă) {
        return row;
      }
    }
    return null;
  }

  /** Returns the innermost column whose header holds the point, or null. */
  I.K columnHeaderAt(final double x, final double y) {
    final I table = table();
    if (table == null) {
      return null;
    }
    for (I.K column = table.getTable().ā(x, y); column != null;
        column = column.getParent() instanceof I.K ? (I.K) column.getParent() : null) {
      final Rectangle2D bounds = column.Č();
      // Same walk for columns, with the strip running down from the top edge by the inset Ą.
      if (y >= bounds.getY() && y <= bounds.getY() + column.getInsets().Ą) {
        return column;
      }
    }
    return null;
  }

  /** Repaints the view this handler is attached to. */
  void repaint() {
    final U view = view();
    if (view != null) {
      view.Ċ();
    }
  }

  /** This base asks for no special cursor. */
  public Cursor ă(final y.J.bA event) {
    return null;
  }
}
