package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;

/**
 * The context of a rendering pass, as the obfuscated code refers to it; {@link IRenderContext}
 * extends it, so every render context is one.
 */
public interface EB extends ICanvasContext {
  /**
   * Gets the transform for visuals that are given in intermediate coordinates, see
   * {@link IRenderContext#getToIntermediateTransform()}.
   */
  @Nonnull
  AffineTransform ग़();

  /**
   * Gets the transform for visuals that are given in view coordinates, see
   * {@link IRenderContext#getToViewTransform()}.
   */
  @Nonnull
  AffineTransform ड़();

  /**
   * Gets the transform between world and intermediate coordinates; it is the identity at zoom level
   * 1, see {@link IRenderContext#getToIntermediateTransform()}.
   */
  @Nonnull
  AffineTransform ज़();

  /**
   * Gets the transform from world to view coordinates, see
   * {@link IRenderContext#getToWorldTransform()}.
   */
  @Nonnull
  AffineTransform फ़();

  /**
   * Converts a point in world coordinates to view coordinates.
   */
  @Nonnull
  PointD Ł(@Nonnull PointD world);

  /**
   * Converts a point in world coordinates to intermediate coordinates.
   */
  @Nonnull
  PointD Ń(@Nonnull PointD world);

  /**
   * Converts a point in intermediate coordinates to view coordinates.
   */
  @Nonnull
  PointD ł(@Nonnull PointD intermediate);

  /**
   * Gets the canvas of this context; the same as {@link #getCanvasComponent()}.
   */
  default CanvasComponent ط() {
    // This is a default method, so it always agrees with getCanvasComponent unless an
    // implementation overrides it.
    return getCanvasComponent();
  }
}
