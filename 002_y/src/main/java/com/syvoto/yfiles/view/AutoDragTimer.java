package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.Timer;

/**
 * Scrolls a canvas while something is dragged near its border: as long as the last reported mouse
 * location lies within a margin along the border, the view moves towards that border, the faster the
 * closer the mouse is to it. Nothing happens if the canvas has auto drag disabled.
 */
public class AutoDragTimer {
  /**
   * The width of the margin along the border, in view coordinates.
   */
  private static final double MARGIN = 20;

  /**
   * The time between two scroll steps, in milliseconds.
   */
  private static final int STEP_DELAY = 30;

  private final CanvasComponent canvas;
  private final Timer timer;
  private double stepX;
  private double stepY;

  /**
   * Creates a timer that scrolls the given canvas; without a canvas it never scrolls.
   */
  public AutoDragTimer(@Nullable CanvasComponent canvas) {
    this.canvas = canvas;
    this.timer = new Timer(STEP_DELAY, event -> step());
  }

  /**
   * Reports the current mouse location, in view coordinates of the canvas; scrolling starts, changes
   * direction or stops accordingly.
   */
  public void update(@Nonnull PointD viewLocation) {
    // Checked on every update, so turning auto drag off during a drag stops the scrolling at the
    // next mouse move.
    if (canvas == null || !canvas.isAutoDragEnabled()) {
      stopAutoDrag();
      return;
    }
    SizeD size = canvas.getInnerSize();
    stepX = speed(viewLocation.getX(), size.getWidth());
    stepY = speed(viewLocation.getY(), size.getHeight());
    if (stepX == 0 && stepY == 0) {
      stopAutoDrag();
    } else if (!timer.isRunning()) {
      timer.start();
    }
  }

  /**
   * Stops scrolling.
   */
  public void stopAutoDrag() {
    timer.stop();
    stepX = 0;
    stepY = 0;
  }

  /**
   * Gets the scroll step along one axis, in view coordinates: negative near the start, positive near
   * the end, zero elsewhere and outside the canvas.
   */
  private static double speed(double coordinate, double extent) {
    // Outside the canvas the step is 0, so dragging past the border stops the scrolling.
    if (coordinate < 0 || coordinate > extent) {
      return 0;
    }
    if (coordinate < MARGIN) {
      // The 1 gives at least one pixel per step inside the margin. With a margin of 20, x 10 gives
      // -6 and x 0 gives -11.
      return -(MARGIN - coordinate) / 2 - 1;
    }
    if (coordinate > extent - MARGIN) {
      // In a canvas 500 wide, x 495 gives (495 - 480) / 2 + 1 = 8.5.
      return (coordinate - (extent - MARGIN)) / 2 + 1;
    }
    return 0;
  }

  private void step() {
    if (canvas == null || (stepX == 0 && stepY == 0)) {
      timer.stop();
      return;
    }
    double zoom = canvas.getZoom();
    PointD viewPoint = canvas.getViewPoint();
    // Steps are in view pixels and the view point in world units: at zoom 2 a step of 8 moves the
    // view by 4.
    canvas.setViewPoint(new PointD(viewPoint.getX() + stepX / zoom, viewPoint.getY() + stepY / zoom));
  }
}
