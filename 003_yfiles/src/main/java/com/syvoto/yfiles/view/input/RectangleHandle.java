package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A handle at a border or corner of a mutable rectangle: dragging it moves that border or corner
 * and resizes the rectangle, while the opposite side stays where it is. The size of the rectangle
 * is kept between a minimum and a maximum size, and the rectangle keeps enclosing a given area.
 */
class RectangleHandle implements IHandle {
  /**
   * Fixed for the life of the handle, so the cursor and the borders it moves never change.
   */
  private final HandlePositions position;
  private final IMutableRectangle rectangle;
  private SizeD minimumSize = SizeD.ZERO;
  private SizeD maximumSize = SizeD.INFINITE;
  private IRectangle minimumEnclosedArea;
  // the bounds of the rectangle when the current drag began, null outside of a drag
  private RectD originalBounds;

  /**
   * Creates a handle at <code>position</code> of <code>rectangle</code>.
   */
  RectangleHandle(@Nonnull HandlePositions position, @Nonnull IMutableRectangle rectangle) {
    this.position = position;
    this.rectangle = rectangle;
  }

  /**
   * Sets the size the rectangle cannot shrink below.
   */
  public final void setMinimumSize(@Nonnull SizeD value) {
    minimumSize = value;
  }

  /**
   * Sets the size the rectangle cannot grow beyond.
   */
  public final void setMaximumSize(@Nonnull SizeD value) {
    maximumSize = value;
  }

  /**
   * Sets the area the rectangle has to enclose; null for none.
   */
  public final void setMinimumEnclosedArea(@Nullable IRectangle value) {
    minimumEnclosedArea = value;
  }

  /**
   * North and south handles are neither west nor east, so they leave x and width as they are.
   */
  private boolean isWest() {
    return position == HandlePositions.NORTH_WEST || position == HandlePositions.WEST || position == HandlePositions.SOUTH_WEST;
  }

  private boolean isEast() {
    return position == HandlePositions.NORTH_EAST || position == HandlePositions.EAST || position == HandlePositions.SOUTH_EAST;
  }

  private boolean isNorth() {
    return position == HandlePositions.NORTH_WEST || position == HandlePositions.NORTH || position == HandlePositions.NORTH_EAST;
  }

  private boolean isSouth() {
    return position == HandlePositions.SOUTH_WEST || position == HandlePositions.SOUTH || position == HandlePositions.SOUTH_EAST;
  }

  /**
   * Gets the location of the handle; it follows the rectangle.
   */
  @Nonnull
  @Override
  public IPoint getLocation() {
    // The point is computed on each read, so it follows the rectangle while it is resized.
    return new IPoint() {
      @Override
      public double getX() {
        if (isWest()) {
          return rectangle.getX();
        }
        // Handles that are neither west nor east sit at the horizontal middle, for example x 10
        // and width 100 give 60.
        return isEast() ? rectangle.getX() + rectangle.getWidth() : rectangle.getX() + rectangle.getWidth() * 0.5;
      }

      @Override
      public double getY() {
        if (isNorth()) {
          return rectangle.getY();
        }
        return isSouth() ? rectangle.getY() + rectangle.getHeight() : rectangle.getY() + rectangle.getHeight() * 0.5;
      }
    };
  }

  @Nonnull
  @Override
  public HandleTypes getType() {
    return HandleTypes.RESIZE;
  }

  @Nullable
  @Override
  public Cursor getCursor() {
    int type;
    if (position == HandlePositions.NORTH_WEST) {
      type = Cursor.NW_RESIZE_CURSOR;
    } else if (position == HandlePositions.NORTH) {
      type = Cursor.N_RESIZE_CURSOR;
    } else if (position == HandlePositions.NORTH_EAST) {
      type = Cursor.NE_RESIZE_CURSOR;
    } else if (position == HandlePositions.WEST) {
      type = Cursor.W_RESIZE_CURSOR;
    } else if (position == HandlePositions.EAST) {
      type = Cursor.E_RESIZE_CURSOR;
    } else if (position == HandlePositions.SOUTH_WEST) {
      type = Cursor.SW_RESIZE_CURSOR;
    } else if (position == HandlePositions.SOUTH) {
      type = Cursor.S_RESIZE_CURSOR;
    } else if (position == HandlePositions.SOUTH_EAST) {
      type = Cursor.SE_RESIZE_CURSOR;
    } else {
      // Any other position gets the move cursor.
      type = Cursor.MOVE_CURSOR;
    }
    return Cursor.getPredefinedCursor(type);
  }

