package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IconLabelStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Image;

import javax.annotation.Nonnull;

/**
 * Markup extension for an {@link IconLabelStyle}: the properties read from the markup are set on a
 * style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a copy
 * of it.
 */
@XamlHelper
public class IconLabelStyleExtension extends MarkupExtension {
  /**
   * The only style the setters write to. A subclass extension passes in its own style, so the same
   * setters fill that style instead.
   */
  private final IconLabelStyle style;

  @XamlHelper
  public IconLabelStyleExtension() {
    this(new IconLabelStyle());
  }

  /**
   * For extensions of subclasses of the style: the properties are set on the given style.
   */
  protected IconLabelStyleExtension(IconLabelStyle style) {
    // Must not be null, because every accessor and provideValue use it directly. Only clones of it
    // are ever returned.
    this.style = style;
  }

  @XamlHelper
  public final ILabelStyle getWrapped() {
    return style.getWrapped();
  }

  @XamlHelper
  public final void setWrapped(ILabelStyle value) {
    style.setWrapped(value);
  }

  @XamlHelper
  public final Image getIcon() {
    return style.getIcon();
  }

  @XamlHelper
  public final void setIcon(Image value) {
    style.setIcon(value);
  }

  @XamlHelper
  public final ILabelModelParameter getIconPlacement() {
    return style.getIconPlacement();
  }

  @XamlHelper
  public final void setIconPlacement(ILabelModelParameter value) {
    style.setIconPlacement(value);
  }

  @XamlHelper
  public final SizeD getIconSize() {
    return style.getIconSize();
  }

  @XamlHelper
  public final void setIconSize(SizeD value) {
    style.setIconSize(value);
  }

  @XamlHelper
  public final boolean isAutoFlippingEnabled() {
    return style.isAutoFlippingEnabled();
  }

  @XamlHelper
  public final void setAutoFlippingEnabled(boolean value) {
    style.setAutoFlippingEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // A new clone on each call, so this style keeps collecting properties without changing styles
    // already given out.
    return style.clone();
  }
}
