package com.syvoto.yfiles.view;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * Wraps an <code>inner</code> animation and provides an ease-in/ease-out behavior for it.
 * <p>
 * An ease-in/ease-out behavior transforms the <code>pseudoTime</code> values passed to the
 * {@link #animate(double)} method in a way that the passed <code>pseudoTime</code> progresses
 * slower at the beginning and at the end of the animation.
 * </p>
 * <p>
 * If the <code>accelerateUntil</code> value is positive the passed <code>pseudoTime</code> value of
 * the <code>animate</code> method grows slower at the beginning (ease-in). If the
 * <code>decelerateFrom</code> value is less than 1 the <code>pseudoTime</code> value grows slower
 * when reaching the final animation frame (ease-out). This is done so that the <em>speed</em> of
 * the <code>pseudoTime</code>, or the rate it increases, is constant in the middle part, and
 * increases or decreases linearly at the beginning and end of the animation up to the respective
 * limits.
 * </p>
 */
class EasedAnimation implements IAnimation {

  private final IAnimation inner;
  private final EaseCurve curve;


  /**
   * Wraps the given animation using the given parameters.
   * @param inner The animation to wrap.
   * @param accelerateUntil The progress in <em>pseudo time</em> until which the ease-in lasts.
   * Value is expected in the range from 0.0 to 1.0.
   * @param decelerateFrom The progress in <em>pseudo time</em> from which the ease-out starts.
   * Value is expected in the range from 0.0 to 1.0.
   */
  public EasedAnimation(@Nonnull IAnimation inner, double accelerateUntil, double decelerateFrom) {
    this.inner = inner;
    this.curve = new EaseCurve(accelerateUntil, decelerateFrom);
  }


  
  /**
   * Forwards the call to the inner animation.
   */
  @Override
  public void initialize() {
    this.inner.initialize();
  }
  
  
  /**
   * Executes the inner animation by passing a transformed <code>pseudo time</code> value.
   * @param pseudoTime The <em>pseudo time</em> value, a linear representation of the time
   * progress of the animation in the range of 0.0 to 1.0.
   */
  @Override
  public void animate(double pseudoTime) {
    // The eased value stays in 0 to 1, and the end points are kept: 0 maps to 0 and 1 maps to 1.
    this.inner.animate(this.curve.ease(pseudoTime));
  }
  
  
  /**
   * Forwards the call to the inner animation.
   */
  @Override
  public void cleanUp() {
    this.inner.cleanUp();
  }
  
  
  /**
   * Gets the preferred duration from the inner {@link IAnimation}.
   */
  @Override @Nonnull
  public final Duration getPreferredDuration() {
    return this.inner.getPreferredDuration();
  }
  

  
  /**
   * Implements the actual ease-in/ease-out curve transformation for the passed <em>pseudo time</em> value.
   */
  private static final class EaseCurve {
    
    private final double peak;
    private final double accelerateUntil;
    private final double decelerateFrom;


    /**
     * Initializes a new instance of the EaseCurve class.
     * @param accelerateUntil The value where the ease-in should end.
     * @param decelerateFrom The value where the ease-out should start.
     */
    public EaseCurve(final double accelerateUntil, final double decelerateFrom) {
      
      // Compute the maximum speed reached in the middle part of the curve
      this.peak = 2d / (1d - accelerateUntil + decelerateFrom);
      this.accelerateUntil = accelerateUntil;
      this.decelerateFrom = decelerateFrom;
    }


    /**
     * Transforms the given <em>pseudo time</em> value linearly increasing from 0.0 to 1.0 so that
     * it follows a parabola up to the pseudo time value <code>accelerateUntil</code> in the
     * beginning of the animation, is linear in the middle part, and follows a parabola from the
     * pseudo time value <code>decelerateFrom</code> to the end of the animation.
     * @param pseudoTime The pseudo time value as in {@link EasedAnimation#animate(double)}.
     * @return The transformed pseudo time value.
     */
    public final double ease(final double pseudoTime) {
      // Inputs outside 0 to 1 are clamped. This also keeps the parabola branches from being used
      // there.
      if (0d >= pseudoTime) {
        return 0d;
      } else if (1d <= pseudoTime) {
        return 1d;
      } else {
        
        // With accelerateUntil at 0 this branch is never taken for positive time, so the division
        // by zero is never reached.
        if (this.accelerateUntil > pseudoTime) {
          // Worked example with a=0.25, peak 1.333: t=0.25 gives 1.333/0.5*0.0625 ≈ 0.1667. The
          // linear branch gives the same value there, so the curve is continuous.
          return this.peak / (2d * this.accelerateUntil) * pseudoTime * pseudoTime;
        } else if (this.decelerateFrom < pseudoTime) {
          return 1d - this.peak / (2d - 2d * this.decelerateFrom) * (1d - pseudoTime) * (1d - pseudoTime);
        } else {
          // Worked example with a=0.25, peak 1.333: t=0.5 gives 1.333*(0.5-0.125) = 0.5. With a=0
          // and d=1 the peak is 1 and the curve is plain linear.
          return this.peak * (pseudoTime - this.accelerateUntil / 2d);
        }
      }
    }
    
  }

}
