/*
 * Reads an arc edge style from markup: the pen, the height, the fixed-height and height-handle
 * flags and the two arrows. Every getter and setter forwards to the one held ArcEdgeStyle, which
 * starts with that style's defaults. provideValue returns a clone of it, so properties missing
 * from the markup keep those defaults.
 */
package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.ArcEdgeStyle;
import com.syvoto.yfiles.graph.styles.IArrow;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import javax.annotation.Nonnull;

/**
 * Markup extension for an {@link ArcEdgeStyle}: the properties read from the markup are set on a
 * style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a copy
 * of it.
 */
@XamlHelper
public final class ArcEdgeStyleExtension extends MarkupExtension {
  /**
   * This style is never replaced; it is the extension's only state and the template that
   * provideValue clones.
   */
  private final ArcEdgeStyle style = new ArcEdgeStyle();

  @XamlHelper
  public ArcEdgeStyleExtension() {
  }

  @XamlHelper
  public final Pen getPen() {
    return style.getPen();
  }

  @XamlHelper
  public final void setPen(Pen value) {
    style.setPen(value);
  }

  /**
   * The height and the fixed-height flag are set independently, so the order in which the markup
   * gives them makes no difference in this class.
   */
  @XamlHelper
  public final double getHeight() {
    return style.getHeight();
  }

  @XamlHelper
  public final void setHeight(double value) {
    style.setHeight(value);
  }

  @XamlHelper
  public final boolean isFixedHeightEnabled() {
    return style.isFixedHeightEnabled();
  }

  @XamlHelper
  public final void setFixedHeightEnabled(boolean value) {
    style.setFixedHeightEnabled(value);
  }

  @XamlHelper
  public final boolean isHeightHandleProviderEnabled() {
    return style.isHeightHandleProviderEnabled();
  }

  @XamlHelper
  public final void setHeightHandleProviderEnabled(boolean value) {
    style.setHeightHandleProviderEnabled(value);
  }

  @XamlHelper
  public final IArrow getSourceArrow() {
    return style.getSourceArrow();
  }

  @XamlHelper
  public final void setSourceArrow(IArrow value) {
    style.setSourceArrow(value);
  }

  @XamlHelper
  public final IArrow getTargetArrow() {
    return style.getTargetArrow();
  }

  @XamlHelper
  public final void setTargetArrow(IArrow value) {
    style.setTargetArrow(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The style is cloned on each call and not returned itself, so the held style is not handed
    // out and later setters act only on it.
    return style.clone();
  }
}
