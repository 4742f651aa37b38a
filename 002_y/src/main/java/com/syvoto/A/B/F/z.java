package com.syvoto.A.B.F;

import com.syvoto.A.I_2;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the values of a property by the texts given for them: each value is mapped to a resource
 * key, and the key is looked up in the resources. A value without a key is shown as it is.
 */
public class z implements ListCellRenderer, TableCellRenderer {
  private final Map<?, String> keys;
  private final I_2 resources;
  /**
   * There are separate delegates for lists and tables, so each cell keeps the look of its own
   * component kind. The same delegate serves every cell.
   */
  private final DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
  private final DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();

  public z(@NotNull final Map<?, String> keys, @NotNull final I_2 resources) {
    this.keys = keys;
    this.resources = resources;
  }

  public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                final boolean isSelected, final boolean cellHasFocus) {
    // Only the shown value is replaced; the delegate handles selection and focus.
    return listRenderer.getListCellRendererComponent(list, text(value), index, isSelected, cellHasFocus);
  }

  public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                 final boolean isSelected, final boolean hasFocus,
                                                 final int row, final int column) {
    return tableRenderer.getTableCellRendererComponent(table, text(value), isSelected, hasFocus, row, column);
  }

  /**
   * A value without a key is passed on unchanged, so the delegate shows its own text for it.
   */
  private Object text(final Object value) {
    final String key = keys.get(value);
    return key == null ? value : resources.ā(key);
  }
}
