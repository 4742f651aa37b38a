package com.syvoto.yfiles.view;

/**
 * Is called by an {@link Animator} on each frame of an animation.
 */
@FunctionalInterface
public interface IAnimationCallback {
  /**
   * Brings the animated state to the given point in time.
   * @param time the progress of the animation, from 0 at the start to 1 at the end
   */
  void animate(double time);
}
