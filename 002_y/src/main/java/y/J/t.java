package y.J;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A node painter for configured realizers ({@link TA}) that draws the node as one of the shapes of
 * {@link f} (by shape type). The shape is filled with the fill color of the node, or with a
 * gradient from the fill color to the second fill color, and outlined with the line color and line
 * type. Subclasses change the colors, the paint, or how the shape is filled and outlined.
 */
public class t implements TA.L, TA.K {
  private final byte shapeType;

  /** Creates a painter for the given shape type of {@link f}. */
  public t(final byte shapeType) {
    this.shapeType = shapeType;
  }

  /** Returns the shape type this painter draws. */
  public byte getShapeType() {
    return shapeType;
  }

  /** Returns the outline of the node. */
  protected Shape shapeOf(final LA node) {
    return f.shape(shapeType, node.getX(), node.getY(), node.getWidth(), node.getHeight());
  }

  /** Paints the node: the shape is filled, then outlined. */
  public void Ă(final LA node, final Graphics2D g) {
    if (!node.isVisible()) {
      return;
    }
    final Shape shape = shapeOf(node);
    // The caller's paint is put back after filling and outlining.
    final Paint paint = g.getPaint();
    // The fill comes first, so the outline is drawn on top of it.
    ă(node, g, shape);
    Ă(node, g, shape);
    g.setPaint(paint);
  }

  /** Paints a fast picture of the node: the shape filled with the plain fill color and outlined. */
  public void ā(final LA node, final Graphics2D g) {
    if (!node.isVisible()) {
      return;
    }
    final Shape shape = shapeOf(node);
    final Color color = g.getColor();
    // The fast picture ignores selection and the second color, so it never draws a gradient.
    final Color fill = Ć(node, false);
    // A transparent node gets only its outline.
    if (fill != null && !node.isTransparent()) {
      g.setColor(fill);
      g.fill(shape);
    }
    Ă(node, g, shape);
    g.setColor(color);
  }

  /** Returns whether the shape of the node contains the point <code>(x, y)</code>. */
  public boolean ā(final LA node, final double x, final double y) {
    // Hit testing uses the same shape as painting, so points in the bounding box but outside the
    // shape miss.
    return shapeOf(node).contains(x, y);
  }

  /** Fills the shape with the paint of {@link #Ą(LA, boolean)}, unless the node is transparent. */
  protected void ă(final LA node, final Graphics2D g, final Shape shape) {
    if (node.isTransparent()) {
      return;
    }
    // The selected state also depends on the graphics, so subclasses may give selected nodes other
    // colors.
    final Paint paint = Ą(node, isSelected(node, g));
    if (paint != null) {
      g.setPaint(paint);
      g.fill(shape);
    }
  }

  /** Outlines the shape with the color of {@link #ă(LA, boolean)} and the line type of the node. */
  protected void Ă(final LA node, final Graphics2D g, final Shape shape) {
    final Color color = ă(node, isSelected(node, g));
    if (color != null) {
      g.setStroke(node.getLineType());
      g.setColor(color);
      g.draw(shape);
    }
  }

  /**
   * Returns the paint the shape is filled with: null without a first fill color, the first fill
   * color without a second one, else a gradient from the top left to the bottom right corner.
   */
  protected Paint Ą(final LA node, final boolean selected) {
    final Color color1 = Ć(node, selected);
    if (color1 == null) {
      return null;
    }
    final Color color2 = Ĉ(node, selected);
    if (color2 == null) {
      return color1;
    }
    // The gradient runs along the diagonal of the node's box, e.g. a node at (10, 20) of size 40
    // by 30 goes from (10, 20) to (50, 50); being cyclic, it repeats beyond those corners.
    return new GradientPaint((float) node.getX(), (float) node.getY(), color1,
        (float) (node.getX() + node.getWidth()), (float) (node.getY() + node.getHeight()), color2, true);
  }

  /** Returns the first fill color: the fill color of the node. */
  protected Color Ć(final LA node, final boolean selected) {
    return node.getFillColor();
  }

  /** Returns the second fill color: the second fill color of the node, or null. */
  protected Color Ĉ(final LA node, final boolean selected) {
    return node.getFillColor2();
  }

  /** Returns the outline color: the line color of the node, or null. */
  protected Color ă(final LA node, final boolean selected) {
    return node.getLineColor();
  }

  /** Returns whether the node is selected and the graphics asks for selection painting. */
  static boolean isSelected(final LA node, final Graphics2D g) {
    return node.isSelected() && wB.ą(g);
  }
}
