package com.syvoto.yfiles.graphml.extensions.html2;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyleRenderer;
import com.syvoto.yfiles.graph.styles.IconLabelStyle;
import com.syvoto.yfiles.graphml.extensions.html.ImageSource;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label style that draws a label with a wrapped style and an icon whose image is read from an
 * {@link ImageSource}. It is drawn like an {@link IconLabelStyle} with the same properties.
 */
public class ImageSourceLabelStyle implements ILabelStyle, Cloneable {
  /**
   * Defaults: a DefaultLabelStyle for the text, an icon of 16 by 16 west of the label, and auto
   * flip on.
   */
  @Nonnull
  private ILabelStyle wrapped = new DefaultLabelStyle();
  @Nullable
  private ImageSource icon;
  @Nonnull
  private ILabelModelParameter iconPlacement = ExteriorLabelModel.WEST;
  /**
   * Handed to the icon style as is; it is not copied there.
   */
  @Nonnull
  private SizeD iconSize = new SizeD(16, 16);
  private boolean autoFlip = true;

  public ImageSourceLabelStyle() {
  }

  /**
   * Gets the style that draws the label itself.
   */
  @Nonnull
  public final ILabelStyle getWrapped() {
    return wrapped;
  }

  public final void setWrapped(@Nonnull ILabelStyle value) {
    this.wrapped = value;
  }

  /**
   * Gets the source of the icon image; <code>null</code> draws no icon.
   */
  @Nullable
  public final ImageSource getIcon() {
    return icon;
  }

  public final void setIcon(@Nullable ImageSource value) {
    this.icon = value;
  }

  /**
   * Gets the parameter that places the icon relative to the bounds of the label.
   */
  @Nonnull
  public final ILabelModelParameter getIconPlacement() {
    return iconPlacement;
  }

  public final void setIconPlacement(@Nonnull ILabelModelParameter value) {
    this.iconPlacement = value;
  }

  @Nonnull
  public final SizeD getIconSize() {
    return iconSize;
  }

  public final void setIconSize(@Nonnull SizeD value) {
    this.iconSize = value;
  }

  /**
   * Tells whether the label may be turned by half a turn so that it is not drawn upside down.
   */
  public final boolean isAutoFlip() {
    return autoFlip;
  }

  public final void setAutoFlip(boolean value) {
    this.autoFlip = value;
  }

  /**
   * Gives an icon label style with the current properties and the image of the icon source.
   */
  @Nonnull
  final IconLabelStyle toIconLabelStyle() {
    // Built anew on every renderer request. Each request reads the icon source, but ImageSource
    // reads its path only once, so this costs no repeated reads. A null icon gives an icon style
    // with no image.
    IconLabelStyle style = new IconLabelStyle(icon != null ? icon.getImage() : null);
    style.setWrapped(wrapped);
    style.setIconPlacement(iconPlacement);
    style.setIconSize(iconSize);
    style.setAutoFlippingEnabled(autoFlip);
    return style;
  }

  @Override
  @Nonnull
  public ILabelStyleRenderer getRenderer() {
    // One shared instance serves every style; the renderer keeps no state and works from the style
    // passed in.
    return Renderer.INSTANCE;
  }

  /**
   * Shallow copy: the copy shares the wrapped style, the ImageSource, the placement and the size.
   * A new path set on the shared ImageSource shows in both styles.
   */
  @Override
  public ImageSourceLabelStyle clone() {
    try {
      return (ImageSourceLabelStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Hands every request on to the renderer of the equivalent {@link IconLabelStyle}.
   */
  private static final class Renderer implements ILabelStyleRenderer {
    /**
     * Stateless, so one instance is enough.
     */
    static final Renderer INSTANCE = new Renderer();

    @Override
    @Nonnull
    public IVisualCreator getVisualCreator(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      // The style must be an ImageSourceLabelStyle; any other style fails here with a
      // ClassCastException. The same holds for every method below.
      IconLabelStyle iconStyle = ((ImageSourceLabelStyle) style).toIconLabelStyle();
      // The icon style is passed along with its own renderer, since that renderer reads its
      // properties from the style it is given.
      return iconStyle.getRenderer().getVisualCreator(label, iconStyle);
    }

    @Override
    @Nonnull
    public IBoundsProvider getBoundsProvider(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      IconLabelStyle iconStyle = ((ImageSourceLabelStyle) style).toIconLabelStyle();
      return iconStyle.getRenderer().getBoundsProvider(label, iconStyle);
    }

    @Override
    @Nonnull
    public IVisibilityTestable getVisibilityTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      IconLabelStyle iconStyle = ((ImageSourceLabelStyle) style).toIconLabelStyle();
      return iconStyle.getRenderer().getVisibilityTestable(label, iconStyle);
    }

    @Override
    @Nonnull
    public IHitTestable getHitTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      IconLabelStyle iconStyle = ((ImageSourceLabelStyle) style).toIconLabelStyle();
      return iconStyle.getRenderer().getHitTestable(label, iconStyle);
    }

    @Override
    @Nonnull
    public IMarqueeTestable getMarqueeTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      IconLabelStyle iconStyle = ((ImageSourceLabelStyle) style).toIconLabelStyle();
      return iconStyle.getRenderer().getMarqueeTestable(label, iconStyle);
    }

    @Override
    @Nonnull
    public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      IconLabelStyle iconStyle = ((ImageSourceLabelStyle) style).toIconLabelStyle();
      return iconStyle.getRenderer().getContext(label, iconStyle);
    }

    @Override
    @Nonnull
    public SizeD getPreferredSize(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      IconLabelStyle iconStyle = ((ImageSourceLabelStyle) style).toIconLabelStyle();
      return iconStyle.getRenderer().getPreferredSize(label, iconStyle);
    }
  }
}
