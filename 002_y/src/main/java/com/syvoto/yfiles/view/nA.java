package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A visual that draws a rectangle with a pen and a fill; the rectangle can be changed after the
 * visual was made.
 */
public class nA extends ShapeVisual {
  /**
   * The rectangle that is drawn.
   */
  public RectD ɖ;

  /**
   * Creates a visual for <code>rectangle</code>.
   */
  public nA(@Nonnull RectD rectangle, @Nullable Pen pen, @Nullable Paint fill) {
    super(null, pen, fill);
    this.ɖ = rectangle;
  }

  /**
   * Sets the paint the rectangle is filled with, or null for no fill.
   */
  public final void ć(@Nullable Paint fill) {
    setFill(fill);
  }

  @Override
  public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
    // The field is public and may be set to null; then nothing is painted.
    if (ɖ != null) {
      // The shape is built anew on each paint, so a changed field shows on the next paint.
      paintShape(context, g, new Rectangle2D.Double(ɖ.x, ɖ.y, ɖ.width, ɖ.height));
    }
  }
}
