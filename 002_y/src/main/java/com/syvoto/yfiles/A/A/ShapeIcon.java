package com.syvoto.yfiles.A.A;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.TA;
import y.J.wB;

/**
 * Template class for painting icons.
 */
abstract class ShapeIcon implements T {

  /** used to define the canonical unit coordinates for subclasses */
  static final float UNIT = 1.0f;

  public void ā(LA node, Graphics2D gfx, Rectangle2D bounds) {
    // Invisible nodes paint nothing.
    if (!node.isVisible()) return;

    // Color, stroke and paint are restored in finally, so subclasses may change them even if
    // painting throws.
    final Color c = gfx.getColor();
    final Stroke s = gfx.getStroke();
    final Paint p = gfx.getPaint();
    try {
      paintIcon(node, gfx, bounds);
    } finally {
      gfx.setColor(c); 
      gfx.setStroke(s); 
      gfx.setPaint(p);
    }
  }

  void paintIcon(LA node, Graphics2D gfx, Rectangle2D bounds) {
    // Border lines are drawn after the main shape so they stay on top.
    fillAndDraw(node, gfx, getShape(bounds));
    drawOnly(node, gfx, getBorderShape(bounds));
  }

  /**
   * Returns the actual shape used to fill and stroke.
   */
  protected Shape getShape(Rectangle2D bounds) {
    return transformShape(createShape(),bounds);
  }


//========================================================
//
// Implementation
//
//========================================================


  /**
   * Override this to return the shape that is filled and stroked along the
   * border of the icon's bounds.
   */
  Shape createShape() {
    return null;
  }

  /**
   * Fills the shape using the node's or an explicit fill color if not null
   * and strokes it.
   */
  private void fillAndDraw(LA node, Graphics2D gfx, Shape shape) {
    // A null shape means the subclass defines none, so nothing is painted.
    if (shape == null) return;

    // Double-bordered shapes are filled and stroked with the line paint; without a line style even
    // the fill is skipped.
    if (hasDoubleBorder(node)) {
      if(!applyLineStyle(node, gfx)) return;
      gfx.fill(shape);
      gfx.draw(shape);
    } else {
      if (applyFillStyle(node, gfx)) gfx.fill(shape);
      if (applyLineStyle(node, gfx)) gfx.draw(shape);
    }
  }

  /**
   * Returns the transformed shape describing the border lines.
   */
  protected Shape getBorderShape(Rectangle2D bounds) {
    return transformShape(createBorderShape(), bounds);
  }

  /**
   * Override this to return the border lines shape.
   */
  Shape createBorderShape() {
    return null;
  }

  /**
   * Strokes the shape using the node's line color, or the node's fill color if 
   * the shape is double bordered.
   */
  private void drawOnly(LA node, Graphics2D gfx, Shape shape) {
    if (shape == null) return;

    // Double-bordered border lines use the fill paint, the reverse of fillAndDraw, so they
    // contrast with the line-colored body.
    if (hasDoubleBorder(node)) {
      if(!applyFillStyle(node, gfx)) return;
      gfx.draw(shape);
    } else if (applyLineStyle(node, gfx)) {
      gfx.draw(shape);
    }
  }

  Shape transformShape(Shape shape, Rectangle2D bounds) {
    // Null passes through, so subclasses without border lines paint nothing.
    if (shape == null) return null;
    final AffineTransform transform = new AffineTransform();
    // Width and height scale separately, so unit shapes stretch: 40x20 bounds turn the unit circle
    // into a 40x20 ellipse.
    transform.translate(bounds.getCenterX(), bounds.getCenterY());
    transform.scale(bounds.getWidth(), bounds.getHeight());
    return transform.createTransformedShape(shape);
  }

  /**
   * Sets line paint and stroke on the given graphics object.
   * This method may be overridden by subclasses.
   * @see #getLinePaint(LA, boolean)
   * @see #getStroke(LA, boolean)
   */
  protected boolean applyLineStyle(LA node, Graphics2D gfx) {
    Paint linePaint = null;
    Stroke stroke = null;
    // Nodes that are not TA get no line style, hence no outline; both paint and stroke must be
    // non-null.
    if(node instanceof TA) {
      TA taNode = (TA)node;
      linePaint = getLinePaint(taNode, isSelectedHighlight(node, gfx));
      stroke = getStroke(taNode, isSelectedHighlight(node, gfx));
    }
    if (linePaint != null && stroke != null) {
      gfx.setStroke(stroke);
      gfx.setPaint(linePaint);
      return true;
    }
    return false;
  }



