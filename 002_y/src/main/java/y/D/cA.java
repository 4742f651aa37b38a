package y.D;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * The model of a {@link ToggleTable}: the rows of an {@link OptionTableModel} (group rows and item
 * rows of a root), passed through unchanged. Changes of the rows are reported as changes of this
 * model.
 */
class cA extends AbstractTableModel {
  private final OptionTableModel rows;

  /** Creates the model of the rows of the given root. */
  cA(final W root) {
    // Row indices are the same in both models, so no row is translated anywhere in this class.
    this.rows = new OptionTableModel(root);
    rows.addTableModelListener(new TableModelListener() {
      public void tableChanged(final TableModelEvent event) {
        // The event is fired again with this model as its source, so table listeners see their own
        // model. Rows, column and type are kept unchanged.
        fireTableChanged(new TableModelEvent(cA.this, event.getFirstRow(), event.getLastRow(),
            event.getColumn(), event.getType()));
      }
    });
  }

  /** Returns whether the row stands for a group. */
  boolean ā(final int row) {
    return rows.isGroupRow(row);
  }

  public int getRowCount() {
    return rows.getRowCount();
  }

  public int getColumnCount() {
    return rows.getColumnCount();
  }

  public Object getValueAt(final int row, final int column) {
    return rows.getValueAt(row, column);
  }

  public void setValueAt(final Object value, final int row, final int column) {
    rows.setValueAt(value, row, column);
  }

  public boolean isCellEditable(final int row, final int column) {
    return rows.isCellEditable(row, column);
  }

  public Class getColumnClass(final int column) {
    return rows.getColumnClass(column);
  }
}
