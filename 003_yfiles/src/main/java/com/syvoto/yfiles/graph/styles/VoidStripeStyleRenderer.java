/*
 * Supplies a stripe renderer that gives any stripe an empty representation: the shared
 * VoidVisualCreator for visuals and ILookup.EMPTY as context, regardless of the stripe and style
 * passed.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;

import javax.annotation.Nonnull;

/**
 * Implementation of IStripeStyleRenderer that does not provide any representation.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
public final class VoidStripeStyleRenderer implements IStripeStyleRenderer {

  /**
   * The instance of this class.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @GraphML(name = "Instance")
  public static final VoidStripeStyleRenderer INSTANCE = new VoidStripeStyleRenderer();

  // Private so that INSTANCE stays the only renderer of this kind.
  private VoidStripeStyleRenderer() {
  }

  // Neither argument is read, so the same creator comes back even when they are null.
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IVisualCreator getVisualCreator( IStripe item, IStripeStyle style ) {
    return VoidVisualCreator.INSTANCE;
  }

  // The empty lookup means queries against this context find no services.
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ILookup getContext( IStripe item, IStripeStyle style ) {
    return ILookup.EMPTY;
  }
}
