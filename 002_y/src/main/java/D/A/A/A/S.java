package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the direct data symbol: a cylinder lying on its side. The end ellipses are a fifth
 * of the width wide; the front half of the right ellipse is drawn as an inner line.
 */
public class S extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, w = 100 gives e = 10. The caps meet the sides at x + 10 and x + 90, and each
    // end bulges out to about the bounds.
    final double e = 0.1 * w;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + e, y);
    path.lineTo(x + w - e, y);
    path.curveTo(x + w + 0.33 * e, y, x + w + 0.33 * e, y + h, x + w - e, y + h);
    path.lineTo(x + e, y + h);
    path.curveTo(x - 0.33 * e, y + h, x - 0.33 * e, y, x + e, y);
    path.closePath();
    return path;
  }

  protected Shape Ŀ(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    final double e = 0.1 * w;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + w - e, y);
    // The controls at 2.33 * e make the front line reach about x + w - 2e, which is x + 80 for w =
    // 100.
    path.curveTo(x + w - 2.33 * e, y, x + w - 2.33 * e, y + h, x + w - e, y + h);
    return path;
  }
}
