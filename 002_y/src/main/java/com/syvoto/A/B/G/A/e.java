package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.SimpleRenderContext;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.jetbrains.annotations.NotNull;

/**
 * Render contexts for painting styles directly into the graphics of a realizer.
 */
final class e {
  private e() {
  }

  /**
   * Returns a render context that describes the given graphics: its transform maps the world
   * coordinates of the realizers to the device, its clip is the visible part of the world.
   */
  @NotNull
  static IRenderContext ā(@NotNull Graphics2D gfx) {
    return new GraphicsRenderContext(gfx);
  }

  private static final class GraphicsRenderContext extends SimpleRenderContext {
    private final AffineTransform transform;
    private final Rectangle clip;

    GraphicsRenderContext(@NotNull Graphics2D gfx) {
      super(null);
      // The transform is copied, so later changes to the graphics do not move this context.
      this.transform = new AffineTransform(gfx.getTransform());
      // getClipBounds gives null when the graphics has no clip; getClip then reports
      // RectD.INFINITE.
      this.clip = gfx.getClipBounds();
    }

    @Override
    public double getZoom() {
      // For a uniform scale s the determinant is s squared, so a scale of 2 gives 4 and zoom 2. A
      // degenerate transform gives 0, and zoom 1 is used instead.
      final double zoom = Math.sqrt(Math.abs(transform.getDeterminant()));
      return zoom > 0 ? zoom : 1.0;
    }

    @Override
    @NotNull
    public AffineTransform getToWorldTransform() {
      return new AffineTransform(transform);
    }

    @Override
    @NotNull
    public RectD getClip() {
      return clip == null ? RectD.INFINITE : new RectD(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight());
    }
  }
}
