package com.syvoto.yfiles.view;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for visuals that paint a grid defined by a {@link GridInfo}. Subclasses walk the grid
 * in {@link #paint(IRenderContext, Graphics2D)} and paint one element per {@link RenderData}.
 */
public abstract class AbstractGridVisual implements IVisual {
  /**
   * Never null; setGridInfo stores the object passed in, not a copy.
   */
  @Nonnull
  private GridInfo gridInfo = new GridInfo();

  @Nullable
  private Pen pen;

  /**
   * Gets a measure of the grid elements that the subclass paints, in view units.
   */
  public abstract double dk();

  /**
   * Gets what kind of grid this visual paints.
   */
  @Nonnull
  public abstract GridStyle ck();

  /**
   * Gets the grid that is painted; a grid with the default spacing until another is set.
   */
  @Nonnull
  public final GridInfo gk() {
    return gridInfo;
  }

  /**
   * Sets the grid that is painted.
   */
  public final void setGridInfo(@Nonnull GridInfo gridInfo) {
    // Takes effect on the next paint; nothing is repainted here.
    this.gridInfo = gridInfo;
  }

  /**
   * Gets the pen the grid is painted with, or <code>null</code> to keep the paint and stroke of
   * the graphics.
   */
  @Nullable
  public final Pen bk() {
    return pen;
  }

  /**
   * Sets the pen the grid is painted with.
   */
  public final void setPen(@Nullable Pen pen) {
    // As with the grid, the pen is used from the next paint on.
    this.pen = pen;
  }

  /**
   * Paints one element of the grid.
   */
  protected abstract void b(IRenderContext context, Graphics2D g, RenderData data);

  /**
   * Describes one element of the grid to paint: the pen and the current position, in view units.
   */
  public static class RenderData {
    @Nullable
    private final Pen pen;
    private final double currentPosX;
    private final double currentPosY;

    /**
     * Creates the data for an element at the given position.
     */
    public RenderData(@Nullable Pen pen, double currentPosX, double currentPosY) {
      // RenderData cannot change after this: its fields are final and set only here, so one
      // instance per element can be passed around freely.
      this.pen = pen;
      this.currentPosX = currentPosX;
      this.currentPosY = currentPosY;
    }

    /**
     * Gets the pen of the element, or <code>null</code>.
     */
    @Nullable
    public final Pen getPen() {
      return pen;
    }

    /**
     * Gets the x position of the element.
     */
    public final double getCurrentPosX() {
      return currentPosX;
    }

    /**
     * Gets the y position of the element.
     */
    public final double getCurrentPosY() {
      return currentPosY;
    }
  }
}
