package com.syvoto.yfiles.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Identifies the cell, or the span of cells, of a {@link PartitionGrid} a node belongs to: all
 * combinations of the given rows and columns.
 */
public class PartitionCellId {

  private final List<RowDescriptor> rows = new ArrayList<RowDescriptor>();
  private final List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
  /**
   * A LinkedHashSet keeps the cells in row-major order and drops a cell that repeats when a row or
   * column is passed twice. Equality and hashing of the id rest on this set alone.
   */
  private final Set<Cell> cells = new LinkedHashSet<Cell>();

  /**
   * Creates the id of a single cell.
   */
  PartitionCellId(RowDescriptor row, ColumnDescriptor column) {
    rows.add(row);
    columns.add(column);
    cells.add(new Cell(row, column));
  }

  /**
   * Creates the id of the span of all cells of the given rows and columns (collections of
   * {@link RowDescriptor}s and {@link ColumnDescriptor}s).
   */
  PartitionCellId(Collection<?> rows, Collection<?> columns) {
    // The casts throw a ClassCastException if a collection holds anything else. Empty collections
    // give an id with no cells, whose getRow and getColumn return null.
    for (Object row : rows) {
      this.rows.add((RowDescriptor) row);
    }
    for (Object column : columns) {
      this.columns.add((ColumnDescriptor) column);
    }
    for (RowDescriptor row : this.rows) {
      for (ColumnDescriptor column : this.columns) {
        cells.add(new Cell(row, column));
      }
    }
  }

  /**
   * Returns the (first) row of the cell.
   */
  public RowDescriptor getRow() {
    return rows.isEmpty() ? null : rows.get(0);
  }

  /**
   * Returns the (first) column of the cell.
   */
  public ColumnDescriptor getColumn() {
    return columns.isEmpty() ? null : columns.get(0);
  }

  /**
   * Whether the id covers more than one cell.
   */
  public boolean isSpanning() {
    return cells.size() > 1;
  }

  /**
   * Returns the cells covered by this id.
   */
  public Collection<Cell> getCells() {
    return Collections.unmodifiableCollection(cells);
  }

  @Override
  public boolean equals(Object o) {
    // Only the covered cells count, so ids built from the same rows and columns in another order
    // are equal, although getRow and getColumn may differ.
    return o instanceof PartitionCellId && ((PartitionCellId) o).cells.equals(cells);
  }

  @Override
  public int hashCode() {
    return cells.hashCode();
  }

  /**
   * One cell: a row and a column.
   */
  public static final class Cell {
    private final RowDescriptor row;
    private final ColumnDescriptor column;

    Cell(RowDescriptor row, ColumnDescriptor column) {
      this.row = row;
      this.column = column;
    }

    public RowDescriptor getRow() {
      return row;
    }

    public ColumnDescriptor getColumn() {
      return column;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Cell)) {
        return false;
      }
      Cell other = (Cell) o;
      // Descriptors are compared by identity, not by index, so a row whose index is reassigned
      // still denotes the same cell. hashCode uses identity hashes to match.
      return other.row == row && other.column == column;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(row) * 31 + System.identityHashCode(column);
    }
  }
}
