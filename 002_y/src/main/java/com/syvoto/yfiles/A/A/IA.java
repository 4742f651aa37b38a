package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import y.J.G;
import y.J.LA;
import y.J.TA;

/**
 * Base of the painters of BPMN node shapes. A subclass gives the outline of the node in
 * {@link #ć(LA)}; this class fills the outline, draws the (possibly more detailed) line shape of
 * {@link #Ē(LA, Graphics2D)} with the stroke of {@link #ą(LA, boolean)}, tests hits against the
 * outline and provides the inner area of the shape for decorations.
 */
public abstract class IA extends G implements TA.K {

  /**
   * Returns the outline of the node.
   */
  abstract Shape ć(LA node);

  /**
   * Returns the shape whose lines are drawn for the node. By default this is the outline.
   */
  Shape Ē(LA node, Graphics2D gfx) {
    return ć(node);
  }

  /**
   * Returns the area inside the shape that decorations like icons may use. By default this is the
   * bounding box of the node.
   */
  Rectangle2D Ĉ(LA node) {
    return node.getBoundingBox();
  }

  /**
   * Checks whether the node uses the configuration whose strokes and icon colors are derived from
   * its BPMN style.
   */
  boolean ĉ(LA node) {
    return x.Đ(node);
  }

  /**
   * Returns the stroke the lines of the node are drawn with. By default this is the line type of
   * the node.
   */
  protected Stroke ą(LA node, boolean selected) {
    return node.getLineType();
  }

  /**
   * Maps a shape given in unit coordinates around the origin (from -0.5 to 0.5 on both axes) onto
   * the given box.
   */
  Shape ā(Shape unitShape, Rectangle2D box) {
    final AffineTransform transform = new AffineTransform();
    // The transform scales first and then translates, so a unit point lands relative to the box
    // center: (0.5, 0.5) in box (10, 20, 40, 30) becomes (30 + 20, 35 + 15) = (50, 50), the
    // bottom-right corner.
    transform.translate(box.getCenterX(), box.getCenterY());
    transform.scale(box.getWidth(), box.getHeight());
    return transform.createTransformedShape(unitShape);
  }

  /**
   * Fills the outline and draws the line shape of the node.
   */
  protected void ā(LA node, Graphics2D gfx, boolean sloppy) {
    // The outline is filled before any lines are drawn, so the lines stay on top of the fill.
    if (ć(node, gfx)) {
      gfx.fill(ć(node));
    }
    if (Ĉ(node, gfx)) {
      // In sloppy mode the plain outline is drawn and the more detailed shape of Ē is never built.
      gfx.draw(sloppy ? ć(node) : Ē(node, gfx));
    }
  }

  /**
   * Sets the line color of the node and the stroke of {@link #ą(LA, boolean)}.
   */
  protected boolean Ĉ(LA node, Graphics2D gfx) {
    // When the inherited check fails, the stroke is left unchanged and no lines are drawn.
    if (!super.Ĉ(node, gfx)) {
      return false;
    }
    final Stroke stroke = ą(node, node.isSelected());
    // A null stroke keeps whatever stroke the graphics already has.
    if (stroke != null) {
      gfx.setStroke(stroke);
    }
    return true;
  }

  /**
   * A node contains the points inside its outline.
   */
  public boolean ā(LA node, double x, double y) {
    // Hits are tested against the outline only, so parts of the line shape outside it do not
    // count.
    return ć(node).contains(x, y);
  }
}
