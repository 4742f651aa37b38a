package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.annotation.Nonnull;

/**
 * A class that is responsible for painting horizontal and vertical grid lines.
 */
final class GridLinePainter extends AbstractGridPainter {
  private final boolean verticalLines;
  private final boolean horizontalLines;
  private final Line2D line = new Line2D.Double();

  /**
   * Constructs a new instance.
   * @param horizontalLines whether to paint horizontal lines
   * @param verticalLines whether to paint vertical lines
   */
  public GridLinePainter(final boolean horizontalLines, final boolean verticalLines) {
    this.verticalLines = verticalLines;
    this.horizontalLines = horizontalLines;
  }

  /**
   * Determines whether to draw horizontal/vertical lines or both.
   */
    @Override
  @Nonnull
  public GridStyle getGridStyle() {
    // Equal flags map to LINES, including when both are false.
    return this.verticalLines == this.horizontalLines ? GridStyle.LINES : (this.verticalLines
                                                                 ? GridStyle.VERTICAL_LINES
                                                                 : GridStyle.HORIZONTAL_LINES);
  }

  /**
   *  Actually paints the grid in the given rectangle.
   * @see AbstractGridPainter#paintGrid(IRenderContext,Graphics2D,RectD,int,int,int,int)
   */
    @Override
  protected void paintGrid(
          final IRenderContext context,
          final Graphics2D g,
          final RectD clipWorldRectangle,
          int startIndexX,
          int startIndexY,
          int endIndexX,
          int endIndexY) {
    // Grid line i lies at origin plus i times spacing; e.g. origin 10, spacing 25, i = 3 gives x =
    // 85.
    PointD o = currentGridInfo().getOrigin();
    double dx = currentGridInfo().getHorizontalSpacing();
    double dy = currentGridInfo().getVerticalSpacing();

    if (verticalLines) {
      // draw vertical lines
      for (int i = startIndexX; i <= endIndexX; i++) {
        // Lines span exactly the clip rectangle and are converted to view coordinates before
        // drawing.
        drawLine(g,
                 context.toViewCoordinates(new PointD(o.getX() + i * dx,
                                                      clipWorldRectangle.getMinY())),
                 context.toViewCoordinates(new PointD(o.getX() + i * dx,
                                                      clipWorldRectangle.getMaxY())));
      }
    }

    if (horizontalLines) {
      // draw horizontal lines
      for (int i = startIndexY; i <= endIndexY; i++) {
        drawLine(g,
                 context.toViewCoordinates(new PointD(clipWorldRectangle.getMinX(),
                                                      o.getY() + i * dy)),
                 context.toViewCoordinates(new PointD(clipWorldRectangle.getMaxX(),
                                                      o.getY() + i * dy)));
      }
    }
  }

  /**
   * Reuses one Line2D instance, so this painter must not be used from several threads at once.
   */
  private void drawLine(final Graphics2D g, PointD start, final PointD end) {
    line.setLine(start.toPoint2D(), end.toPoint2D());
    g.draw(line);
  }
}
