package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.styles.MemoryIconLabelStyle;
import com.syvoto.yfiles.graphml.XamlHelper;

/**
 * Markup extension for a {@link MemoryIconLabelStyle}: the properties read from the markup are set
 * on a style that starts with the style's own defaults, and {@link #provideValue} gives a copy of it.
 */
@XamlHelper
public final class MemoryIconLabelStyleExtension extends IconLabelStyleExtension {

  @XamlHelper
  public MemoryIconLabelStyleExtension() {
    // All properties and provideValue come from the base extension, which now works on this style
    // instead of a plain IconLabelStyle.
    super(new MemoryIconLabelStyle());
  }
}
