package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.MemoryImageNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Image;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Markup extension for a node style that paints an image: the properties read from the markup are
 * set on a {@link MemoryImageNodeStyle} that starts with the style's own defaults, and
 * {@link #provideValue(ILookup)} gives a copy of it.
 */
@XamlHelper
public final class ImageNodeStyleExtension extends MarkupExtension {
  /**
   * The only style the setters write to. Getters show its defaults until the markup sets a value.
   */
  private final MemoryImageNodeStyle style = new MemoryImageNodeStyle();

  @XamlHelper
  public ImageNodeStyleExtension() {
  }

  /**
   * Gets the image that is painted into the node bounds.
   */
  @Nullable
  @XamlHelper
  public final Image getImage() {
    // The markup property is named Image, while the style calls the same value its bitmap source.
    return style.getBitmapSource();
  }

  @XamlHelper
  public final void setImage(@Nullable Image value) {
    style.setBitmapSource(value);
  }

  /**
   * Gets the outline of the node, in coordinates relative to a unit square; <code>null</code> for
   * the node bounds.
   */
  @Nullable
  @XamlHelper
  public final com.syvoto.yfiles.geometry.S getNormalizedOutline() {
    return style.getNormalizedOutline();
  }

  @XamlHelper
  public final void setNormalizedOutline(@Nullable com.syvoto.yfiles.geometry.S value) {
    // Null is accepted and means the node bounds are used as the outline.
    style.setNormalizedOutline(value);
  }

  @XamlHelper
  public final boolean isKeepingAspectRatioEnabled() {
    return style.isKeepingAspectRatioEnabled();
  }

  @XamlHelper
  public final void setKeepingAspectRatioEnabled(boolean value) {
    style.setKeepingAspectRatioEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // A new clone on each call, so this style is never given out and later setter calls do not
    // reach a result.
    return style.clone();
  }
}
