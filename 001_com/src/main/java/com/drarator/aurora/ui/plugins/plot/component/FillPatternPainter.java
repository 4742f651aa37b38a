/*
 * Tiles a rectangle with a pattern painter, walking it row by row in steps of the tile edge length
 * and giving each tile its own translated Graphics, so the painter always draws from (0, 0).
 */
package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class FillPatternPainter {
  public static void paint(Graphics g, Rectangle drawingBounds, FillPatternPaintProvider.I_PatternPainter pPainter) {
    Graphics2D g2d = (Graphics2D) g;
    int rightEdgeX = drawingBounds.x + drawingBounds.width;
    int bottomEdgeY = drawingBounds.y + drawingBounds.height;
    int tileEdgeLength = pPainter.getTileEdgeLength();

    for (int y = drawingBounds.y; y < bottomEdgeY; y += tileEdgeLength) {
      for (int x = drawingBounds.x; x < rightEdgeX; x += tileEdgeLength) {
        // Clip each tile to the drawing bounds so that tiles on the edges do not draw past them.
        int maxWidth = (rightEdgeX - x);
        int maxHeight = (bottomEdgeY - y);
        // For a width of 20 and tile 6, tiles start at offsets 0, 6, 12 and 18, and the last is
        // cut to 2 pixels wide.
        Graphics2D tileGraphics = (Graphics2D) g2d.create(x, y, Math.min(maxWidth, tileEdgeLength), Math.min(maxHeight, tileEdgeLength));
        pPainter.drawPattern(tileGraphics);
        tileGraphics.dispose();
      }
    }
  }
}
