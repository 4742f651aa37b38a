/*
 * Gathers the paint, pen, corner radius, shadow flag and insets of a shiny plate node style from
 * markup. All setters write into one private ShinyPlateNodeStyle, and provideValue hands out a
 * clone of it rather than the instance held here.
 */
package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.ShinyPlateNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link ShinyPlateNodeStyle}: the properties read from the markup are set
 * on a style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a
 * copy of it.
 */
@XamlHelper
public final class ShinyPlateNodeStyleExtension extends MarkupExtension {
  /**
   * A new ShinyPlateNodeStyle with its own defaults, which stand for every property the markup
   * omits.
   */
  private final ShinyPlateNodeStyle style = new ShinyPlateNodeStyle();

  @XamlHelper
  public ShinyPlateNodeStyleExtension() {
  }

  @XamlHelper
  public final Paint getPaint() {
    return style.getPaint();
  }

  @XamlHelper
  public final void setPaint(Paint value) {
    style.setPaint(value);
  }

  @XamlHelper
  public final Pen getPen() {
    return style.getPen();
  }

  @XamlHelper
  public final void setPen(Pen value) {
    style.setPen(value);
  }

  @XamlHelper
  public final double getRadius() {
    return style.getRadius();
  }

  @XamlHelper
  public final void setRadius(double value) {
    style.setRadius(value);
  }

  @XamlHelper
  public final boolean isShadowDrawingEnabled() {
    return style.isShadowDrawingEnabled();
  }

  @XamlHelper
  public final void setShadowDrawingEnabled(boolean value) {
    style.setShadowDrawingEnabled(value);
  }

  @XamlHelper
  public final InsetsD getInsets() {
    return style.getInsets();
  }

  @XamlHelper
  public final void setInsets(InsetsD value) {
    style.setInsets(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The clone is a separate style object, so later setter calls on this extension leave already
    // returned styles unchanged.
    return style.clone();
  }
}
