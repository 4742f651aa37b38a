/*
 * Turns a single color from markup into a paint value; the color defaults to black when the markup
 * sets none.
 */
package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * Markup extension for a paint of one color.
 */
@XamlHelper
public final class SolidColorBrushExtension extends MarkupExtension {
  private Color color = Color.BLACK;

  @XamlHelper
  public SolidColorBrushExtension() {
  }

  /**
   * Gets the color of the paint.
   */
  @Nonnull
  @XamlHelper
  public final Color getColor() {
    return color;
  }

  @XamlHelper
  public final void setColor(@Nonnull Color value) {
    this.color = value;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The Color itself is returned, because java.awt.Color implements Paint and is immutable, so
    // no copy or wrapper is needed.
    return color;
  }
}
