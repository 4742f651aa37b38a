/*
 * Handles dragging of table borders. On event id 501 the handler looks for a row border and then a
 * column border under the point, and records the press coordinate and the item's size at that
 * moment. On 506 and 502 it passes the editor a new size: the recorded size plus the mouse travel
 * since the press. Row borders are searched first, so where a row border and a column border meet,
 * the row wins. Both searches share the TOLERANCE band and the borders mask.
 */
package y.J.B;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import y.J.bA;

/**
 * Resizes rows and columns of a table node by dragging their borders: the lower border of a row
 * or the right border of a column follows the mouse, and the next row or column of the same
 * container takes the opposite change ({@link B_2}), so the table keeps its size. Which borders
 * can be dragged is set with {@link #setBorders(byte)}: 1 column borders, 2 row borders, 3 both (the
 * default).
 */
public class J extends TableHandler {
  /** Distance from a border within which it is caught. */
  private static final double TOLERANCE = 3;

  /**
   * Bit mask tested with & 1 for columns and & 2 for rows. Other bits have no effect.
   */
  private byte borders = 3;
  private final B_2 editor = new B_2();
  /**
   * At most one of row and column is non-null during a drag, and both are cleared on event 502.
   */
  private I.L row;
  private I.K column;
  /**
   * Mouse coordinate at the press: y for a row drag, x for a column drag.
   */
  private double start;
  private double startSize;

  public J() {
  }

  /** Sets which borders can be dragged: 1 column borders, 2 row borders, 3 both. */
  public void setBorders(final byte borders) {
    this.borders = borders;
  }

  private I.L rowBorderAt(final double x, final double y) {
    final I table = table();
    if (table == null || (borders & 2) == 0) {
      return null;
    }
    for (Iterator it = table.getTable().allRows().iterator(); it.hasNext();) {
      final I.L r = (I.L) it.next();
      final Rectangle2D b = r.Č();
      // Hit when x lies within the row's horizontal extent and y is within 3 of its bottom edge.
      // For a row whose bounds end at y 40, y from 37 to 43 counts. The first match in allRows()
      // order wins.
      if (x >= b.getX() && x <= b.getMaxX() && Math.abs(y - b.getMaxY()) <= TOLERANCE) {
        return r;
      }
    }
    return null;
  }

  private I.K columnBorderAt(final double x, final double y) {
    final I table = table();
    if (table == null || (borders & 1) == 0) {
      return null;
    }
    for (Iterator it = table.getTable().allColumns().iterator(); it.hasNext();) {
      final I.K c = (I.K) it.next();
      final Rectangle2D b = c.Č();
      if (y >= b.getY() && y <= b.getMaxY() && Math.abs(x - b.getMaxX()) <= TOLERANCE) {
        return c;
      }
    }
    return null;
  }

  public boolean Ą(final double x, final double y) {
    return rowBorderAt(x, y) != null || columnBorderAt(x, y) != null;
  }

  public boolean ā(final bA event) {
    return isEnabled() && event.ć() == 501 && event.getButton() == 1 && Ą(event.ă(), event.ĉ());
  }

  public void Ă(final bA event) {
    switch (event.ć()) {
      case 501:
        row = rowBorderAt(event.ă(), event.ĉ());
        // The column is looked up only when no row border was hit.
        column = row == null ? columnBorderAt(event.ă(), event.ĉ()) : null;
        start = row != null ? event.ĉ() : event.ă();
        // Example: a row of size 30 pressed at y 100 and dragged to y 112 gets 30 + 112 - 100 = 42
        // in resize.
        startSize = row != null ? row.ą() : column != null ? column.ė() : 0;
        if (row == null && column == null) {
          đ();
        }
        break;
      case 506:
        resize(event);
        break;
      case 502:
        // The release applies the final position once more before the dragged item is forgotten.
        resize(event);
        row = null;
        column = null;
        đ();
        break;
      default:
        break;
    }
  }

  private void resize(final bA event) {
    if (row != null) {
      // The size is measured from the press, not from the last drag step, so each step sets an
      // absolute size rather than adding to the previous one.
      editor.ā(row, startSize + event.ĉ() - start, true);
    } else if (column != null) {
      editor.ā(column, startSize + event.ă() - start, true);
    }
    repaint();
  }

  public Cursor ă(final bA event) {
    // Row borders take precedence here too, matching the order used on the press.
    if (rowBorderAt(event.ă(), event.ĉ()) != null) {
      return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
    }
    if (columnBorderAt(event.ă(), event.ĉ()) != null) {
      return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    }
    return null;
  }
}
