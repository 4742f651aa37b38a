package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link Y} that uses a {@link com.syvoto.yfiles.geometry.S path} to define its geometry.
 *
 * The style consists of geometry, an aspect ratio of the original geometry, a {@link Paint fill}
 * and a {@link Pen} to define the line style when the node is painted.
 */
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public class GeneralPathNodeStyle implements INodeStyle, Cloneable {

  /**
   * Creates a unit square for the path property.
   *
   * @return A geometry path of a unit square.
   */
  private static com.syvoto.yfiles.geometry.S createUnitSquare() {
    // Capacity 4 matches the four corners; the path runs clockwise from the origin and is closed,
    // covering bounds [0 0 1 1].
    com.syvoto.yfiles.geometry.S path = new com.syvoto.yfiles.geometry.S(4);
    path.ė(0.0d, 0.0d);
    path.Ė(1.0d, 0.0d);
    path.Ė(1.0d, 1.0d);
    path.Ė(0.0d, 1.0d);
    path.ପ();
    return path;
  }

  private com.syvoto.yfiles.geometry.S path;
  private final GeneralPathNodeStyleRenderer renderer;
  private Paint paint = Colors.WHITE;
  private Pen pen = Pen.getBlack();
  /**
   * Stays 0 unless set explicitly; only normalized() sets it from the source path's bounds.
   */
  private double aspectRatio;
  private boolean normalizingGradientsEnabled = true;

  /**
   * Creates a new instance of the style.
   * The initial path of the style is a unit square with the upper left corner being the origin.
   * This style is set to use the {@link GeneralPathNodeStyleRenderer} to render the node
   * style.
   */
  public GeneralPathNodeStyle() {
    this(createUnitSquare(), null);
  }

  /**
   * Creates a new instance of the style with a custom {@link com.syvoto.yfiles.geometry.S path}.
   *
   * @param path The path to use
   */
  public GeneralPathNodeStyle(@Nullable com.syvoto.yfiles.geometry.S path) {
    this(path, null);
  }

  /**
   * Creates a new instance of the style with a custom {@link com.syvoto.yfiles.geometry.S path} using the given
   * {@link GeneralPathNodeStyleRenderer}.
   *
   * @param path The path to use.
   * @param renderer The renderer to use.
   */
  public GeneralPathNodeStyle(@Nullable com.syvoto.yfiles.geometry.S path, @Nullable  GeneralPathNodeStyleRenderer renderer) {
    // A null renderer is replaced by a fresh default one, so getRenderer never returns null for
    // instances created through these constructors.
    this.renderer = (renderer != null) ? renderer : new GeneralPathNodeStyleRenderer();
    // The path is stored as given and may be null; it is not normalized here, unlike in
    // normalized().
    this.path = path;
  }

  /**
   * Gets the path used to render this style.
   *
   * @return The path
   */
  @Nullable
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public com.syvoto.yfiles.geometry.S getPath() {
    return path;
  }

  /**
   * Sets the path used to render this style.
   *
   * @param path The path
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public void setPath(@Nullable com.syvoto.yfiles.geometry.S path) {
    this.path = path;
  }

  @Override
  public final GeneralPathNodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Gets the paint used to fill this style.
   *
   * @return The paint
   */
  @Nullable
  @com.syvoto.yfiles.graphml.DefaultValue(
      stringValue = "White",
      classValue = java.awt.Paint.class
  )
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public Paint getPaint() {
    return paint;
  }
  /**
   * Sets the paint used to fill this style.
   *
   * @param paint The paint
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
      stringValue = "White",
      classValue = java.awt.Paint.class
  )
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setPaint(@Nullable Paint paint) {
    this.paint = paint;
  }

  /**
   * Gets the pen used to render the outline of this style.
   *
   * @return The pen used for the outline
   */
  @Nullable
  @com.syvoto.yfiles.graphml.DefaultValue(
      stringValue = "Black",
      classValue = Pen.class
  )
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public Pen getPen() {
    return pen;
  }
  /**
   * Sets the pen used to render the outline of this style.
   *
   * @param pen The pen used for the outline
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
      stringValue = "Black",
      classValue = Pen.class
  )
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setPen(@Nullable Pen pen) {
    this.pen = pen;
  }

  /**
   * Gets the aspect ratio (width/height) of this path.
   *
   * @return the aspect ratio (width/height) of this path
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public double getAspectRatio() {
    return aspectRatio;
  }
  /**
   * Sets the aspect ratio (width/height) of this path.
   * 
   * @see #getAspectRatio()
   * @param aspectRatio the new aspect ratio
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setAspectRatio(double aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  /**
   * Creates a clone of this instance.
   *
   * @return A copy of this style.
   */
  @Override
  public GeneralPathNodeStyle clone() {
    try {
      // This is a shallow copy: the clone shares its path, renderer, paint and pen with this
      // instance, so changing the contents of the shared path affects both styles.
      return (GeneralPathNodeStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  private static boolean isValidSize(double size) {
    return GeneralPathNodeStyleRenderer.isValidAspectRatio(size);
  }

  /**
   * Creates a new {@link GeneralPathNodeStyle} instance from the given path - normalized for a size of
   * (1,1). The aspect ratio of {@link #getAspectRatio()} is set to the given path's aspect ratio while
   * {@link #getPath()} returns the normalized path.
   * 
   * @param path a path to convert to a style
   * @return the new style
   * @throws IllegalArgumentException if the width or height of the path bounds is not positive and finite
   * @see #getAspectRatio()
   */
  @Nonnull
  public static final GeneralPathNodeStyle normalized(@Nonnull com.syvoto.yfiles.geometry.S path) {
    // normalize path in case the provided path is not in bounds [0 0 1 1]
    // scale it to the unit square and move it to the origin
    RectD bounds = path.Ő(0);
    final double width = bounds.width;
    final double height = bounds.height;
    // The message names only the invalid dimension or dimensions, so the caller can tell which
    // side of the bounds failed the check.
    if (!isValidSize(width) || !isValidSize(height)) {
      String msg;
      if (isValidSize(width)) {
        msg = "Path bounds height is not positive and finite.";
      } else if (isValidSize(height)) {
        msg = "Path bounds width is not positive and finite.";
      } else {
        msg = "Path bounds width and height are not positive and finite.";
      }
      throw new IllegalArgumentException(msg);
    }
    // The transform is applied to a clone so that the caller's path is left unchanged.
    final com.syvoto.yfiles.geometry.S p = path.clone();
    // Maps the bounds onto the unit square: x' = (x - bounds.x) / width, y' = (y - bounds.y) /
    // height. For bounds (10, 20, 50, 25), the point (60, 45) maps to (1, 1) and the point (10,
    // 20) maps to (0, 0).
    com.syvoto.yfiles.geometry.K affine = new com.syvoto.yfiles.geometry.K(1d / width, 0.0d, 0.0d, 1d / height, -bounds.x / width, -bounds.y / height);
    p.ą(affine);

    final GeneralPathNodeStyle gps = new GeneralPathNodeStyle();
    // Width and height are validated above, so this ratio is finite and positive; for bounds 50 by
    // 25 it is 2.
    gps.setAspectRatio(width / height);
    gps.setPath(p);
    return gps;
  }

  /**
   * Gets a value indicating whether at least specific types of gradients are forced to be normalized during rendering in normalized
   * rendering mode.
   *
   * @return Whether to normalize gradients. The default value is true.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
      valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE,
      booleanValue = true
  )
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public boolean isNormalizingGradientsEnabled() {
    return normalizingGradientsEnabled;
  }

  /**
   * Sets a value indicating whether at least specific types of gradients are forced to be normalized during rendering in normalized
   * rendering mode.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
      valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE,
      booleanValue = true
  )
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public void setNormalizingGradientsEnabled(boolean value) {
    normalizingGradientsEnabled = value;
  }
}
