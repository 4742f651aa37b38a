package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VisualGroup;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The tag of a snap result that snaps to a grid point. It tells which grid and point the result
 * belongs to, so that results for the same point are recognized as equal, and it draws a cross at
 * the point while the result applies.
 */
public class GridSnapTag<T> implements IVisualCreator {
  private final IGridConstraintProvider<T> gridConstraintProvider;
  private final PointD gridLocation;

  /**
   * Creates the tag for <code>gridLocation</code> of the grid of <code>gridConstraintProvider</code>.
   */
  public GridSnapTag(@Nonnull IGridConstraintProvider<T> gridConstraintProvider, @Nonnull PointD gridLocation) {
    this.gridConstraintProvider = gridConstraintProvider;
    this.gridLocation = gridLocation;
  }

  /**
   * Gets the provider of the grid.
   */
  @Nonnull
  public final IGridConstraintProvider<T> getGridConstraintProvider() {
    return gridConstraintProvider;
  }

  /**
   * Gets the grid point, in world coordinates.
   */
  @Nonnull
  public final PointD getGridLocation() {
    return gridLocation;
  }

  @Override
  public IVisual createVisual(@Nonnull IRenderContext context) {
    VisualGroup group = new VisualGroup();
    // The point is converted to intermediate coordinates and the group carries the matching
    // transform, so the size 10 of the cross applies in those coordinates and not in world units.
    group.getChildren().add(new CrossVisual(context.worldToIntermediateCoordinates(gridLocation)));
    group.setTransform(context.getToIntermediateTransform());
    return group;
  }

  @Override
  public IVisual updateVisual(@Nonnull IRenderContext context, IVisual oldVisual) {
    // The cross depends on the zoom through the intermediate coordinates, so it is rebuilt.
    return createVisual(context);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GridSnapTag)) {
      return false;
    }
    GridSnapTag<?> other = (GridSnapTag<?>) obj;
    // The provider is compared by identity and the location by value, so tags for the same point
    // of the same provider object are equal.
    return gridConstraintProvider == other.gridConstraintProvider && PointD.equals(gridLocation, other.gridLocation);
  }

  @Override
  public int hashCode() {
    // The identity hash of the provider matches the identity comparison in equals.
    return Objects.hash(System.identityHashCode(gridConstraintProvider), gridLocation);
  }

  /**
   * A cross drawn with the snap line pen of the canvas.
   */
  private static final class CrossVisual implements IVisual {
    private final Shape cross;

    CrossVisual(PointD center) {
      this.cross = SnapResultVisual.createCross(center, 10);
    }

    @Override
    public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
      // Without a canvas, or without a Pen registered under the key, nothing is drawn.
      Object property = context.getCanvasComponent() != null
          ? context.getCanvasComponent().getClientProperty(SnapLine.SNAP_LINE_PEN_KEY) : null;
      if (!(property instanceof Pen)) {
        return;
      }
      // The previous stroke is restored in finally, so the stroke of the pen does not carry over
      // into later painting, even if drawing throws.
      Stroke previousStroke = g.getStroke();
      try {
        ((Pen) property).commit(g);
        g.draw(cross);
      } finally {
        g.setStroke(previousStroke);
      }
    }
  }
}
