package com.syvoto.yfiles.view;

import java.time.Duration;

import javax.annotation.Nonnull;
import javax.swing.Timer;

/**
 * Runs an animation on a canvas: on each frame, in the event dispatch thread, the callback is told
 * the progress of the animation and the canvas is repainted, until the duration has passed or the
 * animation is {@link #stop() stopped}.
 */
public class Animator {
  /**
   * The time between two frames, in milliseconds.
   */
  private static final int FRAME_DELAY = 16;

  private final CanvasComponent canvas;
  private boolean userInteractionAllowed;
  private Timer timer;
  private boolean canvasWasEnabled;
  private boolean canvasDisabled;

  /**
   * Creates an animator for the given canvas.
   */
  public Animator(@Nonnull CanvasComponent canvas) {
    this.canvas = canvas;
  }

  /**
   * Sets whether the user may interact with the canvas while an animation runs; if not, the canvas is
   * disabled for the time of the animation.
   */
  public final void setUserInteractionAllowed(boolean value) {
    this.userInteractionAllowed = value;
  }

  /**
   * Starts an animation that takes <code>duration</code>; a running animation of this animator is
   * stopped first. The callback is called with progress 0 right away and last with progress 1.
   */
  public void animate(@Nonnull final IAnimationCallback callback, @Nonnull Duration duration) {
    // Stopping first restores the enabled state saved by an earlier animation; otherwise
    // canvasWasEnabled would record the canvas as that animation left it, disabled.
    stop();
    final long start = System.nanoTime();
    // At least one nanosecond avoids a division by zero: a zero duration makes the first frame
    // report progress 1 and end the animation.
    final long total = Math.max(1, duration.toNanos());
    if (!userInteractionAllowed) {
      // The state before the animation is saved, so stop restores it rather than enabling a canvas
      // that was disabled already.
      canvasWasEnabled = canvas.isEnabled();
      canvasDisabled = true;
      canvas.setEnabled(false);
    }
    final Timer frameTimer = new Timer(FRAME_DELAY, null);
    frameTimer.addActionListener(event -> {
      // A frame of a timer that was stopped or replaced can still be queued; it is dropped here.
      if (timer != frameTimer) {
        return;
      }
      // Capped at 1, so a late last frame still reports exactly 1.
      double progress = Math.min(1, (System.nanoTime() - start) / (double) total);
      callback.animate(progress);
      canvas.repaint();
      if (progress >= 1) {
        stop();
      }
    });
    // Assigned before the first callback, so a stop() called from it finds this timer.
    timer = frameTimer;
    callback.animate(0);
    frameTimer.start();
  }

  /**
   * Stops the running animation, if any, where it is.
   */
  public void stop() {
    if (timer == null) {
      return;
    }
    timer.stop();
    timer = null;
    if (canvasDisabled) {
      canvasDisabled = false;
      canvas.setEnabled(canvasWasEnabled);
    }
  }
}