  /**
   * A click does not change the rectangle.
   */
  @Override
  public void handleClick(@Nonnull ClickEventArgs args) {
  }

  /**
   * Remembers the bounds of the rectangle the drag starts from.
   */
  @Override
  public void initializeDrag(@Nonnull IInputModeContext context) {
    originalBounds = new RectD(rectangle);
  }

  /**
   * Moves the border or corner of the handle by the distance from <code>originalLocation</code> to
   * <code>newLocation</code>, measured from the bounds the drag started with.
   */
  @Override
  public void handleMove(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    // Measuring from the drag's start bounds keeps repeated calls from adding up; without
    // initializeDrag the current bounds serve as the start.
    RectD start = originalBounds != null ? originalBounds : new RectD(rectangle);
    double dx = newLocation.x - originalLocation.x;
    double dy = newLocation.y - originalLocation.y;

    double x = start.x;
    double width = start.width;
    if (isWest()) {
      double right = start.x + start.width;
      // The right border stays put. Example: x 10, width 100, dx 30 gives width 70 and x 40; with
      // a minimum width of 80 it gives width 80 and x 30.
      width = clamp(start.width - dx, minimumSize.width, maximumSize.width);
      x = right - width;
      // The enclosed area takes precedence over the size limits: with its left border at 20, x
      // becomes 20 and width 90, even above the maximum.
      if (minimumEnclosedArea != null && !isEmpty(minimumEnclosedArea) && x > minimumEnclosedArea.getX()) {
        x = minimumEnclosedArea.getX();
        width = right - x;
      }
    } else if (isEast()) {
      // x stays at start.x, so only the right border moves.
      width = clamp(start.width + dx, minimumSize.width, maximumSize.width);
      if (minimumEnclosedArea != null && !isEmpty(minimumEnclosedArea)
          && x + width < minimumEnclosedArea.getX() + minimumEnclosedArea.getWidth()) {
        width = minimumEnclosedArea.getX() + minimumEnclosedArea.getWidth() - x;
      }
    }

    double y = start.y;
    double height = start.height;
    if (isNorth()) {
      double bottom = start.y + start.height;
      // The bottom border stays put, in the same way as the right border for west handles.
      height = clamp(start.height - dy, minimumSize.height, maximumSize.height);
      y = bottom - height;
      if (minimumEnclosedArea != null && !isEmpty(minimumEnclosedArea) && y > minimumEnclosedArea.getY()) {
        y = minimumEnclosedArea.getY();
        height = bottom - y;
      }
    } else if (isSouth()) {
      height = clamp(start.height + dy, minimumSize.height, maximumSize.height);
      if (minimumEnclosedArea != null && !isEmpty(minimumEnclosedArea)
          && y + height < minimumEnclosedArea.getY() + minimumEnclosedArea.getHeight()) {
        height = minimumEnclosedArea.getY() + minimumEnclosedArea.getHeight() - y;
      }
    }
    // All four values are written, including those this handle leaves unchanged.
    setBounds(x, y, width, height);
  }

  /**
   * Puts the rectangle back to the bounds the drag started with.
   */
  @Override
  public void cancelDrag(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation) {
    // Does nothing when no drag is running.
    if (originalBounds != null) {
      setBounds(originalBounds.x, originalBounds.y, originalBounds.width, originalBounds.height);
      originalBounds = null;
    }
  }

  /**
   * Applies the final location and ends the drag.
   */
  @Override
  public void dragFinished(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    // The last move is applied before the start bounds are cleared, since handleMove measures from
    // them.
    handleMove(context, originalLocation, newLocation);
    originalBounds = null;
  }

  private void setBounds(double x, double y, double width, double height) {
    rectangle.setX(x);
    rectangle.setY(y);
    rectangle.setWidth(width);
    rectangle.setHeight(height);
  }

  private static boolean isEmpty(IRectangle rectangle) {
    // Only negative sizes count as empty, so an area of zero width or height is still enforced.
    return rectangle.getWidth() < 0 || rectangle.getHeight() < 0;
  }

  private static double clamp(double value, double min, double max) {
    // When min exceeds max, the result is min.
    return Math.max(min, Math.min(max, value));
  }
}
