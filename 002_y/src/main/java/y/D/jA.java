package y.D;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer for the values of an option editor ({@link w.R}): while the editor it is
 * told of has an undefined value, the selected value (index -1, the closed combo box) is shown
 * empty.
 */
class jA extends DefaultListCellRenderer implements w.R {
  private K editor;

  public void Ą(final K editor) {
    this.editor = editor;
  }

  public K Ŏ() {
    return editor;
  }

  public Component getListCellRendererComponent(final JList list, final Object value,
      final int index, final boolean isSelected, final boolean cellHasFocus) {
    // Only the closed box (index -1) is blanked. The open list still shows every value, so a value
    // can still be picked while the editor's value is undefined.
    final Object shown = index < 0 && editor != null && editor.ĉ() ? "" : value;
    return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
  }
}
