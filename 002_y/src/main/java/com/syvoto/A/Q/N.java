package com.syvoto.A.Q;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

import y.J.LA;

/**
 * Shows palette entries in lists: as a grid of pictures of their nodes, with or without their
 * captions.
 */
final class N {
  /**
   * Pictures are drawn at 32 by 32 pixels.
   */
  private static final int ICON_SIZE = 32;

  private N() {
  }

  /**
   * Lays the given list out as a grid and shows each entry (a node of the configuration tree) by a
   * picture of its node realizer; the caption is shown next to it only if asked for, otherwise as
   * the tool tip.
   */
  static void ā(@NotNull final JList list, final boolean showText) {
    // HORIZONTAL_WRAP fills rows first and wraps them, which makes the grid.
    list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(final JList l, final Object value, final int index,
                                                    final boolean isSelected, final boolean cellHasFocus) {
        // Values that are not configuration nodes get the plain default rendering.
        if (!(value instanceof com.syvoto.A.X.X)) {
          return super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
        }
        final com.syvoto.A.X.X entry = (com.syvoto.A.X.X) value;
        final String caption = T.ā(entry);
        // Without text the cell shows only the picture; the caption then stays reachable as the
        // tool tip.
        final JLabel label = (JLabel) super.getListCellRendererComponent(
            l, showText ? caption : null, index, isSelected, cellHasFocus);
        final LA realizer = entry.ā(LA.class);
        // The same label serves every cell, so the icon is set for each one, and cleared when
        // there is no realizer.
        label.setIcon(realizer != null ? new com.syvoto.A.B.S.M(realizer, ICON_SIZE, ICON_SIZE) : null);
        label.setToolTipText(caption);
        return label;
      }
    });
  }
}
