package y.D;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;

/**
 * Renders the values of icon items ({@link URLIconItem}): icons and {@link IconURLValue}s are
 * drawn as images by the {@link ImageItemRenderer} (an empty value as "no image"); other values
 * are passed on unchanged.
 */
public class y_2 extends ImageItemRenderer {
  public y_2(final _A resources, final int maxWidth, final int maxHeight) {
    super(resources, maxWidth, maxHeight);
  }

  public Component getListCellRendererComponent(final JList list, final Object value,
      final int index, final boolean isSelected, final boolean cellHasFocus) {
    // The value is converted before the base renderer sees it, so list and table cells show the
    // same image.
    return super.getListCellRendererComponent(list, image(value), index, isSelected, cellHasFocus);
  }

  public Component getTableCellRendererComponent(final JTable table, final Object value,
      final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    return super.getTableCellRendererComponent(table, image(value), isSelected, hasFocus, row,
        column);
  }

  /** Turns an icon value into an image value; null for an empty one. */
  private static Object image(final Object value) {
    if (value instanceof IconURLValue) {
      final IconURLValue icon = (IconURLValue) value;
      if (icon.isEmpty()) {
        return null;
      }
      // An empty value gives null, which the base renderer shows as no image. A value with a URL
      // but no icon keeps its URL with a null image.
      return new oA(icon.getIcon() == null ? null : toImage(icon.getIcon()), icon.Ă());
    }
    if (value instanceof Icon) {
      return new oA(toImage((Icon) value), null);
    }
    return value;
  }

  private static BufferedImage toImage(final Icon icon) {
    // Math.max(1, ...) keeps the image at least 1x1, because BufferedImage rejects a zero or
    // negative size; an icon reporting -1 still gets an image.
    final BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()),
        Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = image.createGraphics();
    try {
      icon.paintIcon(null, g, 0, 0);
    } finally {
      // Disposing in finally releases the graphics even if painting throws.
      g.dispose();
    }
    return image;
  }
}
