package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.MatrixOrder;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;

import java.awt.geom.AffineTransform;

/**
 * Provides helper methods for computing layout transforms and outline paths of styles.
 * 
 * @see ShapeNodeStyle
 */
@Deprecated
@Internal
public final class UIElementHelpers {
  // prevent instantiation
  private UIElementHelpers() {
  }

  /**
   * Create the transform to perform the node layout.
   * 
   * @param layout the layout of the node
   * @param mirrored whether the layout is mirrored if its up vector points downwards
   * @return {@link AffineTransform} instance with the appropriate transformation to perform the node layout
   */
  public static final AffineTransform createTransformForLayout(IOrientedRectangle layout, boolean mirrored) {
    double h = layout.getHeight();
    double w = layout.getWidth();
    double upY = layout.getUpY();
    double upX = layout.getUpX();

    // Only the up vector's y is compared, and only for exact equality. The anchor is the
    // bottom-left corner, so the transform is a translation by the anchor minus the height.
    if (upY == -1) {
      return new AffineTransform(1, 0, 0, 1, layout.getAnchorX(), (layout.getAnchorY() - h));
    }
    return createOrientedTransform(layout, mirrored, h, w, upY, upX);
  }

  /**
   * Creates the transform that maps the local coordinates of an oriented rectangle (origin at its
   * upper left corner, x along its width) to world coordinates, for painting in the given context.
   * The canvas paints in world coordinates, so this is the
   * {@link #createTransformForLayout(IOrientedRectangle, boolean) layout transform}.
   *
   * @param context the context the content is painted in
   * @param layout the oriented rectangle
   * @param autoFlip whether a layout whose up vector points downwards is turned so that its content
   *        is not upside down
   * @return the transform from the local coordinates of the layout to world coordinates
   */
  public static final AffineTransform getTransform(IRenderContext context, IOrientedRectangle layout, boolean autoFlip) {
    return createTransformForLayout(layout, autoFlip);
  }

  private static AffineTransform createOrientedTransform(IOrientedRectangle layout, boolean mirrored, double h,
                                                         double w, double upY, double upX) {
    Matrix2D matrix;
    // When mirrored and the up vector points downwards, the first three steps map (x, y) to (w -
    // x, -y), so (0, 0) goes to (w, 0) and (w, h) to (0, -h). The 180-degree turn of the next step
    // then cancels out, and the content is drawn upright, not upside down.
    if (mirrored && upY > 0) {
      matrix = new Matrix2D();
      matrix.translate(new PointD(-w * 0.5, -h * 0.5), MatrixOrder.APPEND);
      matrix.scale(-1, -1, MatrixOrder.APPEND);
      matrix.translate(new PointD(w * 0.5, -h * 0.5), MatrixOrder.APPEND);

      matrix.multiply(
          new Matrix2D(
              -upY,
              -upX,
              upX,
              -upY,
              0,
              0),
          MatrixOrder.APPEND);
      // For up (0, 1) the whole chain reduces to a plain translation by (anchorX - w, anchorY).
      // That is exactly the box the rotated layout covers.
      matrix.translate(new PointD(layout.getAnchorX(), layout.getAnchorY()), MatrixOrder.APPEND);
      if (!ShapeNodeStyle.z) {
        return matrix.toTransform();
      }
    }

    // The translation is the anchor moved h units along the up vector, which is the top-left
    // corner of the layout. For up (0, -1), anchor (10, 50) and h 20 this gives an identity
    // rotation and a translation of (10, 30), the same as the shortcut above.
    matrix = new Matrix2D(-upY, -upX, upX, -upY, layout.getAnchorX() + upX * h, layout.getAnchorY() + upY * h);
    return matrix.toTransform();
  }

  /**
   * Creates a transformed outline path so that the outline fits into the bounds, either by scaling the path, or via a
   * pre-defined rectangle.
   * 
   * @param outline The outline to fit or <code>null</code> if it cannot be obtained
   * @param bounds The current layout of the node this element is used for
   * @return A path with the same outline as <code>outline</code> but fitting into bounds, or a rectangle with the size
   *         of the bounds
   */
  static final GeneralPath createOutlinePath(GeneralPath outline, IRectangle bounds) {
    // A null outline gives null. The scaled path wins, and the rectangle is used only for strictly
    // positive width and height. Otherwise the result is null.
    if (outline != null) {
      // the scaled path...
      GeneralPath scaledOutline = tryScaleOutline(outline, bounds);
      if (scaledOutline != null) {
        return scaledOutline;
      } else {
        // the outline could not be scaled, so try and create a rectangle for the outline
        if (bounds.getWidth() > 0 && bounds.getHeight() > 0) {
          GeneralPath result = new GeneralPath(4);
          result.appendRectangle(bounds, false);
          return result;
        }
      }

      // everything failed
      return null;
    } else {
      // we don't know so we don't handle
      return null;
    }
  }

  /**
   * Tries to scale the outline to match the shape.
   */
  public static final GeneralPath tryScaleOutline(GeneralPath outline, IRectangle shape) {
    // The outline is treated as unit coordinates: each point is scaled by the bounds size, then
    // moved by the top-left corner. For example, (0.5, 1) in bounds at (10, 20) sized 40x30
    // becomes (30, 50).
    return outline.createGeneralPath(createRectangleMatrix(shape));
  }

  /**
   * Scales the outline, given in the unit square, to the rectangle like
   * {@link #tryScaleOutline(GeneralPath, IRectangle)}; <code>null</code> if there is no outline.
   */
  public static final GeneralPath scaleOutline(GeneralPath outline, IRectangle rectangle) {
    return outline != null ? tryScaleOutline(outline, rectangle) : null;
  }

  private static Matrix2D createRectangleMatrix(IRectangle r) {
    Matrix2D matrix = new Matrix2D();
    matrix.translate(r.getTopLeft());
    matrix.scale(r.getWidth(), r.getHeight());
    return matrix;
  }
}
