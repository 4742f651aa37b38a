package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;

/**
 * Renders stripes for an {@link IStripeStyle}.
 */
public interface IStripeStyleRenderer {

  /**
   * Gets the creator of the visual for the stripe.
   */
  @Nonnull
  IVisualCreator getVisualCreator(@Nonnull IStripe stripe, @Nonnull IStripeStyle style);

  /**
   * Gets a lookup for further features of the rendered stripe.
   */
  @Nonnull
  ILookup getContext(@Nonnull IStripe stripe, @Nonnull IStripeStyle style);
}
