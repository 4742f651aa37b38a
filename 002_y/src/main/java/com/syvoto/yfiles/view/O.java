package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link AbstractGridPainter}: a visual that paints a grid, one cell range
 * at a time.
 */
abstract class O extends AbstractGridPainter {
  /**
   * Gets which parts of the grid are painted.
   */
  @Nonnull
  public abstract GridStyle Ŧ();

  /**
   * Final, so subclasses supply the style only through Ŧ.
   */
  @Nonnull
  @Override
  public final GridStyle getGridStyle() {
    return Ŧ();
  }

  /**
   * Gets the grid that is painted.
   */
  @Nonnull
  protected final GridInfo Ū() {
    return currentGridInfo();
  }

  /**
   * Paints the grid cells from (<code>startCol</code>, <code>startRow</code>) to
   * (<code>endCol</code>, <code>endRow</code>), both inclusive, that cover <code>visibleRect</code>.
   */
  protected abstract void ā(IRenderContext context, Graphics2D g, RectD visibleRect, int startCol, int startRow, int endCol, int endRow);

  /**
   * Final. The X indices are passed on as columns and the Y indices as rows, in the same order, so
   * subclasses implement ā instead.
   */
  @Override
  protected final void paintGrid(IRenderContext context, Graphics2D g, RectD clipWorldRectangle, int startIndexX,
      int startIndexY, int endIndexX, int endIndexY) {
    ā(context, g, clipWorldRectangle, startIndexX, startIndexY, endIndexX, endIndexY);
  }
}
