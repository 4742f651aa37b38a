package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.view.IRenderContext;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The helpers of {@link UIElementHelpers} as the obfuscated renderers of the Swing component
 * styles use them, for paths and oriented rectangles given in their obfuscated forms.
 */
final class H {
  private H() {
  }

  /**
   * Same as {@link UIElementHelpers#scaleOutline(GeneralPath, IRectangle)}.
   */
  @Nullable
  static S ā(@Nullable S outline, @Nonnull IRectangle rectangle) {
    return toS(UIElementHelpers.scaleOutline(outline, rectangle));
  }

  /**
   * Same as {@link UIElementHelpers#tryScaleOutline(GeneralPath, IRectangle)}.
   */
  @Nullable
  static S Ă(@Nullable S outline, @Nonnull IRectangle rectangle) {
    return toS(UIElementHelpers.tryScaleOutline(outline, rectangle));
  }

  /**
   * Same as {@link UIElementHelpers#getTransform(IRenderContext, IOrientedRectangle, boolean)}.
   */
  @Nonnull
  static AffineTransform ā(@Nonnull IRenderContext context, @Nonnull com.syvoto.yfiles.geometry.H layout, boolean autoFlip) {
    // A layout that is not already an IOrientedRectangle is rebuilt from its anchor, size and up
    // vector. The transform then uses the values read at this call.
    IOrientedRectangle rect = layout instanceof IOrientedRectangle ? (IOrientedRectangle) layout
        : new OrientedRectangle(layout.getAnchorX(), layout.getAnchorY(), layout.getWidth(), layout.getHeight(),
            layout.getUpX(), layout.getUpY());
    return UIElementHelpers.getTransform(context, rect, autoFlip);
  }

  @Nullable
  private static S toS(@Nullable GeneralPath path) {
    // Null stays null, and a path that already is an S is returned unchanged. Only other paths are
    // wrapped in a new S.
    return path == null || path instanceof S ? (S) path : new S(path);
  }
}
