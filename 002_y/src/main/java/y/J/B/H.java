/*
 * Collapses a table's row or column to the sum of two of its insets when its header is clicked the
 * configured number of times, and restores the saved size on the next such click. ā(bA) filters
 * the events and Ă acts on them: it finds the item under the point again, takes the direction from
 * this handler's own record and calls the matching protected ā overload, which stores or restores
 * the size.
 */
package y.J.B;

import java.util.Map;
import java.util.WeakHashMap;

import y.J.bA;

/**
 * Collapses and expands rows and columns of a table node by clicks on their headers. A collapsed
 * row keeps only the height of its header insets, a collapsed column the width of its header; the
 * size before is given back when it is expanded. Subclasses may collapse differently
 * ({@link #ā(I.L, boolean)}, {@link #ā(I.K, boolean)}); this handler remembers which rows and
 * columns it collapsed.
 */
public class H extends TableHandler {
  private byte clickCount = 2;
  private boolean columns = true;
  private boolean rows = true;
  /**
   * Held weakly as a WeakHashMap, so entries for items that are no longer reachable elsewhere
   * disappear on their own.
   */
  private final Map collapsed = new WeakHashMap();
  private final Map sizes = new WeakHashMap();

  public H() {
  }

  /** Sets the number of clicks on a header that collapse or expand (2 by default). */
  public void setClickCount(final byte clickCount) {
    this.clickCount = clickCount;
  }

  /** Sets whether columns are collapsed and expanded. */
  public void setColumns(final boolean columns) {
    this.columns = columns;
  }

  /** Sets whether rows are collapsed and expanded. */
  public void setRows(final boolean rows) {
    this.rows = rows;
  }

  /**
   * Rows are tried first, so a point that lies on both a row header and a column header picks the
   * row.
   */
  private Object itemAt(final double x, final double y) {
    final I.L row = rows ? rowHeaderAt(x, y) : null;
    if (row != null) {
      return row;
    }
    return columns ? columnHeaderAt(x, y) : null;
  }

  public boolean Ą(final double x, final double y) {
    return itemAt(x, y) != null;
  }

  public boolean ā(final bA event) {
    return isEnabled() && event.ć() == 500 && event.getButton() == 1 && event.getClickCount() == clickCount
        && Ą(event.ă(), event.ĉ());
  }

  public void Ă(final bA event) {
    final Object item = itemAt(event.ă(), event.ĉ());
    if (item != null) {
      // The direction comes from this record, not from the current size, so an item that was
      // resized while collapsed still expands on the next click.
      final boolean collapse = !collapsed.containsKey(item);
      if (item instanceof I.L) {
        ā((I.L) item, collapse);
      } else {
        ā((I.K) item, collapse);
      }
      if (collapse) {
        collapsed.put(item, Boolean.TRUE);
      } else {
        collapsed.remove(item);
      }
      repaint();
    }
    đ();
  }

  /** Collapses the row to the height of its header insets, or gives it its height back. */
  protected void ā(final I.L row, final boolean collapse) {
    if (collapse) {
      // The minimum is set first because the height setter clamps to the minimum: height 80,
      // minimum 20 and insets 5 and 5 become minimum 10, then height 10.
      sizes.put(row, new double[] {row.ą(), row.ć()});
      final double header = row.getInsets().Ą + row.getInsets().ā;
      row.Ă(header);
      row.ā(header);
    } else {
      final double[] size = (double[]) sizes.remove(row);
      if (size != null) {
        row.Ă(size[1]);
        row.ā(size[0]);
      }
    }
  }

  /** Collapses the column to the width of its header insets, or gives it its width back. */
  protected void ā(final I.K column, final boolean collapse) {
    if (collapse) {
      sizes.put(column, new double[] {column.ė(), column.Ę()});
      final double header = column.getInsets().ă + column.getInsets().Ă;
      column.Ć(header);
      column.ą(header);
    } else {
      final double[] size = (double[]) sizes.remove(column);
      if (size != null) {
        column.Ć(size[1]);
        column.ą(size[0]);
      }
    }
  }
}
