package com.syvoto.A.Q;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by a list of row objects with fixed column classes and column names.
 * Subclasses map a row to its cell values and tell how rows are created and copied.
 */
public abstract class CA<T> extends AbstractTableModel implements L<T> {
  /**
   * The rows in table order.
   */
  protected final List<T> ā = new ArrayList<T>();

  private final Class<?>[] columnClasses;
  private final String[] columnNames;

  /**
   * The column count comes from the classes; there may be fewer names than classes.
   */
  protected CA(Class<?>[] columnClasses, String[] columnNames) {
    this.columnClasses = columnClasses;
    this.columnNames = columnNames;
  }

  public int getRowCount() {
    return ā.size();
  }

  public int getColumnCount() {
    return columnClasses.length;
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnClasses[column];
  }

  @Override
  public String getColumnName(int column) {
    // Columns without a name get the default letter names of AbstractTableModel, such as "A" or
    // "B".
    return column < columnNames.length ? columnNames[column] : super.getColumnName(column);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return true;
  }

  public T ā(int index) {
    return ā.get(index);
  }

  /**
   * Changes made through these methods fire table events. Direct changes to ā fire none.
   */
  public void Ă(T row) {
    ā.add(row);
    fireTableRowsInserted(ā.size() - 1, ā.size() - 1);
  }

  public void ā(int index, T row) {
    ā.add(index, row);
    fireTableRowsInserted(index, index);
  }

  public void Ă(int index) {
    ā.remove(index);
    fireTableRowsDeleted(index, index);
  }

  public void ā(int first, int second) {
    Collections.swap(ā, first, second);
    // The update covers every row from the lower to the higher index, so the rows between them are
    // repainted too.
    fireTableRowsUpdated(Math.min(first, second), Math.max(first, second));
  }
}
