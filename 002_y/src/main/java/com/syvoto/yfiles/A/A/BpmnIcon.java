/*
 * Abstract base for icons drawn into a node. The painting method asks the subclass for a shape
 * and, when one is returned, fills and then strokes it, each only if the inherited check allows
 * it. Hit testing goes through getShape instead. Subclasses build shapes in unit coordinates and
 * place them with an affine transform that moves them to a center and scales them evenly.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import y.J.G;
import y.J.LA;
import y.J.TA.K;

public abstract class BpmnIcon extends G implements K {

  public static final String LINE_COLOR_KEY = "com.syvoto.bpmn.icon.line.color";
  public static final String FILL_KEY = "com.syvoto.bpmn.icon.fill";
  public static final String FILL2_KEY = "com.syvoto.bpmn.icon.fill2";
  private double size;

  static {
    // instantiated for its side effects only
    new com.syvoto.yfiles.A.B_2();
  }

  BpmnIcon() {
    // Default icon size is 15.
    size = 15;
  }

  public double getSize() {
    return size;
  }

  public void setSize(double size) {
    this.size = size;
  }

  /**
   * A null shape from createShape skips painting entirely.
   */
  protected void ā(LA node, Graphics2D gfx, boolean paintSelected) {
    final Shape shape = createShape(node, gfx);
    if (shape != null) {
      paintShape(node, gfx, shape);
    }
  }

  /**
   * AN override point for subclasses.
   */
  abstract Shape getShape(LA node);

  abstract Shape createShape(LA node, Graphics2D gfx);
  
  abstract Rectangle2D getBounds(LA node);
  
  /**
   * getShape must not return null here, since contains is called on its result directly.
   */
  public boolean ā(LA node, double x, double y) {
    return getShape(node).contains(x, y);
  }

  /**
   * Filling before drawing keeps the outline on top of the fill.
   */
  private void paintShape(LA node, Graphics2D gfx, Shape shape) {
    if (ć(node, gfx)) {
      gfx.fill(shape);
    }
    if (Ĉ(node, gfx)) {
      gfx.draw(shape);
    }
  }

  /**
   * The second color is only looked at when the first is non-null. The gradient runs cyclically
   * from the node's top-left corner to its bottom-right corner, and selection darkens both colors.
   */
  protected Paint Ą(LA node, boolean paintSelected) {
    Color fillColor = Ć(node, paintSelected);
    if (fillColor != null) {
      if (paintSelected) fillColor = ā(fillColor);
      Color fillColor2 = Ĉ(node, paintSelected);
      if (fillColor2 != null) {
        if (paintSelected) fillColor2 = ā(fillColor2);
        return new GradientPaint((float) node.getX(), (float) node.getY(), fillColor,
            (float) (node.getX() + node.getWidth()), (float) (node.getY() + node.getHeight()), fillColor2, true);
      }
    }
    return fillColor;
  }

  Shape transformShape(Shape shape, Rectangle2D bounds) {
    // Taking the smaller side keeps the aspect ratio: 40x20 bounds give size 20, so the unit shape
    // covers a 20x20 box centered in the bounds.
    final double size = Math.min(bounds.getWidth(), bounds.getHeight());
    return transformShape(shape, bounds.getCenterX(), bounds.getCenterY(), size);
  }

  Shape transformShape(Shape shape, double centerX, double centerY, double size) {
    final AffineTransform transform = new AffineTransform();
    // Translating before scaling maps a shape point (px, py) to (centerX + px*size, centerY +
    // py*size), so a shape spanning -0.5..0.5 covers exactly size around the center.
    transform.translate(centerX, centerY);
    transform.scale(size, size);
    return transform.createTransformedShape(shape);
  }

  boolean usesSelection(LA node) {
    return x.Đ(node);
  }
}
