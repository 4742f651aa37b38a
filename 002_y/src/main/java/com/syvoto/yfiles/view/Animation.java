package com.syvoto.yfiles.view;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * An animation as composite animations drive it: it is {@link #reset() reset}, then
 * {@link #apply(double) applied} with growing fractions and finally {@link #finish() finished};
 * {@link IAnimation} extends it.
 */
public interface Animation {
  /**
   * Prepares the animation to run from its start.
   */
  void reset();

  /**
   * Brings the animated state to the given fraction of the animation, from 0 at the start to 1 at
   * the end.
   */
  void apply(double fraction);

  /**
   * Finishes the animation after its last step.
   */
  void finish();

  /**
   * Gets the time the animation takes.
   */
  @Nonnull
  Duration getDuration();
}
