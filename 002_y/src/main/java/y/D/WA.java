package y.D;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editors of icon items ({@link URLIconItem}).
 */
final class WA {
  private WA() {
  }

  /** Returns a new cell editor for the values of the item. */
  static TableCellEditor ā(final URLIconItem item) {
    return new IconCellEditor(item);
  }

  /**
   * Offers the icons of the item's handler in a combo box, the empty value first if the item
   * allows it, and a last entry that lets the user browse for an image file if the item allows
   * that. A chosen file becomes a value through the handler.
   */
  static final class IconCellEditor extends AbstractCellEditor implements TableCellEditor {
    /** The entry that opens the file chooser. */
    private static final String BROWSE = "...";

    private final URLIconItem item;
    private final JComboBox box = new JComboBox();
    private Object value;
    /**
     * This is set while the model is rebuilt. Replacing the model fires action events, and those
     * must not count as the user choosing.
     */
    private boolean filling;

    IconCellEditor(final URLIconItem item) {
      this.item = item;
      if (item.ā(URLIconItem.ATTRIBUTE_LISTCELL_RENDERER) instanceof ListCellRenderer) {
        box.setRenderer((ListCellRenderer) item.ā(URLIconItem.ATTRIBUTE_LISTCELL_RENDERER));
      }
      box.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (!filling) {
            choose(box.getSelectedItem());
          }
        }
      });
    }

    public Component getTableCellEditorComponent(final JTable table, final Object current,
        final boolean isSelected, final int row, final int column) {
      // The value is kept so that a cancelled or unchanged edit gives back the value the cell had.
      value = current;
      filling = true;
      try {
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (flag(URLIconItem.ALLOW_EMPTY_ICON)) {
          model.addElement(item.ā(URLIconItem.EMPTY_ICON_VALUE));
        }
        final Collection icons = item.getHandler() == null ? null : item.getHandler().getIcons();
        if (icons != null) {
          for (Iterator it = icons.iterator(); it.hasNext();) {
            final Object icon = it.next();
            model.addElement(icon instanceof Icon ? new IconURLValue((Icon) icon, null) : icon);
          }
        }
        // A current value that is not among the handler's icons is added, so the box can still
        // show it as selected.
        if (current != null && model.getIndexOf(current) < 0) {
          model.addElement(current);
        }
        // The browse entry is added last, after every real value. Choosing it opens the chooser
        // instead of becoming the value.
        if (flag(URLIconItem.ALLOW_BROWSE)) {
          model.addElement(BROWSE);
        }
        model.setSelectedItem(current);
        box.setModel(model);
      } finally {
        filling = false;
      }
      return box;
    }

    private boolean flag(final String key) {
      // Only a Boolean TRUE counts; a missing or otherwise typed attribute means the option is
      // off.
      return Boolean.TRUE.equals(item.ā(key));
    }

    private void choose(final Object selected) {
      // The browse text never becomes the value: either a file's value is taken or the edit is
      // cancelled.
      if (BROWSE.equals(selected)) {
        final Object chosen = browse();
        if (chosen == null) {
          cancelCellEditing();
          return;
        }
        value = chosen;
      } else {
        value = selected;
      }
      stopCellEditing();
    }

    /** Lets the user pick an image file; returns its value, or null if none was picked. */
    private Object browse() {
      final JFileChooser chooser = new JFileChooser();
      chooser.setFileFilter(new ImageFileFilter());
      // Without a handler no value can be made from a file, so this counts as nothing picked.
      if (chooser.showOpenDialog(box) != JFileChooser.APPROVE_OPTION
          || item.getHandler() == null) {
        return null;
      }
      final File file = chooser.getSelectedFile();
      try {
        return item.getHandler().createValue(file.toURI().toURL());
      } catch (MalformedURLException e) {
        return null;
      }
    }

    public Object getCellEditorValue() {
      return value;
    }
  }
}
