/*
 * Table cell editor whose editing component is a button that pops up a template menu for the
 * column's class. The popup is built by PopupMenuBuilder using the optional criterion. Its
 * callback either stores the chosen template and stops editing, or cancels editing. The popup
 * opens by itself once the button is on screen, and again when the button is clicked.
 */
package com.syvoto.A.Q;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits template values in table cells: the cell becomes a button that opens the popup of the
 * templates of the column's type (see {@link PopupMenuBuilder}), limited to those the criterion accepts. Choosing
 * a template ends the editing with it; closing the popup without a choice cancels the editing.
 */
class t extends AbstractCellEditor implements TableCellEditor {
  /**
   * The one button is reused for every cell this editor edits.
   */
  private final JButton button = new JButton("...");
  @Nullable
  private y.E.G criteria;
  /**
   * Replaced by the column class each time editing starts; it picks both the templates offered and
   * the type the chosen entry is asked for.
   */
  private Class<?> valueType = Object.class;
  private Object value;

  t() {
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showPopup();
      }
    });
  }

  /**
   * Sets the criterion the offered templates have to meet.
   */
  void setCriteria(@NotNull y.E.G criteria) {
    this.criteria = criteria;
  }

  public Object getCellEditorValue() {
    return value;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // The cell's current value is kept, so stopping without a new template would return it
    // unchanged.
    this.value = value;
    this.valueType = table.getColumnClass(column);
    // the popup opens as soon as the button is shown
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        if (button.isShowing()) {
          showPopup();
        }
      }
    });
    return button;
  }

  private void showPopup() {
    final PopupMenuBuilder builder = new PopupMenuBuilder();
    // The criterion is passed only when one was set; otherwise the builder keeps its own setting.
    if (criteria != null) {
      builder.setCriteria(criteria);
    }
    final JPopupMenu menu = builder.ā(valueType, new h() {
      public void ā(com.syvoto.A.X.X entry, boolean menuItem) {
        // The entry is asked for an object of the column class; an entry that cannot supply one
        // cancels the edit, so the cell keeps its old value.
        final Object template = entry.ā(valueType);
        if (template != null) {
          value = template;
          stopCellEditing();
        } else {
          cancelCellEditing();
        }
      }

      public void ā() {
        cancelCellEditing();
      }
    });
    // The popup is placed just below the button, at its left edge.
    menu.show(button, 0, button.getHeight());
  }
}
