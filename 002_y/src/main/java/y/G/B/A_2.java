/*
 * Keeps a grid as two growing lists of rows and columns whose indices match their list positions,
 * and finds the grid of a graph through two data providers. Callers build the grid with the
 * constructor or the append methods, then create cell ids for single cells or rectangular spans
 * that refer to the row and column objects themselves. The static helpers read the providers of a
 * graph, and the row test walks the graph's nodes to see whether their cells fall into more than
 * one row.
 */
package y.G.B;

import java.util.ArrayList;
import java.util.List;

import y.A.E;
import y.A.F;
import y.A.I;
import y.A.L;
import y.A.V;
import y.A.b;
import y.G.S.N;

/**
 * Partitions the drawing area into a table of rows ({@link D_2}) and columns ({@link B_2}).
 * Rows have a vertical, columns a horizontal coordinate in the layout; a smaller index lies
 * above, or left of, a larger one. The grid of a graph is registered under the graph key
 * {@link #Ă}, and the cell of each node (a {@link y.G.B.E}) under the node key {@link #Ą}.
 */
public class A_2 {
  /** Key of the data provider that holds the grid of a graph. */
  public static final Object Ă = "y.G.B.A_2.PARTITION_GRID";

  /** Key of the data provider that gives each node its cell (a {@link y.G.B.E}). */
  public static final Object Ą = "y.G.B.A_2.PARTITION_CELL_ID";

  /**
   * Rows in index order; Ą() appends each row with the current size as its index, so the row at
   * position k has index k.
   */
  private final b rows = new b();
  private final b columns = new b();

  /** Creates a grid with the given number of rows and columns. */
  public A_2(int rowCount, int columnCount) {
    // Rows are created before columns; a grid of 2 by 3 gets rows 0 and 1 and columns 0, 1 and 2.
    for (int i = 0; i < rowCount; i++) {
      Ą();
    }
    for (int i = 0; i < columnCount; i++) {
      Ă();
    }
  }

  /**
   * Returns the grid registered for the graph, or null if the graph has no grid or no data
   * provider for the cells of its nodes.
   */
  public static A_2 ā(E graph) {
    L grid = graph.Ă(Ă);
    // Both providers must exist. The grid provider is asked for its value under the graph itself,
    // and a value of another type fails the cast.
    return grid != null && graph.Ă(Ą) != null ? (A_2) grid.Ą(graph) : null;
  }

  /**
   * Returns whether the non-group nodes of the graph lie in at least two different rows; a node
   * without a cell counts as lying in a row of its own.
   */
  public static boolean ă(E graph) {
    A_2 grid = ā(graph);
    // A grid with zero or one row cannot spread nodes over two rows, so the walk is skipped.
    if (grid == null || grid.rows.size() <= 1) {
      return false;
    }
    // Group nodes are recognised only when the graph supports grouping; the helper is released in
    // the finally block on every exit, including the early return.
    N grouping = N.ă(graph) ? new N(graph) : null;
    try {
      L cells = graph.Ă(Ą);
      // -2: no node seen yet, -1: a node without a cell
      int currentRow = -2;
      for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
        V node = nodes.ĉ();
        if (grouping != null && grouping.Ă(node)) {
          continue;
        }
        // The cell provider exists here because ā() returned a grid. For a span, only its first
        // row counts.
        y.G.B.E cell = (y.G.B.E) cells.Ą(node);
        int row = cell != null ? cell.Ą().getIndex() : -1;
        if (currentRow == -2) {
          currentRow = row;
        } else if (currentRow != row) {
          return true;
        }
      }
      return false;
    } finally {
      if (grouping != null) {
        grouping.Ă();
      }
    }
  }

  /** Appends a new row to the grid. */
  public D_2 Ą() {
    D_2 row = new D_2(rows.size());
    rows.add(row);
    return row;
  }

  /** Appends a new column to the grid. */
  public B_2 Ă() {
    B_2 column = new B_2(columns.size());
    columns.add(column);
    return column;
  }

  /** Returns the row with the given index, or null if there is none. */
  public D_2 Ą(int index) {
    // Matches the stored index rather than the list position, and gives null for an index outside
    // the grid.
    for (I cursor = rows.Ɔ(); cursor.ă(); cursor.Ă()) {
      D_2 row = (D_2) cursor.Ą();
      if (row.getIndex() == index) {
        return row;
      }
    }
    return null;
  }

  /** Returns the column with the given index, or null if there is none. */
  public B_2 Ă(int index) {
    for (I cursor = columns.Ɔ(); cursor.ă(); cursor.Ă()) {
      B_2 column = (B_2) cursor.Ą();
      if (column.getIndex() == index) {
        return column;
      }
    }
    return null;
  }

  /** Returns the list of the rows ({@link D_2}). */
  public b getRows() {
    return rows;
  }

  /** Returns the list of the columns ({@link B_2}). */
  public b getColumns() {
    return columns;
  }

  /** Returns the id of the cell in the given row and column. */
  public y.G.B.E ā(D_2 row, B_2 column) {
    return new y.G.B.E(row, column);
  }

  /** Returns the id of the span of the cells of all rows in the columns from first to last. */
  public y.G.B.E ā(B_2 first, B_2 last) {
    // Covers every row from 0 to size − 1; a grid without rows gives an empty row span.
    return ā(0, first.getIndex(), rows.size() - 1, last.getIndex());
  }

  /** Returns the id of the span of the cells of all columns in the rows from first to last. */
  public y.G.B.E ā(D_2 first, D_2 last) {
    return ā(first.getIndex(), 0, last.getIndex(), columns.size() - 1);
  }

  /**
   * Returns the id of the span of all cells from the start row and column to the end row and
   * column, by index and both inclusive.
   */
  public y.G.B.E ā(int startRow, int startColumn, int endRow, int endColumn) {
    // Example: ā(1, 0, 2, 1) takes rows 1 and 2 and columns 0 and 1, which is four cells; a start
    // above its end leaves that span empty.
    List rowSpan = new ArrayList();
    for (int i = startRow; i <= endRow; i++) {
      rowSpan.add(Ą(i));
    }
    List columnSpan = new ArrayList();
    for (int i = startColumn; i <= endColumn; i++) {
      columnSpan.add(Ă(i));
    }
    return new y.G.B.E(rowSpan, columnSpan);
  }
}
