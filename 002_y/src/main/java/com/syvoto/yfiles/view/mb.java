package com.syvoto.yfiles.view;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An animation made of other animations that run at the same time: each step is passed on to all of
 * them, and the preferred duration is the longest of theirs.
 */
final class mb implements IAnimation {
  private final List<IAnimation> animations = new ArrayList<>();

  /**
   * Adds an animation.
   */
  void b(@Nonnull IAnimation animation) {
    // There is no duplicate check: an animation added twice receives every step twice.
    animations.add(animation);
  }

  @Override
  public void initialize() {
    // The children are called in the order they were added, here and in every step.
    for (IAnimation animation : animations) {
      animation.initialize();
    }
  }

  @Override
  public void animate(double time) {
    for (IAnimation animation : animations) {
      animation.animate(time);
    }
  }

  @Override
  public void cleanUp() {
    for (IAnimation animation : animations) {
      animation.cleanUp();
    }
  }

  /**
   * Gets the longest preferred duration of the animations, zero if there are none.
   */
  @Override
  @Nonnull
  public Duration getPreferredDuration() {
    Duration longest = Duration.ZERO;
    for (IAnimation animation : animations) {
      Duration duration = animation.getPreferredDuration();
      // Only a strictly longer duration replaces the current one; with no children, the result
      // stays zero.
      if (duration.compareTo(longest) > 0) {
        longest = duration;
      }
    }
    return longest;
  }
}
