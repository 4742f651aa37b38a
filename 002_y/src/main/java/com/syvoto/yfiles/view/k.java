package com.syvoto.yfiles.view;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * An animation: a change of state that is shown over time. It is initialized ({@link #ā()})
 * once, then animated ({@link #ā(double)}) with growing progress values and finally cleaned up
 * ({@link #ă()}).
 */
public interface k {
  /**
   * Prepares the animation; it is called once before the first {@link #ā(double)}.
   */
  void ā();

  /**
   * Brings the animated state to the given point in time.
   * @param time the progress of the animation, from 0 at the start to 1 at the end
   */
  void ā(double time);

  /**
   * Finishes the animation; it is called once after the last {@link #ā(double)}.
   */
  void ă();

  /**
   * Gets the time the animation would like to take.
   */
  @Nonnull
  Duration Ă();
}
