/*
 * Wraps a marker renderer of type T in a decorator that resizes the bounds rectangle it receives
 * and then passes that same rectangle to the wrapped renderer. Every decorator sizes from the
 * shorter side of the incoming bounds, so even identity reduces a non-square box to a centered
 * square. The bounds object is changed in place through setFrame, so a caller that reuses it after
 * the call sees the resized frame. Decorators can be nested, as scaleBounds652 does.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.J.LA;

/**
 * Decorators for marker renderers to add scaling or offset.
 */
class RendererDecorators {
  
  /**
   * The private constructor prevents instances; only the static factories are used.
   */
  private RendererDecorators() {}

  /**
   * Both ratios are 1, but the bounds are still squared. For example, a 30x15 box becomes 15x15
   * centered, rather than left unchanged.
   */
  static T identity(final T renderer) {
		return new ScaledRenderer(renderer);
	}

  static T scale70(final T renderer) {
    return new ScaledRenderer(renderer, 0.7);
  }

  static T scale100x74(final T renderer) {
    return new ScaledRenderer(renderer, 1, 0.74);
  }

  static T scale647(final T renderer) {
  	return new ScaledRenderer(renderer, 0.647);
	}

  static T scale100x668(final T renderer) {
    return new ScaledRenderer(renderer, 1, 0.668);
  }

  static T scale511x645(final T renderer) {
    return new ScaledRenderer(renderer, 0.511, 0.645);
  }

  static T scale68x64(final T renderer) {
    return new ScaledRenderer(renderer, 0.68, 0.64);
  }

  static T narrow(final T renderer) {
    return new NarrowRenderer(renderer);
  }

  static T offset(final T renderer) {
    return new OffsetRenderer(renderer);
  }

  static T scale568x68(final T renderer) {
    return new ScaledRenderer(renderer, 0.568, 0.68); 
  }

  /**
   * The outer 0.652 resize runs first and the inner one second. For example, 20x20 becomes
   * 13.04x13.04, then 13.04x8.70.
   */
  static T scaleBounds652(final T renderer) {
    return new ScaledRenderer(scale100x667(renderer), 0.652);
  }

  static T scale68(final T renderer) {
    return new ScaledRenderer(renderer, 0.68);
  }

  static T inset(final T renderer) {
    return new InsetRenderer(renderer);
  }

  static T fixedAspect(final T renderer) {
    return new FixedAspectRenderer(renderer);
  }

  static T scale100x667(final T renderer) {
    return new ScaledRenderer(renderer, 1, 0.667);
  }

  static T scale76A(final T renderer) {
    return new ScaledRenderer(renderer, 0.76);
  }

  static T scale76B(final T renderer) {
    return new ScaledRenderer(renderer, 0.76);
  }

  static T scale815(final T renderer) {
    return new ScaledRenderer(renderer, 0.815);
  }

  static T scale886(final T renderer) {
    return new ScaledRenderer(renderer, 0.886);
  }

  static T scale80(final T renderer) {
    return new ScaledRenderer(renderer, 0.8);
  }

  static T scale30x70(final T renderer) {
    return new ScaledRenderer(renderer, 0.3, 0.7);
  }

  /**
   * Keeps the box center and replaces its size. For example, center (10, 10) with size 4x2 gives
   * origin (9, 8).
   */
  private static void setCenteredSize(Rectangle2D bounds, double w, double h) {
    final double cx= bounds.getCenterX() - w * 0.5;
    final double cy= bounds.getCenterY() - h * 0.5;
    bounds.setFrame(cx, cy, w, h);
  }
	
  private static final class ScaledRenderer implements T
  {
    private final T inner;
    private final double widthRatio, heightRatio;

    ScaledRenderer(final T inner) {
      this(inner, 1, 1);
    }

    ScaledRenderer(final T inner, final double ratio) {
      this(inner, ratio, ratio);
    }

    /**
     * Both ratios multiply the shorter side of the bounds, not width and height separately.
     */
    ScaledRenderer(final T inner, final double widthRatio, final double heightRatio) {
      this.inner = inner;
      this.widthRatio = widthRatio;
      this.heightRatio = heightRatio;
    }

		public void ā(LA node, Graphics2D context, Rectangle2D bounds) {
			// For example, 15x15 with scale70 gives 10.5x10.5, moved 2.25 right and down.
			final double minSize= Math.min(bounds.getWidth(), bounds.getHeight());
      final double w= minSize * widthRatio;
      final double h= minSize * heightRatio;
      setCenteredSize(bounds, w, h);
			inner.ā(node, context, bounds);
		}
  }

  private static final class FixedAspectRenderer implements T
  {
    private final T inner;

    FixedAspectRenderer(final T inner) {
      this.inner = inner;
    }

		public void ā(LA node, Graphics2D context, Rectangle2D bounds) {
			final double minSize= Math.min(bounds.getWidth(), bounds.getHeight());
      final double w= minSize * 0.997;
      final double h= minSize * 0.648;
      // The left edge sits half the shorter side left of center, while the top is centered on h.
      // For example, a shorter side of 20 gives 19.94x12.96 at (cx - 10, cy - 6.48).
      final double cx= bounds.getCenterX() - minSize * 0.5;
      final double cy= bounds.getCenterY() - h * 0.5;
      bounds.setFrame(cx, cy, w, h);
			inner.ā(node, context, bounds);
		}
  }

  private static final class NarrowRenderer implements T
  {
    private final T inner;

    NarrowRenderer(final T inner) {
      this.inner = inner;
    }

		public void ā(LA node, Graphics2D context, Rectangle2D bounds) {
			final double minSize= Math.min(bounds.getWidth(), bounds.getHeight());
      final double w= minSize *0.568;
      final double h= minSize * 0.627;
      // 0.284 is half of 0.568, so the box is centered horizontally, but its top sits 0.3425 of
      // the shorter side above center. For example, a side of 20 gives 11.36x12.54 at (cx - 5.68,
      // cy - 6.85).
      final double cx= bounds.getCenterX() - minSize * 0.284;
      final double cy= bounds.getCenterY() - minSize * 0.3425;
      bounds.setFrame(cx, cy, w, h);
			inner.ā(node, context, bounds);
		}
  }

  private static final class OffsetRenderer implements T
  {
    private final T inner;

    OffsetRenderer(final T inner) {
      this.inner = inner;
    }

		public void ā(LA node, Graphics2D context, Rectangle2D bounds) {
			final double minSize= Math.min(bounds.getWidth(), bounds.getHeight());
      final double w= minSize * 0.68;
      final double h= minSize * 0.454;
      // Centering would need 0.34, so the box sits 0.0375 of the shorter side left of center. For
      // example, a side of 20 spans cx - 7.55 to cx + 6.05 and is vertically centered.
      final double cx= bounds.getCenterX() - minSize * 0.3775;
      final double cy= bounds.getCenterY() - h * 0.5;
      bounds.setFrame(cx, cy, w, h);
			inner.ā(node, context, bounds);
		}
  }
  
  private static final class InsetRenderer implements T
  {
    private final T inner;

    InsetRenderer(final T inner) {
      this.inner = inner;
    }

      public void ā(LA node, Graphics2D context, Rectangle2D bounds) {
      // Makes a centered square one unit smaller than the shorter side. For example, 15x15 becomes
      // 14x14, moved 0.5 right and down.
      final double minSize= Math.min(bounds.getWidth(), bounds.getHeight()) - 1;
      setCenteredSize(bounds, minSize, minSize);
      inner.ā(node, context, bounds);
    }
  }
  
}
