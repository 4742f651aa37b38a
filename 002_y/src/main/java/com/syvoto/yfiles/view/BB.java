package com.syvoto.yfiles.view;

import java.time.Duration;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * An animation ({@link k}) that runs several animations at the same time.
 */
class BB implements k {
  /**
   * Kept in the order of adding; reset, apply and finish reach the animations in that order.
   */
  private final ArrayList<k> animations = new ArrayList<>();

  /**
   * Adds an animation that runs together with the others.
   */
  public final void Ă(@Nonnull k animation) {
    animations.add(animation);
  }

  /**
   * Initializes all animations, in the order they were added.
   */
  @Override
  public void ā() {
    for (k animation : animations) {
      animation.ā();
    }
  }

  /**
   * Brings all animations to the given point in time.
   */
  @Override
  public void ā(double time) {
    for (k animation : animations) {
      animation.ā(time);
    }
  }

  /**
   * Cleans up all animations.
   */
  @Override
  public void ă() {
    for (k animation : animations) {
      animation.ă();
    }
  }

  /**
   * Gets the longest preferred duration of the animations, zero if there are none.
   */
  @Override
  @Nonnull
  public Duration Ă() {
    // The group lasts as long as its longest member; with no members it takes no time.
    Duration longest = Duration.ZERO;
    for (k animation : animations) {
      Duration duration = animation.Ă();
      if (duration.compareTo(longest) > 0) {
        longest = duration;
      }
    }
    return longest;
  }
}
