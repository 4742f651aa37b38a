/*
 * Draws a line grid: paint works out where the first vertical and horizontal lines fall in the
 * clip and steps across it by the zoomed spacing. Each line is handed to b as a LineRenderData,
 * and b draws it across the whole clip with the given pen.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Paints a grid defined by a {@link GridInfo} object into a Graphics2D.
 */
final class LineGridVisual extends AbstractGridVisual {
  /**
   * One Line2D is reused for every line drawn and reset by setLine each time.
   */
  private Line2D line;

  LineGridVisual() {
    line = new Line2D.Double();
  }

  @Override
  public double dk() {
    return 1.5;
  }

  @Override
  public GridStyle ck() {
    return GridStyle.LINES;
  }

  @Override
  public void paint(final IRenderContext context, Graphics2D g) {
    GridInfo info = gk();
    double spacingV = info.getVerticalSpacing();
    double spacingH = info.getHorizontalSpacing();
    Pen pen = bk();

    double tx = info.getOrigin()
        .getX();
    double ty = info.getOrigin()
        .getY();
    RectD c = context.getClip();
    PointD clipP1 = c.getTopLeft();
    double clipW = c.getWidth();
    double clipH = c.getHeight();
    double zoom = context.getZoom();
    // Java's % keeps the dividend's sign, so this is the offset back to the previous grid line.
    // For example, clip left 25, origin 0, spacing 10 and zoom 2 give -(5)*2 = -10.
    double currentX = -((clipP1.getX() - tx) % spacingH) * zoom;
    double currentY = -((clipP1.getY() - ty) % spacingV) * zoom;
    double clipX2 = clipW * zoom;
    double clipY2 = clipH * zoom;
    double spacingH2 = spacingH * zoom;
    double spacingV2 = spacingV * zoom;

    // The transform is restored in finally so the caller's Graphics2D is left as it was, even if
    // drawing throws.
    AffineTransform oldTx = g.getTransform();
    try {
      g.transform(context.getToViewTransform());
      // Being a do-while, this draws at least one line in each direction, then stops once the
      // position passes the zoomed clip width or height.
      do {
        LineRenderData data = new LineRenderData(pen, currentX, currentY, true);
        this.b(context, g, data);
        currentX += spacingH2;
      } while (!(currentX > clipX2));
      do {
        LineRenderData data = new LineRenderData(pen, currentX, currentY, false);
        this.b(context, g, data);
        currentY += spacingV2;
      } while (!(currentY > clipY2));
    } finally {
      g.setTransform(oldTx);
    }
  }

  @Override
  protected void b(IRenderContext context, Graphics2D g, RenderData data) {
    // remember old paint and stroke
    Paint oldPaint = g.getPaint();
    // pen.adopt changes the graphics state, so paint and stroke are saved and put back in finally.
    Stroke oldStroke = g.getStroke();
    try {
      // adopt the graphics to the current situation
      Pen pen = data.getPen();
      if (pen != null) {
        pen.adopt(g);
      }
      // paints a vertical or a horizontal line across the clip
      if (data instanceof LineRenderData) {
        // Both clip corners are turned into view coordinates so each line spans the full visible
        // clip.
        RectD c = context.getClip();
        PointD clip1 = context.toViewCoordinates(c.getTopLeft());
        PointD clip2 = context.toViewCoordinates(c.getBottomRight());

        if (((LineRenderData) data).vertical) {
          line.setLine(data.getCurrentPosX(), clip1.getY(), data.getCurrentPosX(), clip2.getY());
        } else {
          line.setLine(clip1.getX(), data.getCurrentPosY(), clip2.getX(), data.getCurrentPosY());
        }
        g.draw(line);
      }
    } finally {
      // clean up
      g.setPaint(oldPaint);
      g.setStroke(oldStroke);
    }
  }

  /**
   * The vertical flag decides whether b draws at the X or at the Y position.
   */
  static class LineRenderData extends RenderData {
    boolean vertical;

    LineRenderData(Pen pen, double currentPosX, double currentPosY, boolean vertical) {
      super(pen, currentPosX, currentPosY);
      this.vertical = vertical;
    }
  }
}
