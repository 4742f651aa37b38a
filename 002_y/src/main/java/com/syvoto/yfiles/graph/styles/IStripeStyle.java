package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Describes how an {@link com.syvoto.yfiles.graph.IStripe} is rendered.
 * The style itself holds the settings; the rendering is done by its {@link IStripeStyleRenderer}.
 */
public interface IStripeStyle extends ICloneable {

  /**
   * Returns the renderer that visualizes stripes with this style.
   */
  @Nonnull
  IStripeStyleRenderer getRenderer();
}
