package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;

/**
 * Base class for visuals that paint a grid. It works out which grid cells the clip of the render
 * context covers and lets the subclass paint them.
 */
public abstract class AbstractGridPainter implements IVisual {
  @Nonnull
  private GridInfo gridInfo = new GridInfo();

  /**
   * Gets what kind of grid this painter draws.
   */
  @Nonnull
  public abstract GridStyle getGridStyle();

  /**
   * Sets the grid that is painted.
   */
  public void setGridInfo(@Nonnull GridInfo gridInfo) {
    this.gridInfo = gridInfo;
  }

  /**
   * Gets the grid that is painted; a grid with the default spacing until another is set.
   */
  @Nonnull
  protected final GridInfo currentGridInfo() {
    return gridInfo;
  }

  /**
   * Paints the grid lines or points with the indices in the given ranges; both ends are included.
   * Grid index i lies at the origin plus i times the spacing.
   *
   * @param clipWorldRectangle the part of the world that needs painting
   */
  protected abstract void paintGrid(IRenderContext context, Graphics2D g, RectD clipWorldRectangle, int startIndexX,
      int startIndexY, int endIndexX, int endIndexY);

  /**
   * Paints the part of the grid that lies in the clip of <code>context</code>.
   */
  @Override
  public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
    RectD clip = context.getClip();
    // An empty clip has nothing to paint, and the index range below would be meaningless for it.
    if (clip.isEmpty()) {
      return;
    }
    PointD origin = gridInfo.getOrigin();
    double dx = gridInfo.getHorizontalSpacing();
    double dy = gridInfo.getVerticalSpacing();
    int startIndexX = (int) Math.floor((clip.getMinX() - origin.getX()) / dx);
    int endIndexX = (int) Math.ceil((clip.getMaxX() - origin.getX()) / dx);
    int startIndexY = (int) Math.floor((clip.getMinY() - origin.getY()) / dy);
    int endIndexY = (int) Math.ceil((clip.getMaxY() - origin.getY()) / dy);
    // Indices count from the origin and are negative for a clip left of or above it.
    paintGrid(context, g, clip, startIndexX, startIndexY, endIndexX, endIndexY);
  }
}
