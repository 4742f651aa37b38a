/*
 * Draws grid lines over the visible part of a view, vertical, horizontal or both, depending on the
 * two constructor flags. Positions are worked out from the grid origin and the cell width and
 * height. Each end point goes through context.Ł before the line is drawn.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.annotation.Nonnull;

final class GridLines extends O {
  private final boolean vertical;

  private final boolean horizontal;

  private final Line2D line = new Line2D.Double();

  public GridLines(boolean horizontal, boolean vertical) {
    this.vertical = vertical;
    this.horizontal = horizontal;
  }

  @Nonnull
  @Override
  public GridStyle Ŧ() {
    //both directions enabled or none enabled
    if (vertical == horizontal) {
      return GridStyle.LINES;
    }

    // Only one flag is set here, so the style names that single direction.
    return vertical ? GridStyle.VERTICAL_LINES : GridStyle.HORIZONTAL_LINES;
  }

  @Override
  protected void ā(IRenderContext context, Graphics2D g, RectD visibleRect, int startCol, int startRow, int endCol, int endRow) {
    PointD gridOrigin = Ū().Ă();
    double cellWidth = Ū().ă();
    double cellHeight = Ū().ā();

    if (vertical) {
      for (int col = startCol; col <= endCol; col++) {
        // Column lines start at the origin's x. For example, with origin x 10, cell width 25 and
        // column 2, the line sits at x 60 and spans from visibleRect.ۓ() to visibleRect.ڲ().
        drawLine(g, context.Ł(new PointD(
                gridOrigin.ڊ() + col * cellWidth,
                visibleRect.ۓ())),
            context.Ł(new PointD(
                gridOrigin.ڊ() + col * cellWidth,
                visibleRect.ڲ())));
      }
    }
    if (horizontal) {
      for (int row = startRow; row <= endRow; row++) {
        drawLine(g, context.Ł(new PointD(
                visibleRect.ے(),
                gridOrigin.ڈ() + row * cellHeight)),
            context.Ł(new PointD(
                visibleRect.ڵ(),
                gridOrigin.ڈ() + row * cellHeight)));
      }
    }
  }

  /**
   * Reuses the single line field, so drawing a line never allocates a new Line2D.
   */
  private void drawLine(Graphics2D g, PointD a, PointD b) {
    this.line.setLine(a.ڋ(), b.ڋ());
    g.draw(this.line);
  }
}
