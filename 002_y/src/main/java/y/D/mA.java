/*
 * Serves as both the list renderer and the table renderer, with one shared component. Each call
 * stores the cell's value in the arrow field and sets the label text. The fixed icon reads that
 * field when Swing paints the label afterwards, so it draws the arrow of the most recently
 * configured cell. This works because Swing paints each renderer component right after configuring
 * it.
 */
package y.D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer for arrows ({@link y.J.E}) in lists, combo boxes and tables: a short line with the
 * arrow at its right end, next to the arrow's name.
 */
public class mA extends DefaultListCellRenderer implements TableCellRenderer {
  private static final int WIDTH = 48;
  private static final int HEIGHT = 16;

  private y.J.E arrow;

  /** Creates the renderer. */
  public mA() {
    // super.setIcon is needed because this class's own setIcon ignores every call, which stops
    // list and table code from replacing the arrow icon.
    super.setIcon(new ArrowIcon());
  }

  /** Ignored, so the arrow icon stays in place. */
  public void setIcon(Icon icon) {
    // the arrow icon is fixed at construction
  }

  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean isSelected, boolean cellHasFocus) {
    // The list renderer's own setup (colors, border and text from toString) runs first, then
    // update replaces the text with the arrow's name. If the value is an Icon, the super call's
    // setIcon lands in the ignored override.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    update(value);
    return this;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // The table path sets colors and font by hand, because the setup of DefaultListCellRenderer
    // needs a JList; no focus border is set here.
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    setFont(table.getFont());
    update(value);
    return this;
  }

  private void update(Object value) {
    // Any value that is not an arrow, null included, shows an empty text and a bare line.
    arrow = value instanceof y.J.E ? (y.J.E) value : null;
    setText(arrow != null ? arrow.getName() : "");
  }

  /** Draws a line ending in the current arrow. */
  private final class ArrowIcon implements Icon {
    public int getIconWidth() {
      return WIDTH;
    }

    public int getIconHeight() {
      return HEIGHT;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      // A copy of the graphics is used and disposed, so the antialiasing, stroke and color set
      // here do not leak to the caller.
      final Graphics2D g2 = (Graphics2D) g.create();
      try {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final Color color = c != null ? c.getForeground() : Color.BLACK;
        g2.setColor(color);
        g2.setStroke(new BasicStroke(1f));
        // The line runs from 4 pixels inside the left edge to the tip 4 pixels inside the right
        // edge, centered vertically: at x=0, y=0 it goes from (4, 8) to (44, 8).
        final double cy = y + HEIGHT * 0.5;
        final double tip = x + WIDTH - 4;
        g2.draw(new Line2D.Double(x + 4, cy, tip, cy));
        if (arrow != null) {
          // The transform passed moves the origin to the tip of the line.
          arrow.ā(g2, AffineTransform.getTranslateInstance(tip, cy));
        }
      } finally {
        g2.dispose();
      }
    }
  }
}
