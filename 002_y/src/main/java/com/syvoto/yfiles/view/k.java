package com.syvoto.yfiles.view;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * An animation: a change of state that is shown over time. It is initialized ({@link #ā()})
 * once, then animated ({@link #ā(double)}) with growing progress values and finally cleaned up
 * ({@link #ă()}).
 * <p>
 * Each method also has a readable name ({@link #initialize()}, {@link #animate(double)},
 * {@link #restore()}, {@link #getDuration()}); an animation implements one name of each pair and
 * the other one calls it.
 * </p>
 */
public interface k {
  /**
   * Prepares the animation; it is called once before the first {@link #ā(double)}.
   */
  default void ā() {
    // Each default calls its partner. An animation that overrides neither name of a pair recurses
    // until a StackOverflowError.
    initialize();
  }

  /**
   * Brings the animated state to the given point in time.
   * @param time the progress of the animation, from 0 at the start to 1 at the end
   */
  default void ā(double time) {
    // Both names of this pair take the same progress value, from 0 to 1.
    animate(time);
  }

  /**
   * Finishes the animation; it is called once after the last {@link #ā(double)}.
   */
  default void ă() {
    restore();
  }

  /**
   * Gets the time the animation would like to take.
   */
  @Nonnull
  default Duration Ă() {
    return getDuration();
  }

  /**
   * The same as {@link #ā()}.
   */
  default void initialize() {
    ā();
  }

  /**
   * The same as {@link #ā(double)}.
   */
  default void animate(double progress) {
    ā(progress);
  }

  /**
   * The same as {@link #ă()}.
   */
  default void restore() {
    ă();
  }

  /**
   * The same as {@link #Ă()}.
   */
  @Nonnull
  default Duration getDuration() {
    return Ă();
  }
}
