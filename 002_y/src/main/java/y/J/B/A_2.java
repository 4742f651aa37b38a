/*
 * Mouse handler that resizes a table by its right or bottom border. A press on a border records
 * which borders were hit, the press position and the widths and heights of all top-level columns
 * and rows. Every drag and the release compute new sizes from that snapshot and the distance
 * moved, apply them and lay out and repaint the table; the release also ends the handling. Sizes
 * always start again from the snapshot, so many drag events never add up their changes.
 */
package y.J.B;

import java.awt.Cursor;
import java.util.List;

import y.J.LA;
import y.J.bA;

/**
 * Resizes a table node by dragging its right or bottom border. The change of the width goes to
 * the top-level columns and the change of the height to the top-level rows: either all of it to
 * the last one, or spread over all of them in proportion to their sizes, as the options
 * ({@link #getOptions()}) say.
 */
public class A_2 extends TableHandler {
  /** Distance from a border within which it is caught. */
  private static final double TOLERANCE = 3;

  /** How a change of the table size is given to the columns and rows. */
  public static final class C {
    /**
     * By default the whole change goes to the last column or row.
     */
    private boolean lastOnly = true;

    /** Returns whether the whole change goes to the last column or row. */
    public boolean isLastOnly() {
      return lastOnly;
    }

    /**
     * Sets whether the whole change goes to the last column or row (true), or is spread over all
     * of them in proportion to their sizes (false).
     */
    public void setLastOnly(final boolean lastOnly) {
      this.lastOnly = lastOnly;
    }
  }

  private final C options = new C();
  /**
   * Set at the press: a press in the corner, near both borders, resizes in both directions.
   */
  private boolean horizontal;
  private boolean vertical;
  private double startX;
  private double startY;
  /**
   * Sizes at the press, taken once per drag.
   */
  private double[] startWidths;
  private double[] startHeights;

  public A_2() {
  }

  /** Returns the options of this handler. */
  public C getOptions() {
    return options;
  }

  private boolean onRight(final LA node, final double x, final double y) {
    // A border is caught within 3 units on either side: for a node at x 10 with width 100, x from
    // 107 to 113 hits the right border, if y lies within the node's height.
    return Math.abs(x - (node.getX() + node.getWidth())) <= TOLERANCE
        && y >= node.getY() && y <= node.getY() + node.getHeight();
  }

  private boolean onBottom(final LA node, final double x, final double y) {
    return Math.abs(y - (node.getY() + node.getHeight())) <= TOLERANCE
        && x >= node.getX() && x <= node.getX() + node.getWidth();
  }

  public boolean Ą(final double x, final double y) {
    final I table = table();
    return table != null && (onRight(table, x, y) || onBottom(table, x, y));
  }

  public boolean ā(final bA event) {
    // Only a press of the first button on a border of an enabled handler starts the handling.
    return isEnabled() && event.ć() == 501 && event.getButton() == 1 && Ą(event.ă(), event.ĉ());
  }

  public void Ă(final bA event) {
    final I table = table();
    // Without a table the handling ends at once.
    if (table == null) {
      đ();
      return;
    }
    switch (event.ć()) {
      case 501:
        horizontal = onRight(table, event.ă(), event.ĉ());
        vertical = onBottom(table, event.ă(), event.ĉ());
        startX = event.ă();
        startY = event.ĉ();
        // Only the top-level columns and rows are recorded; nested ones keep their sizes.
        final List columns = table.getTable().Ē();
        startWidths = new double[columns.size()];
        for (int i = 0; i < startWidths.length; i++) {
          startWidths[i] = ((I.K) columns.get(i)).ė();
        }
        final List rows = table.getTable().ā();
        startHeights = new double[rows.size()];
        for (int i = 0; i < startHeights.length; i++) {
          startHeights[i] = ((I.L) rows.get(i)).ą();
        }
        break;
      case 506:
        resize(table, event);
        break;
      // The release applies the last position before the handling ends.
      case 502:
        resize(table, event);
        đ();
        break;
      default:
        break;
    }
  }

  private void resize(final I table, final bA event) {
    if (horizontal) {
      final List columns = table.getTable().Ē();
      final double[] widths = spread(startWidths, event.ă() - startX);
      // Bounded by both lengths, so columns added or removed during the drag cause no index fault.
      for (int i = 0; i < widths.length && i < columns.size(); i++) {
        ((I.K) columns.get(i)).ą(widths[i]);
      }
    }
    if (vertical) {
      final List rows = table.getTable().ā();
      final double[] heights = spread(startHeights, event.ĉ() - startY);
      for (int i = 0; i < heights.length && i < rows.size(); i++) {
        ((I.L) rows.get(i)).ā(heights[i]);
      }
    }
    // The table is laid out again after the sizes change, and only then repainted.
    table.ĭ();
    repaint();
  }

  /** Returns the sizes with the change given to the last one or spread in proportion. */
  private double[] spread(final double[] sizes, final double change) {
    // Works on a copy, so the recorded start sizes stay as they were for the next drag event.
    final double[] result = sizes.clone();
    if (result.length == 0) {
      return result;
    }
    if (options.isLastOnly()) {
      result[result.length - 1] += change;
      return result;
    }
    double total = 0;
    for (int i = 0; i < result.length; i++) {
      total += result[i];
    }
    for (int i = 0; i < result.length; i++) {
      // Each part takes its share of the total: sizes 100 and 300 with a change of 40 become 110
      // and 330. If the sizes add up to zero, each takes an equal part.
      result[i] += total > 0 ? change * sizes[i] / total : change / result.length;
    }
    return result;
  }

  public Cursor ă(final bA event) {
    final I table = table();
    if (table == null) {
      return null;
    }
    final boolean right = onRight(table, event.ă(), event.ĉ());
    final boolean bottom = onBottom(table, event.ă(), event.ĉ());
    // In the corner the diagonal cursor wins; off both borders there is no cursor.
    if (right && bottom) {
      return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
    }
    if (right) {
      return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    }
    return bottom ? Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR) : null;
  }
}
