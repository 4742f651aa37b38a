/*
 * Supplies IMarqueeTestable instances whose answer ignores both the context and the marquee
 * rectangle: one reports every box as containing it, the other reports none.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Factory class to create commonly used {@link IMarqueeTestable marquee testables} instances.
 */
final class MarqueeTestables
{
  // Prevent initialization.
  private MarqueeTestables() {
  }
  
  @Nonnull
  static final IMarqueeTestable createAlwaysInside()
  {
    return new ConstantMarqueeTestable(true);
  }
  
  @Nonnull
  static final IMarqueeTestable createNeverInside()
  {
    return new ConstantMarqueeTestable(false);
  }
  
  /**
   * Each instance fixes its answer at construction, so isInBox returns the same value on every
   * call, even with a null context.
   */
  private static class ConstantMarqueeTestable implements IMarqueeTestable
  {
    private final boolean inside;
    public ConstantMarqueeTestable ( boolean inside ) {
      this.inside = inside;
    }
    
    @Override
    public final boolean isInBox(IInputModeContext context, @Nonnull RectD marqueeRectangle)
    {
      return inside;
    }
  }
}
