/*
 * A markup extension whose provideValue yields null, so markup can state an explicit null value;
 * it keeps no state.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nullable;

/**
 * A MarkupExtension that simply returns null.
 */
@GraphML(name = "Null")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public class NullExtension extends MarkupExtension {
  /**
   * Creates a new NullExtension.
   */
  public NullExtension() {
  }

  @Nullable
  @Override
  public Object provideValue(
      @Nullable ILookup serviceProvider) {
    // The service provider is not consulted, so it may itself be null.
    return null;
  }
}
