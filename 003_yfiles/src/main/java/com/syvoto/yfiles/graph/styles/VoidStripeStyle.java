/*
 * Supplies a stripe style that produces no representation, reached only through the shared
 * INSTANCE, which hands out the equally shared do-nothing renderer.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Implementation of IStripeStyle that does not produce any representation.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(name = "VoidStripeStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
public final class VoidStripeStyle implements IStripeStyle {

  /**
   * Gets the instance of this class.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @GraphML(name = "Instance")
  public static final VoidStripeStyle INSTANCE = new VoidStripeStyle();

  // Private so that INSTANCE stays the only object of this class.
  private VoidStripeStyle() {
  }

  // Every call returns the same renderer singleton, since nothing here varies per style.
  @Override
  public final VoidStripeStyleRenderer getRenderer() {
    return VoidStripeStyleRenderer.INSTANCE;
  }

  // Returns this object rather than a copy, because the class has no instance fields to duplicate.
  @Override
  public final VoidStripeStyle clone() {
    return this;
  }

}
