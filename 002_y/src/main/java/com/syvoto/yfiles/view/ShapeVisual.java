package com.syvoto.yfiles.view;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A visual that paints a shape: filled with a paint and outlined with a pen, either of which may be
 * missing.
 */
public class ShapeVisual implements IVisual {
  /**
   * The pen is held by reference, so changes to a modifiable pen show on the next paint.
   */
  private Shape shape;
  private Pen pen;
  private Paint fill;

  /**
   * Creates a visual without shape, pen or fill.
   */
  public ShapeVisual() {
  }

  /**
   * Creates a visual for the given shape, without pen or fill.
   */
  public ShapeVisual(@Nullable Shape shape) {
    this.shape = shape;
  }

  /**
   * Creates a visual for the given shape, outlined with <code>pen</code> and filled with
   * <code>fill</code>.
   */
  public ShapeVisual(@Nullable Shape shape, @Nullable Pen pen, @Nullable Paint fill) {
    this.shape = shape;
    this.pen = pen;
    this.fill = fill;
  }

  /**
   * Gets the shape.
   */
  @Nullable
  public Shape getShape() {
    return shape;
  }

  /**
   * Sets the shape.
   */
  public void setShape(@Nullable Shape shape) {
    this.shape = shape;
  }

  /**
   * Gets the pen that draws the outline, or null for none.
   */
  @Nullable
  public Pen getPen() {
    return pen;
  }

  /**
   * Sets the pen that draws the outline; null for none.
   */
  public void setPen(@Nullable Pen pen) {
    this.pen = pen;
  }

  /**
   * Gets the paint that fills the shape, or null for none.
   */
  @Nullable
  public Paint getFill() {
    return fill;
  }

  /**
   * Sets the paint that fills the shape; null for none.
   */
  public void setFill(@Nullable Paint fill) {
    this.fill = fill;
  }

  /**
   * Same as {@link #getShape()}.
   */
  @Nullable
  public final Shape ŭ() {
    return getShape();
  }

  /**
   * Same as {@link #setPen(Pen)}.
   */
  public final void Ć(@Nullable Pen pen) {
    setPen(pen);
  }

  /**
   * Same as {@link #setFill(Paint)}.
   */
  public final void ą(@Nullable Paint fill) {
    setFill(fill);
  }

  @Override
  public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
    // A null shape paints nothing.
    if (shape != null) {
      paintShape(context, g, shape);
    }
  }

  /**
   * Fills and outlines the given shape with the fill and pen of this visual. The paint and stroke of
   * the graphics are restored afterwards.
   */
  protected void paintShape(@Nonnull IRenderContext context, @Nonnull Graphics2D g, @Nonnull Shape shape) {
    // Saved before anything changes, and restored in finally, so that a failing fill or draw does
    // not leave this fill or pen's stroke on the shared graphics.
    Paint oldPaint = g.getPaint();
    java.awt.Stroke oldStroke = g.getStroke();
    try {
      // The fill goes first so that the outline is drawn on top of it.
      if (fill != null) {
        g.setPaint(fill);
        g.fill(shape);
      }
      // A pen without paint is skipped, because commit would keep whatever paint the graphics
      // already has.
      if (pen != null && pen.getPaint() != null) {
        pen.commit(g);
        g.draw(shape);
      }
    } finally {
      g.setPaint(oldPaint);
      g.setStroke(oldStroke);
    }
  }
}
