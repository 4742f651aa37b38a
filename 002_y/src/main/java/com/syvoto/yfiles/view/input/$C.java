package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.view.A_2;
import com.syvoto.yfiles.view.CanvasComponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated move input mode: a drag that starts on an item its hit test accepts is passed on to
 * a drag handler ({@link NB}), from the press location to each new mouse location.
 */
public class $C implements qB {
  private VC hitTester = VC.ő;
  @Nullable
  private NB handler;
  private int priority;
  private l context;
  private SB controller;
  private CanvasComponent canvas;

  // the press location of the current gesture, or null while no press was accepted
  private PointD startLocation;
  private PointD lastLocation;
  private boolean dragging;

  private final IEventListener<A_2> pressedListener = (source, args) -> onPressed(args.Ť());
  private final IEventListener<A_2> draggedListener = (source, args) -> onDragged(args.Ť());
  private final IEventListener<A_2> releasedListener = (source, args) -> onReleased(args.Ť());

  /**
   * Creates a move input mode that starts on every location and has no drag handler yet.
   */
  public $C() {
  }

  /**
   * Sets the hit test that decides where a drag may start.
   */
  public final void Ą(@Nonnull VC value) {
    hitTester = value;
  }

  /**
   * Sets the handler that the drag is passed on to.
   */
  public final void ā(@Nullable NB value) {
    handler = value;
  }

  /**
   * Sets the priority of this mode; modes with a lower value come first.
   */
  public final void Č(int value) {
    // Only a real change tells the controller, so setting the same priority again triggers
    // nothing.
    if (priority != value) {
      priority = value;
      if (controller != null) {
        controller.ā();
      }
    }
  }

  /**
   * Whether a drag is in progress.
   */
  public final boolean ɣ() {
    return dragging;
  }

  @Override
  public int Ă() {
    return priority;
  }

  /**
   * Stops the mode: a drag in progress ends at the last mouse location.
   */
  @Override
  public boolean Ą() {
    // Stopping ends the drag at the last dragged location; a press that was never dragged ends
    // nothing.
    if (dragging && handler != null) {
      handler.ā(context, startLocation, lastLocation);
    }
    reset();
    return true;
  }

  /**
   * Cancels the mode: a drag in progress is cancelled.
   */
  @Override
  public void ă() {
    // A press that was never dragged is just forgotten; the handler hears of the cancel only once
    // a drag has begun.
    if (dragging && handler != null) {
      handler.Ć(context, startLocation);
    }
    reset();
  }

  @Override
  public l ā() {
    return context;
  }

  @Override
  public void ā(l context, SB controller) {
    this.context = context;
    this.controller = controller;
    canvas = context.ط();
    // Without a canvas no listeners are added, and the mode never reacts to the mouse.
    if (canvas != null) {
      canvas.addMouse2DPressedListener(pressedListener);
      canvas.addMouse2DDraggedListener(draggedListener);
      canvas.addMouse2DReleasedListener(releasedListener);
    }
  }

  @Override
  public void ā(l context) {
    // A drag in progress is cancelled before the listeners go, so the handler isn't left mid-drag.
    ă();
    if (canvas != null) {
      canvas.removeMouse2DPressedListener(pressedListener);
      canvas.removeMouse2DDraggedListener(draggedListener);
      canvas.removeMouse2DReleasedListener(releasedListener);
    }
    canvas = null;
    this.context = null;
    this.controller = null;
  }

  private void onPressed(PointD location) {
    // A press counts only with a handler, with the controller's consent or no controller, and on a
    // hit; otherwise startLocation stays null and the gesture is ignored.
    if (handler != null && (controller == null || controller.Ą()) && hitTester.isHit(context, location)) {
      startLocation = location;
      lastLocation = location;
    }
  }

  private void onDragged(PointD location) {
    if (startLocation == null || handler == null) {
      return;
    }
    // The handler is started on the first drag event, so a click without movement never starts a
    // drag.
    if (!dragging) {
      dragging = true;
      handler.ā(context);
    }
    // Kept so that stopping the mode can end the drag where the mouse last was.
    lastLocation = location;
    handler.Ă(context, startLocation, location);
  }

  private void onReleased(PointD location) {
    // A release without a drag only resets; the handler hears nothing.
    if (dragging && handler != null) {
      handler.ā(context, startLocation, location);
    }
    reset();
  }

  private void reset() {
    dragging = false;
    startLocation = null;
    lastLocation = null;
  }
}