  /**
   * Sets fill paint on the given graphics object.
   * This method may be overridden by subclasses.
   * @see #getFillColor(LA, boolean)
   * @see #getPaint(LA, boolean)
   */
  protected boolean applyFillStyle(LA node, Graphics2D gfx) {
    // Transparent nodes never fill; without gradient support only the plain, possibly darkened,
    // color is used.
    if(node.isTransparent()) return false;
    final boolean selectedHighlight = isSelectedHighlight(node, gfx);
    Paint fillPaint = isGradientSupported(gfx) ? getPaint(node, selectedHighlight) : getFillColor(node, selectedHighlight);
    if(fillPaint == null)
      return false;
    gfx.setPaint(fillPaint);
    return true;
  }

  protected boolean hasDoubleBorder(LA node) {
    Y type = x.ď(node);
    if(type != null) {
      // Only Y.ć and Y.Ą give a double border; a null type never does.
      return Y.ć.equals(type) || Y.Ą.equals(type);
    } else {
      return false;
    }
  }

  /**
   * Returns the fill color, darkened when the node is selected
   */
  protected Color getFillColor(LA node, boolean selectedHighlight) {
    final Color fillColor = getFillColor(node);
    if(fillColor == null) {
      return null;
    } else {
      return selectedHighlight ? darken(fillColor) : fillColor;
    }
  }

  /**
   * Returns the fill color, darkened when the node is selected,
   * or a gradient combining the fill and the alternative fill colors
   */
  protected Paint getPaint(LA node, boolean selectedHighlight) {
    // Both colors darken together when selected.
    Color fillColor = getFillColor(node);
    if(fillColor != null) {
      if(selectedHighlight) fillColor = darken(fillColor);
      final Color fillColor2 = getFillColor2(node);
      if(fillColor2 != null) {
        return createGradient(node, fillColor, selectedHighlight ? darken(fillColor2) : fillColor2);
      }
    }
    return fillColor;
  }

  /**
   * Returns the line paint for the the given node.
   * This method may be overridden by subclasses.
   */
  protected Paint getLinePaint(LA node, boolean selectedHighlight) {
    // A style property overrides the node's own line color.
    Color lineColor = getStyleColor(node, BpmnIcon.LINE_COLOR_KEY);
    if(lineColor == null) {
      // use line color
      return node.getLineColor();
    }
    else {
      return lineColor;
    }
  }

  /**
   * Returns the Stroke with which this node is painted.
   * This method may be overridden by subclasses.
   */
  protected Stroke getStroke(LA node, boolean selectedHighlight) {
    return new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  }

  Color darken(Color fillColor) {
    // Each RGB channel scales to 70% and truncates, alpha kept: (200, 100, 51) becomes (140, 70,
    // 35).
    return new Color(Math.max((int) (fillColor.getRed() * .7), 0), Math.max((int) (fillColor.getGreen() * .7), 0), Math.max((int) (fillColor.getBlue() * .7), 0), fillColor.getAlpha());
  }

  GradientPaint createGradient(LA node, Color fillColor1, Color fillColor2) {
    final double x1 = node.getX();
    final double y1 = node.getY();
    return new GradientPaint((float) x1, (float) y1, fillColor1,
        (float) (x1 + node.getWidth()), (float) (y1 + node.getHeight()), fillColor2, true);
  }

  static Color getFillColor(LA node) {
    // Style properties take precedence over the node's own colors, likewise for the second fill
    // color.
    Color fillColor = getStyleColor(node, BpmnIcon.FILL_KEY);
    if(fillColor == null) {
      // use the node's fill color
      return node.getFillColor();
    }
    else {
      return fillColor;
    }
  }

  static Color getFillColor2(LA node) {
    //get an alternative fill color
    Color fillColor = getStyleColor(node, BpmnIcon.FILL2_KEY);
    if (fillColor == null) {
      // use the node's alternative fill color
      return node.getFillColor2();
    } else {
      return fillColor;
    }
  }

  private static Color getStyleColor(LA node, String fillKey) {
    if(node instanceof TA) {
      return (Color) ((TA)node).getStyleProperty(fillKey);
    }
    return null;
  }

  static boolean isGradientSupported(Graphics2D gfx) {
    return wB.Ą(gfx);
  }

  static boolean isSelectedHighlight(LA node, Graphics2D g) {
    // Selection styling applies only to selected nodes and only when the graphics check passes.
    return node.isSelected() && wB.ą(g);
  }
}
