package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the cloud symbol: a closed chain of eight bulges around the node's bounds.
 */
public class M extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, w = 100: the points lie 40 from the center, the controls about 57.5, and each
    // bulge's middle about 47.
    final double cx = x + 0.5 * w, cy = y + 0.5 * h;
    // the chain runs through points on an inner ellipse; each bulge reaches out to the bounds
    final int n = 8;
    final Path2D.Double path = new Path2D.Double();
    for (int i = 0; i < n; i++) {
      final double a0 = 2 * Math.PI * i / n;
      final double a1 = 2 * Math.PI * (i + 1) / n;
      final double am = 0.5 * (a0 + a1);
      final double x0 = cx + 0.4 * w * Math.cos(a0), y0 = cy + 0.4 * h * Math.sin(a0);
      final double x1 = cx + 0.4 * w * Math.cos(a1), y1 = cy + 0.4 * h * Math.sin(a1);
      final double xm = cx + 0.5 * w * Math.cos(am) * 1.15, ym = cy + 0.5 * h * Math.sin(am) * 1.15;
      // There is a single moveTo, so the eight curves form one subpath. The last one ends at angle
      // 2π, where the first began.
      if (i == 0) {
        path.moveTo(x0, y0);
      }
      path.quadTo(xm, ym, x1, y1);
    }
    path.closePath();
    return path;
  }
}
