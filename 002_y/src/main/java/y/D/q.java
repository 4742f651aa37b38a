package y.D;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer for the value of an option editor ({@link w.R}): while the editor it is
 * told of has an undefined value, the cell is shown empty.
 */
class q extends DefaultTableCellRenderer implements w.R {
  private K editor;

  public void Ą(final K editor) {
    this.editor = editor;
  }

  public K Ŏ() {
    return editor;
  }

  public Component getTableCellRendererComponent(final JTable table, final Object value,
      final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    // While the editor's value is undefined, the cell is empty whatever the table passes. Without
    // an editor, the value is shown as given.
    final Object shown = editor != null && editor.ĉ() ? "" : value;
    return super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
  }
}
