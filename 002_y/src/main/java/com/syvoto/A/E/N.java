/*
 * Turns the children of a configuration node into a Swing combo box. ċ reads the children once,
 * when it builds the box. The renderer shows each child by its name, looked up through the
 * resources when the context has them. Choosing a child asks A_2 for that child's action and runs
 * it, with an event whose source is the combo box.
 */
package com.syvoto.A.E;

import com.syvoto.A.X.X;
import com.syvoto.A.a.O;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a combo box whose items are the children of a node of the configuration tree. Choosing an
 * item performs the action created for it, with the combo box as the source of the event.
 */
public class N {
  private final X model;
  private final A_2 actions;

  public N(@NotNull X model, @NotNull A_2 actions) {
    this.model = model;
    this.actions = actions;
  }

  /**
   * Builds the combo box; the context provides the resources of the item texts, if it holds any.
   */
  @NotNull
  public Component ċ(@NotNull O context) {
    // May be null; the names are then shown as they are.
    final com.syvoto.A.I_2 resources = context.ā(com.syvoto.A.I_2.class);
    // The items are a copy: children added to the model later do not appear in this combo box.
    final JComboBox combo = new JComboBox(model.Ē().toArray());
    combo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                    final boolean isSelected, final boolean cellHasFocus) {
        Object text = value;
        // Items that are not X are passed to the default renderer unchanged.
        if (value instanceof X) {
          final String name = ((X) value).getName();
          text = resources != null ? resources.ā(name) : name;
        }
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
    combo.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        final Object item = combo.getSelectedItem();
        // A null selection, or one that is not an X, runs no action.
        if (item instanceof X) {
          // A fresh action is requested for each choice; the new event keeps the id and command of
          // the original but names the combo box as its source.
          actions.ā((X) item).actionPerformed(new ActionEvent(combo, e.getID(), e.getActionCommand()));
        }
      }
    });
    return combo;
  }

  /**
   * Creates the action of an item.
   */
  public interface A_2 {
    /**
     * Returns the action performed when the given item is chosen.
     */
    @NotNull
    Action ā(@NotNull X item);
  }
}
