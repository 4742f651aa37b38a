package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;

import java.awt.Image;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node style that draws an image held in memory into the node layout, optionally keeping the
 * aspect ratio of the image. An outline in the unit square can make hit tests and edge cropping
 * follow the visible part of the image.
 */
public class MemoryImageNodeStyle implements INodeStyle, Cloneable
{
  /**
   * Stored as given; a clone shares the same image object.
   */
  private Image bitmapSource;

  private com.syvoto.yfiles.geometry.S normalizedOutline;

  private boolean keepingAspectRatioEnabled;

  /**
   * Final and never null after construction; clones share this renderer instance.
   */
  private final MemoryImageNodeStyleRenderer renderer;

  /**
   * Creates a style without image and outline that stretches the image over the whole layout.
   */
  public MemoryImageNodeStyle()
  {
    // Every style made this way gets its own new renderer instance.
    this(new MemoryImageNodeStyleRenderer());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public MemoryImageNodeStyle( @Nonnull MemoryImageNodeStyleRenderer renderer )
  {
    // Rejected here so that getRenderer never returns null.
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
  }

  /**
   * Gets the image that is drawn.
   */
  @Nullable
  public final Image getBitmapSource() {
    return bitmapSource;
  }

  public final void setBitmapSource(@Nullable Image value) {
    // Only this style's field changes; clones made earlier keep the image they had.
    this.bitmapSource = value;
  }

  /**
   * Gets the outline of the visible part of the image in the unit square, which is fitted into the
   * image bounds; null if the whole image bounds count.
   */
  @Nullable
  public final com.syvoto.yfiles.geometry.S getNormalizedOutline() {
    return normalizedOutline;
  }

  public final void setNormalizedOutline(@Nullable com.syvoto.yfiles.geometry.S value) {
    this.normalizedOutline = value;
  }

  /**
   * Gets whether the image keeps its aspect ratio; it is then centered in the layout instead of
   * filling it.
   */
  public final boolean isKeepingAspectRatioEnabled() {
    return keepingAspectRatioEnabled;
  }

  public final void setKeepingAspectRatioEnabled(boolean value) {
    this.keepingAspectRatioEnabled = value;
  }

  @Nonnull
  @Override
  public MemoryImageNodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a shallow copy; the copy shares the renderer, image and outline.
   */
  @Override
  public MemoryImageNodeStyle clone() {
    try {
      return (MemoryImageNodeStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      // Not reachable while this class implements Cloneable.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
