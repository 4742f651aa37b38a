/*
 * Selects a single row or column when its header is clicked. The row header is checked first, and
 * a column header is looked up only if no row header is hit. Every row and column of the table is
 * then set selected exactly when it is the hit one, so a click on one header clears all others.
 */
package y.J.B;

import java.util.Iterator;

import y.J.bA;

/**
 * Selects a row or a column of a table node when its header is pressed with the left mouse
 * button; the other rows and columns of the table are deselected.
 */
public class K extends TableHandler {
  public K() {
  }

  public boolean Ą(final double x, final double y) {
    return rowHeaderAt(x, y) != null || columnHeaderAt(x, y) != null;
  }

  public boolean ā(final bA event) {
    return isEnabled() && event.ć() == 501 && event.getButton() == 1 && Ą(event.ă(), event.ĉ());
  }

  public void Ă(final bA event) {
    final I table = table();
    if (table != null) {
      final I.L row = rowHeaderAt(event.ă(), event.ĉ());
      final I.K column = row == null ? columnHeaderAt(event.ă(), event.ĉ()) : null;
      for (Iterator it = table.getTable().allRows().iterator(); it.hasNext();) {
        final I.L r = (I.L) it.next();
        r.setSelected(r == row);
      }
      for (Iterator it = table.getTable().allColumns().iterator(); it.hasNext();) {
        final I.K c = (I.K) it.next();
        c.setSelected(c == column);
      }
      repaint();
    }
    // Reached whether or not a table was found.
    đ();
  }
}
