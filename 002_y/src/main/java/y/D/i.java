package y.D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer for line types ({@link y.J.vA}) in lists, combo boxes and tables: a short line drawn
 * with the line type, without text.
 */
public class i extends DefaultListCellRenderer implements TableCellRenderer {
  private static final int WIDTH = 64;
  private static final int HEIGHT = 16;

  private y.J.vA lineType;

  /** Creates the renderer. */
  public i() {
    // The icon is set through super because setIcon below is overridden to ignore every call.
    super.setIcon(new LineIcon());
  }

  /** Ignored, so the line icon stays in place. */
  public void setIcon(Icon icon) {
    // the line icon is fixed at construction
  }

  /** Ignored: the line is shown instead of the value's text. */
  public void setText(String text) {
    // the line icon says it all
  }

  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean isSelected, boolean cellHasFocus) {
    // This is called only for its colors and border; the text it sets is dropped by setText below.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    lineType = value instanceof y.J.vA ? (y.J.vA) value : null;
    setToolTipText(lineType != null ? lineType.toString() : null);
    return this;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // The table path sets its colors by hand, since the list renderer code knows nothing of
    // tables.
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    lineType = value instanceof y.J.vA ? (y.J.vA) value : null;
    setToolTipText(lineType != null ? lineType.toString() : null);
    return this;
  }

  /** Draws a horizontal line with the current line type. */
  private final class LineIcon implements Icon {
    public int getIconWidth() {
      return WIDTH;
    }

    public int getIconHeight() {
      return HEIGHT;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      // A value that is not a line type draws nothing, which leaves the cell empty.
      if (lineType == null) {
        return;
      }
      // The line is drawn on a copy, so its stroke and hints do not leak into the caller's
      // Graphics.
      final Graphics2D g2 = (Graphics2D) g.create();
      try {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(c != null ? c.getForeground() : Color.BLACK);
        g2.setStroke(lineType);
        // The line is centred vertically: with HEIGHT 16 it runs at y + 8, from x + 4 to x + 60.
        final double cy = y + HEIGHT * 0.5;
        g2.draw(new Line2D.Double(x + 4, cy, x + WIDTH - 4, cy));
      } finally {
        g2.dispose();
      }
    }
  }
}
