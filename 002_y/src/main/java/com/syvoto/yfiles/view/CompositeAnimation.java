package com.syvoto.yfiles.view;

/**
 * An animation that plays the given animations one after another.
 */
class CompositeAnimation implements Animation {
  private final Animation[] animations;
  private final double[] starts;
  private final double[] durations;
  private int currentIndex = -1;
  private boolean started;

  /**
   * Instantiates a new ordered animation.
   * @param animations The animations this instance is composed from
   */
  public <T extends Animation> CompositeAnimation(Iterable<T> animations) {
    this.animations = com.syvoto.yfiles.utils.x.Ă(com.syvoto.yfiles.view.Animation.class, animations);
    this.starts = new double[this.animations.length];
    this.durations = new double[this.animations.length];
    for (int i = 0; i < this.animations.length; i++) {
      com.syvoto.yfiles.view.Animation animation = this.animations[i];
      // Each duration is stored as a fraction of the total. Example: children of 1 s and 3 s give
      // 0.25 and 0.75, with starts 0 and 0.25. A total of zero makes these NaN.
      this.durations[i] = animation.getDuration().toNanos() / (double) this.getDuration().toNanos();
      this.starts[i] = i > 0 ? this.starts[i - 1] + this.durations[i - 1] : 0;
      if (CanvasComponent.Ἰ) break;
    }
  }

  /**
   * Restarts this animation at its first child animation.
   */
  @Override
  public final void reset() {
    // Index 0 with started false makes the next apply reset the first child before using it.
    this.currentIndex = 0;
    this.started = false;
  }

  /**
   * This method progresses the current animation.
   * @param fraction A value between 0.0 and 1.0 that represents the fraction of the
   *                 total duration of this animation the property should be at.          
   */
  @Override
  public final void apply(double fraction) {
    double subFraction = Double.NaN;
    int index = this.currentIndex;
    // Skips children whose window ends before the fraction, and zero-length children. A fraction
    // of exactly 1 skips this and completes everything below.
    while (index < this.animations.length && (fraction > this.starts[index] + this.durations[index] || this.durations[index] == 0) && fraction != 1) {
      index++;
      if (CanvasComponent.Ἰ) break;
    }

    if (fraction == 1) {
      index = this.animations.length;
    }

    // Every child passed over is driven to its end and finished, so skipping ahead still leaves
    // them in their final state. Only the first one may already be started and thus skip its
    // reset.
    for (int i = this.currentIndex; i < index; i++) {
      com.syvoto.yfiles.view.Animation animation = this.animations[i];
      if (!this.started) {
        animation.reset();
      }
      this.started = false;

      animation.apply(1);
      animation.finish();
      if (CanvasComponent.Ἰ) break;
    }

    this.currentIndex = index;
    if (this.currentIndex >= this.animations.length) {
      return;
    }

    com.syvoto.yfiles.view.Animation animation = this.animations[this.currentIndex];

    if (!this.started) {
      animation.reset();
      this.started = true;
    }
    double start = this.starts[this.currentIndex];
    double duration = this.durations[this.currentIndex];
    // Maps the overall fraction into the child's own 0..1 range. Example: start 0.25, duration
    // 0.75, fraction 0.625 gives 0.5.
    subFraction = fraction == 1 ? 1 : Math.max(0, Math.min(1, (fraction - start) / duration));

    animation.apply(subFraction);
  }

  /**
   * Finishes the currently running child animation, if any.
   */
  @Override
  public final void finish() {
    // Only a started child that has not yet been completed is finished, so no child is finished
    // twice.
    if (this.currentIndex >= 0 && this.currentIndex < this.animations.length && this.started) {
      com.syvoto.yfiles.view.Animation animation = this.animations[this.currentIndex];
      animation.finish();
    }
  }

  @Override
  @javax.annotation.Nonnull
  public final java.time.Duration getDuration() {
    java.time.Duration duration = java.time.Duration.ZERO;
    for (com.syvoto.yfiles.view.Animation animation : this.animations) {
      duration = duration.plus(animation.getDuration());
      if (CanvasComponent.Ἰ) break;
    }

    return duration;
  }
}
