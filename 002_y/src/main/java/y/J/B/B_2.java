/*
 * Helper for table editing whose column and row methods mirror each other. Insertion goes through
 * I, and resizing may pass the opposite change to the next sibling so the total stays the same.
 * The lookup methods turn a column or row into its index path by walking up through its parents,
 * then follow that path down from the root of another table. A path that leaves the other table's
 * range gives null, so a part that no longer exists is never matched to a wrong one.
 */
package y.J.B;

import java.util.ArrayList;
import java.util.List;

import y.A.V;
import y.J.LA;
import y.J.LC;
import y.J.U;
import y.J.gA;

/**
 * Places new columns and rows in tables ({@link I}) and finds the parts of a table again after its
 * realizer was replaced, for example by an undo backup: a column or row is found at the same
 * index path in the other table.
 */
public class B_2 {
  /**
   * Adds a new column to the given table or column at the given index and returns it.
   */
  public I.K ā(final I.Q item, final int index) {
    return I.insertColumn(item, index);
  }

  /**
   * Gives the column the given width. If <code>keepTableWidth</code> is set, the next column of the
   * same container takes the opposite change, as far as its minimum width allows.
   */
  public void ā(final I.K column, final double width, final boolean keepTableWidth) {
    // The change is taken before the new width is set: a column going from 80 to 100 changes by
    // 20, and a next column of 50 is given 30.
    final double change = width - column.ė();
    column.ą(width);
    if (keepTableWidth) {
      final I.Q container = column.getParent();
      final int index = column.Ě();
      // The last column of its container has no next one, so there the container's width changes.
      if (container != null && index + 1 < container.Đ()) {
        final I.K next = container.ą(index + 1);
        next.ą(next.ė() - change);
      }
    }
  }

  /**
   * Adds a new row to the given table or row at the given index and returns it.
   */
  public I.L ā(final I.F item, final int index) {
    return I.insertRow(item, index);
  }

  /**
   * Gives the row the given height. If <code>keepTableHeight</code> is set, the next row of the
   * same container takes the opposite change, as far as its minimum height allows.
   */
  public void ā(final I.L row, final double height, final boolean keepTableHeight) {
    final double change = height - row.ą();
    row.ā(height);
    if (keepTableHeight) {
      final I.F container = row.getParent();
      final int index = row.Ć();
      // The last row of its container has no next one, so there the container's height changes.
      if (container != null && index + 1 < container.Ă()) {
        final I.L next = container.ā(index + 1);
        next.ā(next.ą() - change);
      }
    }
  }

  /** Returns the hits at the world point <code>(x, y)</code>, the first one only. */
  public static LC ā(final U view, final double x, final double y) {
    // Asks for the first hit only.
    return ā(view, x, y, true);
  }

  /** Returns the hits at the world point <code>(x, y)</code>. */
  public static LC ā(final U view, final double x, final double y, final boolean firstOnly) {
    return new LC(view, x, y, firstOnly);
  }

  /**
   * Returns the realizer of the node; for a proxy realizer ({@link y.J.R}) the realizer it shows.
   */
  public static LA ā(final gA graph, final V node) {
    final LA realizer = graph.Ģ(node);
    // A proxy without a delegate is returned itself.
    if (realizer instanceof y.J.R) {
      final LA delegate = ((y.J.R) realizer).getRealizerDelegate();
      return delegate != null ? delegate : realizer;
    }
    return realizer;
  }

  /**
   * Returns the table or column of the given table that lies at the same index path as the given
   * one, or <code>null</code> if the table has no such column.
   */
  public static I.Q ā(final I.Q item, final I table) {
    if (item instanceof I.K) {
      return ā((I.K) item, table);
    }
    // Any item that is no column is taken to be a table, and the root of the other table stands
    // for it.
    return table.getTable();
  }

  /**
   * Returns the column of the given table that lies at the same index path as the given one, or
   * <code>null</code> if the table has no such column.
   */
  public static I.K ā(final I.K column, final I table) {
    final List path = new ArrayList();
    I.Q container = column;
    // Indices are put at the front while walking up, so the path runs from the top down: the first
    // child of the second top-level column gives the path 1, 0.
    while (container instanceof I.K) {
      path.add(0, Integer.valueOf(((I.K) container).Ě()));
      container = ((I.K) container).getParent();
    }
    I.Q current = table.getTable();
    for (int i = 0; i < path.size(); i++) {
      final int index = ((Integer) path.get(i)).intValue();
      // Checks every step, so the other table must have at least as many columns at each level.
      if (index < 0 || index >= current.Đ()) {
        return null;
      }
      current = current.ą(index);
    }
    // The path holds at least the column's own index, so the result is never the table itself.
    return (I.K) current;
  }

  /**
   * Returns the row of the given table that lies at the same index path as the given one, or
   * <code>null</code> if the table has no such row.
   */
  public static I.L ā(final I.L row, final I table) {
    final List path = new ArrayList();
    I.F container = row;
    // Builds the row's path in the same way as for columns, using the row indices.
    while (container instanceof I.L) {
      path.add(0, Integer.valueOf(((I.L) container).Ć()));
      container = ((I.L) container).getParent();
    }
    I.F current = table.getTable();
    for (int i = 0; i < path.size(); i++) {
      final int index = ((Integer) path.get(i)).intValue();
      if (index < 0 || index >= current.Ă()) {
        return null;
      }
      current = current.ā(index);
    }
    return (I.L) current;
  }
}
