package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A handle that moves a mutable point: dragging the handle moves the point by the distance the
 * mouse has moved, canceling puts it back.
 */
public class PointHandle implements IHandle {
  private final IMutablePoint point;
  private final HandleTypes type;
  private final Cursor cursor;
  // the location of the point when the current drag began
  private PointD originalPoint;

  /**
   * Creates a handle for <code>point</code> of the given type that shows <code>cursor</code>.
   */
  public PointHandle(@Nonnull IMutablePoint point, @Nonnull HandleTypes type, @Nullable Cursor cursor) {
    this.point = point;
    this.type = type;
    this.cursor = cursor;
  }

  @Nonnull
  @Override
  public IPoint getLocation() {
    return point;
  }

  @Nonnull
  @Override
  public HandleTypes getType() {
    return type;
  }

  @Nullable
  @Override
  public Cursor getCursor() {
    return cursor;
  }

  /**
   * A click does not move the point.
   */
  @Override
  public void handleClick(@Nonnull ClickEventArgs args) {
  }

  @Override
  public void initializeDrag(@Nonnull IInputModeContext context) {
    // A snapshot rather than the point itself, because the point moves during the drag.
    originalPoint = new PointD(point.getX(), point.getY());
  }

  @Override
  public void handleMove(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    moveBy(originalLocation, newLocation);
  }

  @Override
  public void cancelDrag(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation) {
    // Restores only if a drag was initialized and has not yet finished. A second cancel does
    // nothing.
    if (originalPoint != null) {
      point.setX(originalPoint.x);
      point.setY(originalPoint.y);
      originalPoint = null;
    }
  }

  @Override
  public void dragFinished(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    moveBy(originalLocation, newLocation);
    // Cleared after the final move, so a later cancel cannot undo a finished drag.
    originalPoint = null;
  }

  private void moveBy(PointD originalLocation, PointD newLocation) {
    // Each move applies the total mouse delta to the start location instead of adding to the
    // current point, so deltas do not pile up. E.g. start (10, 10) with the mouse going from (0,
    // 0) to (5, -2) gives (15, 8). Without initializeDrag, the current point serves as the start.
    PointD start = originalPoint != null ? originalPoint : new PointD(point.getX(), point.getY());
    point.setX(start.x + newLocation.x - originalLocation.x);
    point.setY(start.y + newLocation.y - originalLocation.y);
  }
}
