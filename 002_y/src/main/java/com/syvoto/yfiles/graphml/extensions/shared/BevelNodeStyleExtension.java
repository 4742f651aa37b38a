package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.BevelNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link BevelNodeStyle}: the properties read from the markup are set on a
 * style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a copy
 * of it.
 */
@XamlHelper
public final class BevelNodeStyleExtension extends MarkupExtension {
  /**
   * Every property passes through to this style. Unset ones keep its defaults.
   */
  private final BevelNodeStyle style = new BevelNodeStyle();

  @XamlHelper
  public BevelNodeStyleExtension() {
  }

  @XamlHelper
  public final Color getColor() {
    return style.getColor();
  }

  @XamlHelper
  public final void setColor(Color value) {
    style.setColor(value);
  }

  @XamlHelper
  public final double getInset() {
    return style.getInset();
  }

  @XamlHelper
  public final void setInset(double value) {
    style.setInset(value);
  }

  @XamlHelper
  public final double getRadius() {
    return style.getRadius();
  }

  /**
   * Passed on as is; nothing here checks the radius against the inset.
   */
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

  /**
   * A copy on each call, independent of later setter calls.
   */
  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    return style.clone();
  }
}
