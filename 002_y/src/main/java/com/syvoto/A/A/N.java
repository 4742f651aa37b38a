package com.syvoto.A.A;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * A tree cell renderer that shows each item in a label: the label is prepared as a tree shows a
 * cell (selection colours, icons), then subclasses fill it in for the item in
 * {@link #ā(JComponent, JLabel, Object, boolean, boolean)}.
 *
 * @param <T> the type of the items shown
 */
public abstract class N<T> implements TreeCellRenderer {
  /**
   * One label serves every cell, as Swing renderers expect. Anything a subclass changes that the
   * default renderer does not set again stays for the next cell.
   */
  private final DefaultTreeCellRenderer label = new DefaultTreeCellRenderer();

  public Component getTreeCellRendererComponent(final JTree tree, final Object value,
                                                final boolean selected, final boolean expanded,
                                                final boolean leaf, final int row,
                                                final boolean hasFocus) {
    label.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // The cast to T is unchecked, so a value of another type fails only where the subclass uses
    // it.
    ā(tree, label, (T) value, selected, hasFocus);
    return label;
  }

  /**
   * Fills in the label for the item shown in the given component.
   */
  protected abstract void ā(JComponent c, @NotNull JLabel label, @NotNull T item, boolean selected,
                            boolean hasFocus);
}
