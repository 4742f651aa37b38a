package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.jB;
import com.syvoto.yfiles.graph.nB;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * The animation of a port to a new location model parameter, as a layout animation creates it; the
 * work is done by a {@link PortLocationAnimation}.
 */
final class tA implements k {
  private final PortLocationAnimation animation;

  /**
   * Creates the animation of <code>port</code> in <code>graph</code> to <code>targetModel</code>.
   */
  tA(@Nonnull nB graph, @Nonnull jB port, @Nonnull com.syvoto.yfiles.graph.portlocationmodels.D_2 targetModel,
     @Nonnull Duration duration) {
    // Every step, including the duration, is forwarded to this single PortLocationAnimation, which
    // receives all its inputs here.
    this.animation = new PortLocationAnimation(graph, port, targetModel, duration);
  }

  @Override
  public void ā() {
    animation.ā();
  }

  @Override
  public void ā(double time) {
    animation.ā(time);
  }

  @Override
  public void ă() {
    animation.ă();
  }

  @Nonnull
  @Override
  public Duration Ă() {
    return animation.Ă();
  }
}
