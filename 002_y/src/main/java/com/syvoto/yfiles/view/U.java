package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A visual template ({@link HB}) that draws its bounds as a rectangle with a pen and a fill.
 */
public class U implements HB {
  private Pen pen;
  private Paint fill;

  /**
   * Sets the pen the outline is drawn with, or null for no outline.
   */
  public final void ā(@Nullable Pen pen) {
    this.pen = pen;
  }

  /**
   * Sets the paint the rectangle is filled with, or null for no fill.
   */
  public final void ā(@Nullable Paint fill) {
    this.fill = fill;
  }

  /**
   * Gets the pen the outline is drawn with, or null.
   */
  @Nullable
  public final Pen Ă() {
    return pen;
  }

  /**
   * Gets the paint the rectangle is filled with, or null.
   */
  @Nullable
  public final Paint ā() {
    return fill;
  }

  @Override
  @Nullable
  public IVisual ā(@Nonnull IRenderContext context, @Nonnull RectD bounds, @Nullable Object item) {
    // The visual gets the pen and fill as they are now; later changes reach it only through the
    // update method.
    return new ShapeVisual(toShape(bounds), pen, fill);
  }

  /**
   * Reuses <code>oldVisual</code> if it is a {@link ShapeVisual}: it gets the new bounds and the
   * current pen and fill.
   */
  @Override
  @Nullable
  public IVisual ā(@Nonnull IRenderContext context, @Nullable IVisual oldVisual, @Nonnull RectD bounds, @Nullable Object item) {
    // Any other visual, null included, is replaced by a new one rather than changed.
    if (oldVisual instanceof ShapeVisual) {
      ShapeVisual visual = (ShapeVisual) oldVisual;
      visual.setShape(toShape(bounds));
      visual.setPen(pen);
      visual.setFill(fill);
      return visual;
    }
    return ā(context, bounds, item);
  }

  private static Rectangle2D toShape(RectD bounds) {
    // Bounds (5, 5, 20, 10) give a rectangle from (5, 5) to (25, 15).
    return new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
  }
}
