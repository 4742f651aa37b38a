package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.NA;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A renderer implementation for the {@link ArrowNodeStyle arrow node style}.
 */
public class ArrowNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable,
        com.syvoto.yfiles.view.input.ILassoTestable, IHitTestable, ILookup, IVisualCreator {
  private double arrowWidth;
  private double arrowHeight;
  private double headLength;
  private boolean reversed;
  // the arrow outline in unrotated reference coordinates
  private final com.syvoto.yfiles.geometry.S shapePath = new com.syvoto.yfiles.geometry.S(17);

  private ArrowNodeStyle arrowStyle;
  private INode node;

  /**
   * Returns the current {@link ArrowNodeStyle style} for which this renderer is used.
   * @return the current style
   */
  @Nonnull
  protected final ArrowNodeStyle getArrowStyle() {
    return arrowStyle;
  }

  protected final void setArrowStyle(@Nonnull ArrowNodeStyle arrowStyle) {
    this.arrowStyle = arrowStyle;
  }

  /**
   * Returns the node for which this renderer is used.
   */
  @Nonnull
  protected final INode getNode() {
    return node;
  }

  protected final void setNode(@Nonnull INode value) {
    node = value;
  }

  @Nonnull
  public final com.syvoto.yfiles.geometry.N getNodeLayout() {
    return getNode().getLayout();
  }

  /**
   * Returns the current style shape.
   * @return this.arrowStyle.getShape()
   */
  @Nonnull
  protected ArrowStyleShape getShape() {
    return getArrowStyle().getShape();
  }

  /**
   * Returns the current style direction.
   *
   * @return this.arrowStyle.getDirection()
   */
  @Nonnull
  protected ArrowNodeDirection getDirection() {
    return getArrowStyle().getDirection();
  }

  /**
   * Returns the current angle.
   * @return this.arrowStyle.getAngle()
   */
  protected double getAngle() {
    return getArrowStyle().getAngle();
  }

  /**
   * Returns the current style shaft ratio.
   *
   * @return this.arrowStyle.getShaftRatio()
   */
  protected double getShaftRatio() {
    return getArrowStyle().getShaftRatio();
  }

  /**
   * Returns {@link ArrowNodeStyle}'s {@link ArrowNodeStyle#getPaint() paint}.
   * @return this.arrowStyle.getPaint()
   */
  @Nullable
  protected Paint getPaint() {
    return getArrowStyle().getPaint();
  }


  /**
   * Create the {@link #getPaint() paint} used for this style.
   *
   * @param layout the layout whose size is used for gradient normalization
   * @return this.getPaint() if {@link #isNormalizingGradients()} is false or the paint is no gradient,
   * otherwise a gradient normalized to the layout's size
   */
  @Nullable
  private Paint createPaint(@Nonnull com.syvoto.yfiles.geometry.N layout) {
    Paint paint = getPaint();
    if (isNormalizingGradients() && paint instanceof MultipleGradientPaint) {
      // The gradient is fitted to the box from (0,0) to the layout width and height, the local
      // frame the visual draws in before its translation.
      return NA.ā((MultipleGradientPaint) paint, 0.0, 0.0, layout.ڛ(), layout.ڜ());
    } else {
      return paint;
    }
  }

  /**
   * Returns {@link ArrowNodeStyle}'s {@link ArrowNodeStyle#getPen() pen}.
   * @return this.arrowStyle.getPen()
   */
  @Nullable
  protected Pen getPen() {
    return getArrowStyle().getPen();
  }

  /**
   * Returns this instance if the given <code>style</code> is a {@link ArrowNodeStyle}. Otherwise,
   * a void instance is returned.
   */
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // The setters run before updateGeometry because it reads both the style and the node; the
    // returned renderer reflects only the most recent call.
    ArrowNodeStyle arrowNodeStyle = style instanceof ArrowNodeStyle ? (ArrowNodeStyle) style : null;
    if (arrowNodeStyle != null) {
      setArrowStyle(arrowNodeStyle);
      setNode(node);
      updateGeometry();
      return this;
    } else {
      // A non-arrow style gets a shared void instance, never null.
      return VoidVisualCreator.INSTANCE;
    }
  }

  /**
   * Returns this instance if the given <code>style</code> is a {@link ArrowNodeStyle}. Otherwise,
   * a void instance is returned.
   */
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    ArrowNodeStyle arrowNodeStyle = style instanceof ArrowNodeStyle ? (ArrowNodeStyle) style : null;
    if (arrowNodeStyle != null) {
      setArrowStyle(arrowNodeStyle);
      setNode(node);
      updateGeometry();
      return this;
    } else {
      return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
    }
  }

  /**
   * Returns this instance if the given <code>style</code> is a {@link ArrowNodeStyle}. Otherwise,
   * a void instance is returned.
   */
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    ArrowNodeStyle arrowNodeStyle = style instanceof ArrowNodeStyle ? (ArrowNodeStyle) style : null;
    if (arrowNodeStyle != null) {
      setArrowStyle(arrowNodeStyle);
      setNode(node);
      updateGeometry();
      return this;
    } else {
      return IHitTestable.NEVER;
    }
  }

  /**
   * Returns this instance if the given <code>style</code> is a {@link ArrowNodeStyle}. Otherwise,
   * a void instance is returned.
   */
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    ArrowNodeStyle arrowNodeStyle = style instanceof ArrowNodeStyle ? (ArrowNodeStyle) style : null;
    if (arrowNodeStyle != null) {
      setArrowStyle(arrowNodeStyle);
      setNode(node);
      updateGeometry();
      return this;
    } else {
      return IMarqueeTestable.NEVER;
    }
  }

  /**
   * Returns this instance if the given <code>style</code> is a {@link ArrowNodeStyle}. Otherwise,
   * a void instance is returned.
   */
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    ArrowNodeStyle arrowNodeStyle = style instanceof ArrowNodeStyle ? (ArrowNodeStyle) style : null;
    if (arrowNodeStyle != null) {
      setArrowStyle(arrowNodeStyle);
      setNode(node);
      // Visibility only needs the layout bounds, so the path is not rebuilt here.
      return this;
    } else {
      return IVisibilityTestable.NEVER;
    }
  }

  /**
   * Returns this instance if the given <code>style</code> is a {@link ArrowNodeStyle}. Otherwise,
   * a void instance is returned.
   */
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public ILookup getContext(INode node, INodeStyle style) {
    ArrowNodeStyle arrowNodeStyle = style instanceof ArrowNodeStyle ? (ArrowNodeStyle) style : null;
    if (arrowNodeStyle != null) {
      setArrowStyle(arrowNodeStyle);
      setNode(node);
      // No updateGeometry call happens here.
      return this;
    } else {
      return ILookup.EMPTY;
    }
  }

  /**
   * Returns this instance if the given <code>style</code> is a {@link ArrowNodeStyle}. Otherwise,
   * a void instance is returned.
   */
  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    ArrowNodeStyle arrowNodeStyle = style instanceof ArrowNodeStyle ? (ArrowNodeStyle) style : null;
    if (arrowNodeStyle != null) {
      setArrowStyle(arrowNodeStyle);
      setNode(node);
      updateGeometry();
      return this;
    } else {
      return VoidShapeGeometry.INSTANCE;
    }
  }

  /**
   * Update the geometry, i.e. its bounds and geometric representation.
   * This methods needs to be called before rendering/hit testing occurs.
   */
  protected void updateGeometry() {
    boolean mirrored = P.z; 
    ArrowNodeDirection direction = getDirection();
    com.syvoto.yfiles.geometry.N layout = getNodeLayout();

    // determine the layout width and height according to the direction
    if (direction == ArrowNodeDirection.UP || direction == ArrowNodeDirection.DOWN) {
      // For UP and DOWN the two layout dimensions are swapped unless mirrored is set, so the
      // reference shape is still built along its own x axis and the rotation from
      // getDirectionAngle turns it back onto the layout.
      this.arrowWidth = layout.ڜ();
      this.arrowHeight = layout.ڛ();
      if (mirrored) {
        this.arrowWidth = layout.ڛ();
        this.arrowHeight = layout.ڜ();
      }
    } else {
      this.arrowWidth = layout.ڛ();
      this.arrowHeight = layout.ڜ();
    }

    // determine the shaft length according to the current shape and angles
    ArrowStyleShape shape = getShape();
    // The angle is capped at π/2, where the tangent in computeShaftLength becomes very large and
    // the head length is then limited by the width instead.
    double angle = Math.min(1.5707963267948966, getAngle());
    if (angle < 0) {
      // A negative angle survives only for a shaft ratio of at least 1 or for the parallelogram
      // and trapezoid shapes, clamped to -π/2; every other case is forced to 0.
      if (getShaftRatio() >= 1 || shape == ArrowStyleShape.PARALLELOGRAM || shape == ArrowStyleShape.TRAPEZOID) {
        angle = Math.max(-1.5707963267948966, angle);
        if (mirrored) {
          angle = 0;
        }
      } else {
        angle = 0;
      }

    }
    // A negative angle makes buildPath apply the head length at the start of the shaft instead of
    // its end, which tilts a parallelogram the other way or widens a trapezoid at the top instead
    // of the bottom.
    this.reversed = angle < 0;
    // The head length is stored here and compared in ArrowState.isChanged, so a visual is only
    // rebuilt when this value actually changes.
    this.headLength = computeShaftLength(shape, angle, arrowWidth, arrowHeight);

    // populate the geometry cache
    buildPath(shapePath);
  }

  /**
   * Determines the shaft length depending on a list of properties.
   *
   * @param shape the {@link ArrowStyleShape shape}
   * @param angle the angle of the shaft
   * @param w the width
   * @param h the height
   * @return the shaft length
   */
  private static double computeShaftLength(@Nonnull ArrowStyleShape shape, double angle, double w, double h) {
    double shaftLength;
    switch (shape) {
      case PARALLELOGRAM:
        // Example: angle π/4 and h = 40 give tan = 1, so 40, capped by the full width.
        shaftLength = Math.min(Math.tan(Math.abs(angle)) * h, w);
        break;
      case TRAPEZOID:
        // The trapezoid is shortened on both ends, so the cap is half the width to keep the two
        // slants from crossing.
        shaftLength = Math.min(Math.tan(Math.abs(angle)) * h, w * 0.5);
        break;
      case DOUBLE_ARROW:
        // A double arrow has a head at each end, so each head gets at most half the width; π/4
        // with h = 40 gives 20.
        shaftLength = Math.min(Math.tan(Math.abs(angle)) * h * 0.5, w * 0.5);
        break;
      default:
        // ARROW and NOTCHED_ARROW: π/4 with h = 40 gives a head of 20, capped by the full width.
        shaftLength = Math.min(Math.tan(Math.abs(angle)) * h * 0.5, w);
        break;
    }
    return shaftLength;
  }

  /**
   * Indicates whether or not the given <code>box</code> intersects the arrow shape.
   * @param context the context to check
   * @param box the box to test
   * @return true if the box intersects the shape; false otherwise
   */
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD box) {
    // This transform only translates, scales and turns by quarter turns, so its inverse maps the
    // box to a box and mapping two corners is enough.
    com.syvoto.yfiles.geometry.K transform = getTransform(new com.syvoto.yfiles.geometry.K(), getNodeLayout(), getDirection(), getShape());
    transform.ଙ();

    PointD min = transform.Ň(box.getTopLeft());
    PointD max = transform.Ň(box.getBottomRight());
    return shapePath.Ą(new RectD(min, max), context.getHitTestRadius());
  }

  /**
   * Indicates whether or not the given path intersects the arrow shape.
   * @param context the context to check
   * @param path the path to test
   * @return true if the path intersects the shape; false otherwise
   */
  @Override
  public boolean isInPath(com.syvoto.yfiles.view.input.IInputModeContext context, com.syvoto.yfiles.geometry.GeneralPath path) {
    com.syvoto.yfiles.geometry.K transform = getTransform(new com.syvoto.yfiles.geometry.K(), getNodeLayout(), getDirection(), getShape());
    // Here the shape is moved into world coordinates instead of mapping the path into reference
    // coordinates.
    return path.areaIntersects(shapePath.Ć(transform), context.getHitTestRadius());
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD clip) {
    final com.syvoto.yfiles.geometry.N layout = getNodeLayout();
    return clip.Ď(new RectD(layout));
  }

  @Override
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
    final com.syvoto.yfiles.geometry.N layout = getNodeLayout();
    return new RectD(layout);
  }

  @Override
  public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD location) {
    return isNearPoint(location, context.getHitTestRadius());
  }

  @Override
  public boolean isInside(@Nonnull PointD location) {
    // Same test as isHit but with zero tolerance.
    return isNearPoint(location, 0D);
  }

  /**
   * Returns the geometric representation of this shape in world coordinates.
   */
  @Override
  public com.syvoto.yfiles.geometry.S getOutline() {
    com.syvoto.yfiles.geometry.K transform = getTransform(new com.syvoto.yfiles.geometry.K(), getNodeLayout(), getDirection(), getShape());
    return shapePath.Ć(transform);
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type.isInstance(this)) {
      // The cached geometry may belong to another node, so it is rebuilt before this renderer is
      // handed out.
      updateGeometry();
      return (TLookup) this;
    }
    return null;
  }

  /**
   * The arrow style can be hit on its outline and also on its inside.
   */
  private boolean isNearPoint(@Nonnull PointD point, double tolerance) {
    // first, transform the point into the reference coordinates of the shape
    com.syvoto.yfiles.geometry.K transform = getTransform(new com.syvoto.yfiles.geometry.K(), getNodeLayout(), getDirection(), getShape());
    transform.ଙ();
    PointD transformed = transform.Ň(point);
    // A point hits either near the outline within the tolerance or anywhere inside the shape.
    return shapePath.Ě(transformed, tolerance) || shapePath.ę(transformed, tolerance);
  }

  /**
   * Returns the intersection of the arrow shape with the line from <code>atOrigin</code> to <code>toTarget</code>.
   * @param atOrigin the start of the line
   * @param toTarget the end of the line
   * @return the first intersection point, or null if there is none
   */
  @Override
  @Nullable
  public PointD getIntersection(@Nonnull PointD atOrigin, @Nonnull PointD toTarget) {
    com.syvoto.yfiles.geometry.K transform = getTransform(new com.syvoto.yfiles.geometry.K(), getNodeLayout(), getDirection(), getShape());
    com.syvoto.yfiles.geometry.K inverse = transform.clone();
    inverse.ଙ();
    // first, transform the points into the reference coordinates of the shape
    PointD transformedSource = inverse.Ň(atOrigin);
    PointD transformedTarget = inverse.Ň(toTarget);

    // The precision shrinks with node size; a 100 by 50 node gives 0.01.
    double maxOffset = 1 / Math.max(getNodeLayout().ڛ(), getNodeLayout().ڜ());
    double d = shapePath.Ą(transformedSource, transformedTarget, maxOffset);
    // An infinite d means no intersection; a finite d scales the source-to-target vector, so 0.5
    // would give the segment midpoint.
    if (d < Double.POSITIVE_INFINITY) {
      PointD relativeDirection = PointD.Ċ(transformedTarget, transformedSource);
      // The intersection is computed in reference coordinates and mapped back to world
      // coordinates.
      return transform.Ň(PointD.đ(transformedSource, PointD.ē(relativeDirection, d)));
    }
    return null;
  }

  /**
   * Creates the visual for the current node in the given <code>context</code>.
   * @param context The context that will be used for the visual creation.
   * @return The visual, or null if there is nothing to draw.
   */
  @Override
  public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
    // get the layout from the node
    com.syvoto.yfiles.geometry.N layout = getNodeLayout();

    final Paint paint = createPaint(layout);
    final Pen pen = getPen();

    // don't create visual if size is empty
    if (!(layout.ڛ() > 0) || !(layout.ڜ() > 0) || (paint == null && pen == null)) {
      // A NaN size also fails the > 0 tests, and a style with neither paint nor pen has nothing to
      // draw.
      return null;
    }

    ArrowState state = new ArrowState();
    double shaftRatio = Math.max(0, Math.min(1, getShaftRatio()));
    ArrowNodeDirection direction = getDirection();
    ArrowStyleShape shape = getShape();
    state.update(new com.syvoto.yfiles.geometry.K(), layout, headLength, reversed, shaftRatio, direction, shape);

    ArrowVisual result = new ArrowVisual();

    // The cast holds because ArrowVisual always passes a Path2D.Double to its superclass.
    Path2D path = (Path2D) result.getShape();
    // The state transform centers the shape on half the layout size, because ArrowVisual adds the
    // layout translation itself.
    shapePath.ā(path, state.computeTransform(this));
    double angle = getDirectionAngle(direction);
    result.ā(angle, layout);
    result.setFill(paint);
    result.setPen(pen);
    result.ā(layout.ڊ(), layout.ڈ());
    result.setState(state);
    return result;
  }

  /**
   * Update the visual <code>oldVisual</code> that has been created with the method {@link #ā(IRenderContext)}
   * in a previous call.
   * @param context The render context.
   * @param oldVisual The old visual.
   * @return The visual to be used for rendering.
   */
  @Override
  public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual) {
    boolean mirrored = P.z; 
    ArrowVisual visual = oldVisual instanceof ArrowVisual ? (ArrowVisual) oldVisual : null;
    if (visual != null) {
      // get the layout from the node
      com.syvoto.yfiles.geometry.N layout = getNodeLayout();

      final Paint paint = createPaint(layout);
      final Pen pen = getPen();

      // don't create visual if size is empty
      if (!(layout.ڛ() > 0) || !(layout.ڜ() > 0) || (paint == null && pen == null)) {
        return null;
      }

      ArrowState arrowState = visual.getState();
      if (arrowState != null) {
        double shaftRatio = Math.max(0, Math.min(1, getShaftRatio()));
        ArrowNodeDirection direction = getDirection();
        ArrowStyleShape shape = getShape();
        // Only size, head length, reversal, shaft ratio, direction and shape are tracked; a moved
        // node keeps its path and only gets a new translation.
        if (arrowState.isChanged(layout, headLength, reversed, shaftRatio, direction, shape)) {
          // The existing transform object is reused, since getTransform resets it first.
          arrowState.update(arrowState.transform, layout, headLength, reversed, shaftRatio, direction, shape);
          Path2D path = (Path2D) visual.getShape();
          shapePath.ā(path, arrowState.computeTransform(this));
          double angle = getDirectionAngle(direction);
          visual.ā(angle, layout);
          visual.setFill(paint);
          visual.setPen(pen);
          if (mirrored) {
            visual.setFill(paint);
            visual.setPen(pen);
          }
        } else {
          // Paint and pen are not part of ArrowState, so they are reapplied even when the geometry
          // is unchanged.
          visual.setFill(paint);
          visual.setPen(pen);
        }
        visual.ā(layout.ڊ(), layout.ڈ());
        return visual;
      } else if (mirrored) {
        return null;
      }
    }

    // fallback
    return this.createVisual(context);
  }

  /**
   * Internal helper method to determine the path that represents this arrow.
   * @param path the path the arrow shape should be created on
   */
  private void buildPath(com.syvoto.yfiles.geometry.S path) {
    boolean mirrored = P.z; 
    double w = arrowWidth;
    double h = arrowHeight;
    // Same clamp as in the visual code, so the cached path and the ArrowState values agree.
    double ratio = Math.max(0.0, Math.min(1.0, getShaftRatio()));
    double barHeight = h*ratio;
    // Example: h = 40 and ratio 0.5 give a 20 high shaft with a 10 margin above and below, from y
    // = 10 to y = 30.
    double barMargin = (h-barHeight)*0.5;

    // Only one of shaftBegin and shaftEnd carries the head length, chosen by reversed.
    double shaftBegin = reversed ? headLength : 0;
    double sbLeft =shaftBegin;
    double sbRight =w-shaftBegin;

    double shaftEnd = reversed ? 0 : headLength;
    double seLeft =shaftEnd;
    double seRight =w-shaftEnd;

    path.ଝ();

    ArrowStyleShape shape = getShape();
    if (shape == ArrowStyleShape.PARALLELOGRAM) {
      // With w = 100, h = 40 and head 15 not reversed this traces (100,0), (85,40), (0,40),
      // (15,0).
      path.ė(sbRight, 0);
      path.Ė(seRight, h);
      path.Ė(sbLeft, h);
      path.Ė(seLeft, 0);
      path.ପ();
    } else if (shape == ArrowStyleShape.TRAPEZOID) {
      // With the same numbers this traces (85,0), (100,40), (0,40), (15,0), narrow at y = 0.
      path.ė(seRight, 0);
      path.Ė(sbRight, h);
      path.Ė(sbLeft, h);
      path.Ė(seLeft, 0);
      path.ପ();
    }
    else {
      double top = 0;
      double headBegin =seRight;
      double headEnd =seRight;
      double bottom = h;
      double middle = h*0.5;
      double shaftTop =barMargin;
      double shaftLeft =seLeft;
      double shaftRight =sbRight;
      double shaftBottom =bottom-barMargin;

      // With w = 100, h = 40, ratio 0.5 and head 15 the head runs (85,10), (85,0), (100,20),
      // (85,40), (85,30), with its tip at the right edge.
      path.ė(headBegin, shaftTop);
      path.Ė(headEnd, top);
      path.Ė(shaftRight, middle);
      path.Ė(headEnd, bottom);
      path.Ė(headBegin, shaftBottom);
      if (shape == ArrowStyleShape.ARROW) {
        // The plain arrow closes with a flat tail at x = 0.
        path.Ė(0, shaftBottom);
        path.Ė(0, shaftTop);
        path.ପ();
        if(!mirrored) return;
      }

      if (shape == ArrowStyleShape.DOUBLE_ARROW) {
        // The second head mirrors the first: (15,30), (15,40), (0,20), (15,0), (15,10).
        path.Ė(shaftLeft, shaftBottom);
        path.Ė(shaftLeft, bottom);
        path.Ė(sbLeft, middle);
        path.Ė(shaftLeft, top);
        path.Ė(shaftLeft, shaftTop);
        path.ପ();
        if(!mirrored) return;
      }

      if (shape == ArrowStyleShape.NOTCHED_ARROW) {
        path.Ė(sbLeft, shaftBottom);
        // The notch depth scales with the shaft ratio; head 15 and ratio 0.5 put the notch point
        // at (7.5, 20).
        path.Ė(shaftEnd*ratio, middle);
        path.Ė(sbLeft, shaftTop);
        path.ପ();
      }
    }
  }

  /**
   * Internal helper method that determines the transformation that maps the reference shape to the
   * correct geometry for the given layout and depending on the style's properties.
   * @param dst the transformation matrix to use
   * @param layout the layout of the node the style will be drawn at
   * @return the computed transformation
   */
  private com.syvoto.yfiles.geometry.K getTransform(com.syvoto.yfiles.geometry.K dst, com.syvoto.yfiles.geometry.N layout,
      @Nonnull ArrowNodeDirection direction, @Nonnull ArrowStyleShape shape) {
    PointD center = com.syvoto.yfiles.geometry.b.ć(layout);
    getTransform(dst, center, direction, shape);
    // The visual is painted turned about the node center by the direction's angle, so the shape
    // used for hit tests, outline and intersections is turned the same way.
    dst.rotate(getDirectionAngle(direction), center, com.syvoto.yfiles.geometry.O.APPEND);
    return dst;
  }

  /**
   * Internal helper method that determines the transformation that maps the reference shape to the
   * correct geometry for the given layout and depending on the style's properties.
   * @param dst the transformation matrix to use
   * @param center the center of the current node
   * @return the computed transformation
   */
  private com.syvoto.yfiles.geometry.K getTransform(com.syvoto.yfiles.geometry.K dst, PointD center,
      @Nonnull ArrowNodeDirection direction, @Nonnull ArrowStyleShape shape) {
    // dst is reset first, so the same instance, such as the one kept in ArrowState, can be reused
    // on every update.
    dst.ଗ();
    // The order of the APPEND steps matters: center the reference shape on the origin, flip it,
    // then move it onto the node center.
    dst.ā(new PointD(-arrowWidth*0.5, -arrowHeight*0.5), com.syvoto.yfiles.geometry.O.APPEND);
    // A -1 x scale mirrors the parallelogram for LEFT and DOWN, so its slant follows the arrow
    // direction.
    dst.ā(getDirectionSign(direction, shape), 1, com.syvoto.yfiles.geometry.O.APPEND);
    dst.ā(center, com.syvoto.yfiles.geometry.O.APPEND);
    return dst;
  }

  private static double getDirectionSign(@Nonnull ArrowNodeDirection direction, @Nonnull ArrowStyleShape shape) {
    if(shape == ArrowStyleShape.PARALLELOGRAM &&  (direction == ArrowNodeDirection.LEFT || direction == ArrowNodeDirection.DOWN))
      return -1;
    return 1;
  }

  /**
   * Convert the direction to an angle.
   * @return the rotation angle in radians
   */
  private static double getDirectionAngle(@Nonnull ArrowNodeDirection direction) {
    // Angles follow the Graphics2D convention, where a positive angle turns +x toward +y, which
    // appears clockwise on screen; RIGHT and any other value mean no rotation.
    switch (direction) {
      case DOWN:
        return 1.5707963267948966;
      case LEFT:
        return 3.141592653589793;
      case UP:
        return 4.71238898038469;
      default:
        return 0;
    }
  }

  /**
   * Gets whether gradient {@link ArrowNodeStyle#getPaint() paints} are normalized to the size of the node's layout.
   * @return true if gradients are normalized; false otherwise
   */
  protected boolean isNormalizingGradients() {
    return getArrowStyle().isNormalizingGradientsEnabled();
  }

  private final static class ArrowVisual  extends com.syvoto.yfiles.view.ShapeVisual  {

    // the internal state
    ArrowState state;

    AffineTransform transform;
    double rotation;
    double rotationCenterX;
    double rotationCenterY;
    double translateX;
    double translateY;

    ArrowVisual() {
      super(new Path2D.Double());
    }

    /**
     * Renders the visual on the provided <code>context</code>.
     * @param context The context that will be used for rendering.
     * @param g the given swing graphics
     */
    @Override
    public void paint(IRenderContext context, Graphics2D g) {
      final AffineTransform savedTransform = g.getTransform();

      // apply translation and rotation, then restore the original transform
      g.translate(translateX, translateY);
      // The rotation pivots on the node center, because the center is given in the already
      // translated frame.
      g.rotate(rotation, rotationCenterX, rotationCenterY);
      super.paint(context, g);
      // The saved transform is restored so that later visuals are not drawn rotated or shifted.
      g.setTransform(savedTransform);
    }

    void setState(ArrowState state) {
      this.state = state;
    }

    ArrowState getState() {
      return this.state;
    }

    void ā(double direction, com.syvoto.yfiles.geometry.N layout) {
      this.rotation = direction;
      this.rotationCenterX= layout.ڛ() * 0.5;
      this.rotationCenterY= layout.ڜ() * 0.5;
    }

    void ā(double x, double y) {
      translateX = x;
      translateY = y;
    }
  }

  /**
   * Caches the parameters a visual was last built with.
   */
  private static final class ArrowState {
    private double layoutWidth;
    private double layoutHeight;
    private double shaftRatio;
    private double headLength;
    private boolean flipped;
    /**
     * These defaults only matter until the first update.
     */
    private ArrowNodeDirection direction = ArrowNodeDirection.LEFT;
    private ArrowStyleShape shape = ArrowStyleShape.ARROW;
    com.syvoto.yfiles.geometry.K transform;

    final void update(com.syvoto.yfiles.geometry.K transform, com.syvoto.yfiles.geometry.N layout, double headLength, boolean reversed, double shaftRatio,
                      @Nonnull ArrowNodeDirection direction, @Nonnull ArrowStyleShape shape) {
      this.layoutWidth = layout.ڛ();
      this.layoutHeight = layout.ڜ();
      this.headLength = headLength;
      this.flipped = reversed;
      this.shaftRatio = shaftRatio;
      this.direction = direction;
      this.shape = shape;
      this.transform = transform;
    }

    final boolean isChanged(com.syvoto.yfiles.geometry.N layout, double headLength, boolean reversed, double shaftRatio,
                      @Nonnull ArrowNodeDirection direction, @Nonnull ArrowStyleShape shape) {
      // Exact double comparison: any change, however small, rebuilds the path.
      return this.layoutWidth != layout.ڛ() ||
              this.layoutHeight != layout.ڜ() ||
              this.headLength != headLength ||
              this.flipped != reversed ||
              this.shaftRatio != shaftRatio ||
              this.direction != direction ||
              this.shape != shape;
    }

    com.syvoto.yfiles.geometry.K computeTransform(ArrowNodeStyleRenderer ownerRenderer) {
      return ownerRenderer.getTransform(transform, new PointD(layoutWidth * 0.5, layoutHeight * 0.5), direction, shape);
    }
  }
}
