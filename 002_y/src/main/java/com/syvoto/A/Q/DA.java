package com.syvoto.A.Q;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.NotNull;

import y.J.LA;

/**
 * Shows template values in table cells by a picture: a node template (a node realizer) as its
 * node, an edge template (an edge realizer) as a short line in its line color and line type.
 */
class DA extends DefaultTableCellRenderer {
  private static final int ICON_SIZE = 16;

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // The value is not passed on, so the label starts without text, and only the last branch below
    // sets any.
    final JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    if (value instanceof LA) {
      label.setIcon(new com.syvoto.A.B.S.M((LA) value, ICON_SIZE, ICON_SIZE));
    } else if (value instanceof y.J.y_2) {
      label.setIcon(new EdgeIcon((y.J.y_2) value));
    } else {
      label.setIcon(null);
      label.setText(value == null ? "" : value.toString());
    }
    return label;
  }

  /**
   * A horizontal line drawn like the edges of the given realizer.
   */
  private static final class EdgeIcon implements Icon {
    private final y.J.y_2 realizer;

    EdgeIcon(@NotNull y.J.y_2 realizer) {
      this.realizer = realizer;
    }

    public int getIconWidth() {
      return 2 * ICON_SIZE;
    }

    public int getIconHeight() {
      return ICON_SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      // Color, stroke and hints change only on a copy of the graphics, so they do not reach later
      // painting. dispose releases the copy.
      final Graphics2D gfx = (Graphics2D) g.create();
      try {
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Without a line color or a line type, the copy keeps the color and stroke it was given.
        if (realizer.getLineColor() != null) {
          gfx.setColor(realizer.getLineColor());
        }
        if (realizer.getLineType() != null) {
          gfx.setStroke(realizer.getLineType());
        }
        final int middle = y + getIconHeight() / 2;
        // With ICON_SIZE 16, the line runs from x + 2 to x + 30 at y + 8.
        gfx.drawLine(x + 2, middle, x + getIconWidth() - 2, middle);
      } finally {
        gfx.dispose();
      }
    }
  }
}
