/*
 * A table model that maps each row to an object through the abstract ā(int) and shows it in three
 * fixed columns; subclasses supply ā and getRowCount.
 */
package com.syvoto.A.Q;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.Nullable;

/**
 * A table of custom attributes ({@link com.syvoto.A.D.I}), one per row: the columns show the name,
 * the type of the values and the default value of each attribute.
 */
public abstract class E extends AbstractTableModel {
  private static final String[] COLUMNS = {"Name", "Type", "Default"};

  /**
   * Returns the attribute shown in the given row, or <code>null</code> if there is none.
   */
  @Nullable
  public abstract Object ā(int row);

  public int getColumnCount() {
    return COLUMNS.length;
  }

  @Override
  public String getColumnName(final int column) {
    // Valid columns are 0 to 2; a larger index throws ArrayIndexOutOfBoundsException.
    return COLUMNS[column];
  }

  public Object getValueAt(final int row, final int column) {
    final Object item = ā(row);
    if (!(item instanceof com.syvoto.A.D.I)) {
      return null;
    }
    final com.syvoto.A.D.I<?> attribute = (com.syvoto.A.D.I<?>) item;
    switch (column) {
      case 0:
        return attribute.getName();
      case 1:
        return attribute.getType().getSimpleName();
      default:
        // Every column index past 1 returns the default value; given COLUMNS, only column 2
        // reaches this branch.
        return attribute.getDefaultValue();
    }
  }
}
