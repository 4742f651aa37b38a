/*
 * Describes a cell or a rectangular span as the cross product of rows and columns, stored as an
 * ordered set of row–column pairs. Ids compare by that set, so two ids built separately for the
 * same cells are equal. The nested pair class compares rows and columns by identity.
 */
package y.G.B;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Identifies the cell, or the span of cells, of a {@link A_2} grid a node belongs to: all
 * combinations of the given rows and columns.
 */
public class E {
  private final List rows = new ArrayList();
  private final List columns = new ArrayList();
  /**
   * Insertion-ordered and free of duplicates, so cells come row by row and a repeated row or
   * column adds no cell twice.
   */
  private final Set cells = new LinkedHashSet();

  /** Creates the id of a single cell. */
  E(D_2 row, B_2 column) {
    rows.add(row);
    columns.add(column);
    // Here A_2 is the nested pair class, which hides the grid class of the package.
    cells.add(new A_2(row, column));
  }

  /**
   * Creates the id of the span of all cells of the given rows and columns (collections of
   * {@link D_2} and {@link B_2}).
   */
  E(Collection rows, Collection columns) {
    this.rows.addAll(rows);
    this.columns.addAll(columns);
    // Example: rows r0, r1 and columns c0, c1, c2 give six cells in the order r0c0, r0c1, r0c2,
    // r1c0, r1c1, r1c2.
    for (Iterator r = this.rows.iterator(); r.hasNext(); ) {
      D_2 row = (D_2) r.next();
      for (Iterator c = this.columns.iterator(); c.hasNext(); ) {
        cells.add(new A_2(row, (B_2) c.next()));
      }
    }
  }

  /** Returns the (first) row of the cell. */
  public D_2 Ą() {
    // An empty span has no first row, so this returns null.
    return rows.isEmpty() ? null : (D_2) rows.get(0);
  }

  /** Returns the (first) column of the cell. */
  public B_2 ā() {
    return columns.isEmpty() ? null : (B_2) columns.get(0);
  }

  /** Returns whether the id covers more than one cell. */
  public boolean Ă() {
    return cells.size() > 1;
  }

  /** Returns the cells covered by this id, as {@link A_2} objects. */
  public Collection ă() {
    return Collections.unmodifiableCollection(cells);
  }

  public boolean equals(Object o) {
    // Set equality ignores order, so a span built from rows given in reverse still equals the
    // original span.
    return o instanceof E && ((E) o).cells.equals(cells);
  }

  public int hashCode() {
    return cells.hashCode();
  }

  /** One cell: a row and a column. */
  public static final class A_2 {
    private final D_2 row;
    private final B_2 column;

    A_2(D_2 row, B_2 column) {
      this.row = row;
      this.column = column;
    }

    /** Returns the row of the cell. */
    public D_2 getRow() {
      return row;
    }

    /** Returns the column of the cell. */
    public B_2 getColumn() {
      return column;
    }

    public boolean equals(Object o) {
      if (!(o instanceof A_2)) {
        return false;
      }
      A_2 other = (A_2) o;
      return other.row == row && other.column == column;
    }

    public int hashCode() {
      // Identity hashes agree with the identity test in equals, so a row and column with equal
      // data in another grid form a different cell.
      return System.identityHashCode(row) * 31 + System.identityHashCode(column);
    }
  }
}
