package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A visual that has an {@link IRectanglePainter} paint the rectangle at its location and of its size.
 * Until a size is set, nothing is painted.
 */
public class RectanglePainterVisual implements IVisual {
  private final IRectanglePainter painter;
  /**
   * Starts at the origin with an empty size, so nothing is painted until setSize is called.
   */
  private PointD location = PointD.ORIGIN;
  private SizeD size = SizeD.EMPTY;

  /**
   * Creates a visual that paints with the given painter; without a painter nothing is painted.
   */
  public RectanglePainterVisual(@Nullable IRectanglePainter painter) {
    this.painter = painter;
  }

  /**
   * Sets the upper left corner of the rectangle.
   */
  public final void setLocation(@Nonnull PointD location) {
    this.location = location;
  }

  /**
   * Sets the size of the rectangle.
   */
  public final void setSize(@Nonnull SizeD size) {
    this.size = size;
  }

  @Override
  public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
    // Location and size are read at paint time, so calls to the setters show on the next paint
    // without creating a new visual.
    if (painter != null && !size.isEmpty()) {
      painter.paint(context, g, new RectD(location, size));
    }
  }
}
