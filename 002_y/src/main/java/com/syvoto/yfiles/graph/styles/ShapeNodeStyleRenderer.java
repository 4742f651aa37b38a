/*
 * Draws a node as one of the shapes named by ShapeNodeStyle and answers bounds, visibility, hit,
 * marquee, lasso, outline, inside and port-intersection queries with the same geometry. Each
 * get...(node, style) call stores the style and node in this renderer's fields and returns the
 * renderer itself, so the returned object reflects only the most recent call and must be used
 * before the next one. Rectangles, round rectangles, ellipses and pills are built directly from
 * the node bounds. The polygon, arrow and star shapes go to a private GeneralPathNodeStyle, and
 * updateRenderer copies the current ShapeNodeStyle's path choice, paint, pen and aspect ratio into
 * it. When the style keeps its intrinsic aspect ratio, most geometry uses a box centred in the
 * node layout and shrunk to the shape's width-to-height ratio.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.F;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation of a renderer for ShapeNodeStyle
 * which encapsulates a GeneralPathNodeStyle instance.
 */
public class ShapeNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry,
    com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, com.syvoto.yfiles.view.input.IMarqueeTestable, com.syvoto.yfiles.view.input.IHitTestable,
    ILookup, IVisualCreator, com.syvoto.yfiles.view.input.ILassoTestable {

  /**
   * Style and node from the most recent get...(node, style) call; every query method reads them,
   * so a getter must have stored them before any query runs.
   */
  private ShapeNodeStyle shapeStyle;
  private INode node;
  /**
   * Returned by getAspectRatio for the matching shapes; they change geometry only when the style
   * keeps its intrinsic aspect ratio.
   */
  private static final double TRIANGLE_ASPECT_RATIO = 1.1547;
  private static final double HEXAGON_ASPECT_RATIO = 1.1547;
  private static final double HEXAGON2_ASPECT_RATIO = 0.8660258075690656;
  private static final double STAR5_ASPECT_RATIO = 1.0514622;
  private static final double STAR6_ASPECT_RATIO = 0.8660254;

  //cached render instance for some shape style
  private final GeneralPathNodeStyle generalPathStyle =
      withoutPaintAndPen(new GeneralPathNodeStyle(I.ė, (GeneralPathNodeStyleRenderer)null));
  /**
   * Corner radius used only by ROUND_RECTANGLE; every use doubles it because RoundRectangle2D
   * takes arc width and height as diameters. Pills compute their own radius instead.
   */
  private double radius = 10;

  @Nonnull
  protected final ShapeNodeStyle getShapeStyle() {
    return shapeStyle;
  }

  protected final void setShapeStyle(@Nonnull ShapeNodeStyle shapeStyle) {
    this.shapeStyle = shapeStyle;
  }

  @Nonnull
  protected final INode getNode() {
    return node;
  }

  protected final void setNode(@Nonnull INode node) {
    this.node = node;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // The instanceof test also rejects null; any other style returns the VoidVisualCreator
    // instance and leaves the stored style and node as they were.
    ShapeNodeStyle ShapeNodeStyle = (style instanceof ShapeNodeStyle) ? (ShapeNodeStyle)style : null;
    if ( ShapeNodeStyle != null ) {
      this.setShapeStyle(ShapeNodeStyle);
      this.setNode(node);
      // Refreshed before returning so the path style matches this style when createVisual or
      // updateVisual delegates to it.
      updateRenderer();
      return this;
    } else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    // Same pattern as getVisualCreator, with IBoundsProvider.EMPTY for any other style.
    ShapeNodeStyle ShapeNodeStyle = (style instanceof ShapeNodeStyle) ? (ShapeNodeStyle)style : null;
    if ( ShapeNodeStyle != null ) {
      this.setShapeStyle(ShapeNodeStyle);
      this.setNode(node);
      updateRenderer();
      return this;
    } else {
      return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    ShapeNodeStyle ShapeNodeStyle = (style instanceof ShapeNodeStyle) ? (ShapeNodeStyle)style : null;
    if ( ShapeNodeStyle != null ) {
      this.setShapeStyle(ShapeNodeStyle);
      this.setNode(node);
      updateRenderer();
      return this;
    } else {
      return IHitTestable.NEVER;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    ShapeNodeStyle ShapeNodeStyle = (style instanceof ShapeNodeStyle) ? (ShapeNodeStyle)style : null;
    if ( ShapeNodeStyle != null ) {
      this.setShapeStyle(ShapeNodeStyle);
      this.setNode(node);
      updateRenderer();
      return this;
    } else {
      return IMarqueeTestable.NEVER;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    ShapeNodeStyle ShapeNodeStyle = (style instanceof ShapeNodeStyle) ? (ShapeNodeStyle)style : null;
    if ( ShapeNodeStyle != null ) {
      // No updateRenderer here: isVisible reads only getNodeBounds, which never consults the path
      // style.
      this.setShapeStyle(ShapeNodeStyle);
      this.setNode(node);
      return this;
    } else {
      return IVisibilityTestable.NEVER;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public ILookup getContext(INode node, INodeStyle style) {
    ShapeNodeStyle ShapeNodeStyle = (style instanceof ShapeNodeStyle) ? (ShapeNodeStyle)style : null;
    if ( ShapeNodeStyle != null ) {
      this.setShapeStyle(ShapeNodeStyle);
      // No refresh here either; lookup calls updateRenderer when it hands this renderer out.
      this.setNode(node);
      return this;
    } else {
      return ILookup.EMPTY;
    }
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Any type this renderer is an instance of returns the renderer itself after refreshing the
    // path style; every other type gives null.
    if (type.isInstance(this)) {
      updateRenderer();
      return (TLookup)this;
    }
    return null;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD box) {
    // The box is checked against the aspect-adjusted bounding rectangle, not the drawn outline, so
    // a star or ellipse counts by its bounding box.
    return box.Ď(getNodeBounds(getLayout()));
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public boolean isVisible(ICanvasContext context, @Nonnull RectD clip) {
    return clip.Ď(getNodeBounds(getLayout()));
  }

  @Override
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, 
      Ă = true)
  public RectD getBounds(ICanvasContext context) {
    return getNodeBounds(getLayout());
  }

  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {

    ShapeNodeStyle ShapeNodeStyle = (style instanceof ShapeNodeStyle) ? (ShapeNodeStyle)style : null;
    if ( ShapeNodeStyle != null ) {
      this.setShapeStyle(ShapeNodeStyle);
      this.setNode(node);
      updateRenderer();
      return this;
    } else {
      return VoidShapeGeometry.INSTANCE;
    }
  }

  @Nonnull
  public final N getLayout() {
    // Throws NullPointerException if no getter has stored a node yet.
    return this.node.getLayout();
  }

  /**
   * Clears fill and stroke so the cached path style holds none until updateRenderer copies the
   * current style's paint and pen into it.
   */
  private static GeneralPathNodeStyle withoutPaintAndPen(GeneralPathNodeStyle style) {
    style.setPaint(null);
    style.setPen(null);
    return style;
  }

  public double getRadius() {
    return this.radius;
  }

  public void setRadius(double value) {
    this.radius = value;
  }

  /**
   * Creates a visual that will be added to the canvas control.
   */
  @Override
  public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
    ShapeNodeShape shape = getShapeType();
    RectD layout = getNodeBounds(getLayout());
    switch (shape) {
      case RECTANGLE:
        Rectangle2D.Double rect = new Rectangle2D.Double(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ());
        return new com.syvoto.yfiles.view.ShapeVisual(rect, getShapePen(), this.createPaint(layout));
      case ROUND_RECTANGLE:
        // Arc sizes are diameters, so the default radius of 10 gives 20 by 20 corner arcs.
        RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ(), this.getRadius() * 2, this.getRadius() * 2);
        return new com.syvoto.yfiles.view.ShapeVisual(roundRect, getShapePen(), this.createPaint(layout));
      case ELLIPSE:
        Ellipse2D.Double circle = new Ellipse2D.Double(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ());
        return new com.syvoto.yfiles.view.ShapeVisual(circle, getShapePen(), this.createPaint(layout));
      case PILL:
        double w = layout.width;
        double h = layout.height;
        // Half the shorter side makes the short ends semicircles: an 80 by 40 box gets radius 20
        // and arc size 40.
        double radius = Math.min(w, h) * 0.5;
        RoundRectangle2D.Double roundRect2 = new RoundRectangle2D.Double(layout.ڊ(), layout.ڈ(), w, h, radius * 2, radius * 2);
        return new com.syvoto.yfiles.view.ShapeVisual(roundRect2, getShapePen(), this.createPaint(layout));
      case HEXAGON:
      case TRIANGLE:
      case DIAMOND:
      case OCTAGON:
      case TRIANGLE2:
      case STAR5:
      case STAR5_UP:
      case STAR6:
      case STAR8:
      case HEXAGON2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // Delegates to the path style that updateRenderer configured for this shape; the cast
        // throws ClassCastException if that renderer returns another visual type.
        return (com.syvoto.yfiles.view.ShapeVisual) this.generalPathStyle.getRenderer().getVisualCreator(this.node, this.generalPathStyle).createVisual(context);
      default:
        // Any shape not listed above falls back to a plain rectangle.
        return new com.syvoto.yfiles.view.ShapeVisual(new Rectangle2D.Double(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ()), getShapePen(), this.createPaint(layout));
    }
  }

  @Override
  public com.syvoto.yfiles.view.IVisual updateVisual(final IRenderContext renderContext, final com.syvoto.yfiles.view.IVisual oldVisual) {
    // Anything but a ShapeVisual, null included, is replaced by a fresh visual.
    if ( !(oldVisual instanceof com.syvoto.yfiles.view.ShapeVisual)) {
      return this.createVisual(renderContext);
    }
    ShapeNodeShape shape = getShapeType();
    RectD layout = getNodeBounds(getLayout());
    com.syvoto.yfiles.view.ShapeVisual visual = (com.syvoto.yfiles.view.ShapeVisual)oldVisual;
    // The pen is set before the shape checks, even though a failed check below rebuilds the visual
    // anyway.
    visual.setPen(getShapePen());
    switch (shape) {
      case RECTANGLE:
        // After the style's shape changes, the old visual may hold another Java2D shape type; then
        // it is rebuilt instead of mutated.
        if ( !(visual.getShape() instanceof Rectangle2D.Double)) {
          return this.createVisual(renderContext);
        }
        ((Rectangle2D.Double)visual.getShape()).setRect(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ());
        visual.setFill(this.createPaint(layout));
        return visual;
      case ROUND_RECTANGLE:
        if ( !(visual.getShape() instanceof RoundRectangle2D.Double)) {
          return this.createVisual(renderContext);
        }
        ((RoundRectangle2D.Double)visual.getShape()).setRoundRect(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ(), this.getRadius() * 2, this.getRadius() * 2);
        visual.setFill(this.createPaint(layout));
        return visual;
      case ELLIPSE:
        if ( !(visual.getShape() instanceof Ellipse2D.Double)) {
          return this.createVisual(renderContext);
        }
        ((Ellipse2D.Double)visual.getShape()).setFrame(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ());
        visual.setFill(this.createPaint(layout));
        return visual;
      case PILL:
        double w = layout.width;
        double h = layout.height;
        double radius = Math.min(w, h) * 0.5;
        if ( !(visual.getShape() instanceof RoundRectangle2D.Double)) {
          return this.createVisual(renderContext);
        }
        ((RoundRectangle2D.Double)visual.getShape()).setRoundRect(layout.ڊ(), layout.ڈ(), w, h, radius * 2, radius * 2);
        visual.setFill(this.createPaint(layout));
        return visual;
      case HEXAGON:
      case TRIANGLE:
      case DIAMOND:
      case OCTAGON:
      case TRIANGLE2:
      case STAR5:
      case STAR5_UP:
      case STAR6:
      case STAR8:
      case HEXAGON2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // The path renderer receives the old visual as is and decides itself whether to reuse it.
        return this.generalPathStyle.getRenderer().getVisualCreator(this.node, this.generalPathStyle).updateVisual(renderContext, oldVisual);
    }
    // Reached only for shape values that no case above covers.
    return this.createVisual(renderContext);
  }

  /**
   * With normalizing on, a multi-stop gradient is passed with the shape bounds to
   * ImageSupport.getTransformedGradient; other paints, null included, are returned unchanged.
   */
  private Paint createPaint(N layout) {
    Paint paint = getShapePaint();
    if (shapeStyle.isNormalizingGradientsEnabled() && paint instanceof MultipleGradientPaint) {
      return ImageSupport.getTransformedGradient((MultipleGradientPaint)paint, layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
    }
    return paint;
  }

  @Override
  public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
    N layout = getLayout();
    switch (getShapeType()) {
      case RECTANGLE:
        RectD r = getNodeBounds(layout);
        // The input context's hit test radius is the tolerance around the aspect-adjusted
        // rectangle.
        return b.ā(r.x, r.y, r.width, r.height, p.x, p.y, context.getHitTestRadius());
      case ROUND_RECTANGLE:
        return F.ā(p, getNodeBounds(layout), this.getRadius(), context.getHitTestRadius());
      case ELLIPSE:
        return F.ā(getNodeBounds(layout), p, context.getHitTestRadius());
      case PILL:
        RectD r2= getNodeBounds(layout);
        // Uses the same half-shorter-side radius as drawing, so hits follow the rounded ends.
        return F.ā(p, r2, Math.min(r2.width, r2.height) * 0.5, context.getHitTestRadius());
      case HEXAGON:
      case TRIANGLE:
      case DIAMOND:
      case OCTAGON:
      case TRIANGLE2:
      case STAR5:
      case STAR5_UP:
      case STAR6:
      case STAR8:
      case HEXAGON2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // Path shapes ask the path renderer's hit testable for the stored node; updateRenderer
        // must already have run for the current style.
        return this.generalPathStyle.getRenderer().getHitTestable(this.node, generalPathStyle).isHit(context, p);
      default:
        // The fallback tests the raw layout, not the aspect-adjusted bounds used by the RECTANGLE
        // case.
        return b.ā(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ(), p.x, p.y, context.getHitTestRadius());
    }
  }

  @Override
  public boolean isInPath(@Nonnull com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull GeneralPath path) {
    N layout = getLayout();
    switch (getShapeType()) {
      case HEXAGON:
      case TRIANGLE:
      case DIAMOND:
      case OCTAGON:
      case TRIANGLE2:
      case STAR5:
      case STAR5_UP:
      case STAR6:
      case STAR8:
      case HEXAGON2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // The lasso testable comes from the path renderer's lookup context; a null from that
        // lookup throws NullPointerException here.
        return this.generalPathStyle.getRenderer().getContext(node, generalPathStyle).lookup(com.syvoto.yfiles.view.input.ILassoTestable.class).isInPath(context, path);
      case RECTANGLE:
        return path.areaIntersects(getNodeBounds(layout), context.getHitTestRadius());
      default:
        // ROUND_RECTANGLE, ELLIPSE, PILL and any unlisted shape test against the outline built by
        // getOutline.
        return path.areaIntersects(getOutline(), context.getHitTestRadius());
    }
  }

  @Override
  @Nullable
  public PointD getIntersection(@Nonnull PointD portCandidateLocation, @Nonnull PointD candidateCorrectedLocation) {
    // Each built-in case passes the aspect-adjusted bounds and, for rounded shapes, the same
    // corner radius used for drawing, so the geometry matches the visual.
    switch (getShapeType()) {
      case ROUND_RECTANGLE:
        return F.ā(portCandidateLocation, candidateCorrectedLocation, getNodeBounds(getLayout()), this.getRadius());
      case ELLIPSE:
        return F.ā(getNodeBounds(getLayout()), portCandidateLocation, candidateCorrectedLocation);
      case PILL:
        RectD r2= getNodeBounds(getLayout());
        return F.ā(portCandidateLocation, candidateCorrectedLocation, r2, Math.min(r2.width, r2.height) * 0.5);
      case HEXAGON:
      case TRIANGLE:
      case DIAMOND:
      case OCTAGON:
      case TRIANGLE2:
      case STAR5:
      case STAR5_UP:
      case STAR6:
      case STAR8:
      case HEXAGON2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        return this.generalPathStyle.getRenderer().getShapeGeometry(node, generalPathStyle).getIntersection(portCandidateLocation, candidateCorrectedLocation);
      default:
        // RECTANGLE and any unlisted shape use the plain adjusted bounds rectangle.
        return getNodeBounds(getLayout()).Ĉ(portCandidateLocation, candidateCorrectedLocation);
    }
  }

  @Override
  public boolean isInside(@Nonnull PointD location) {
    switch (getShapeType()) {
      case ROUND_RECTANGLE:
        return F.ā(location, this.getNodeBounds(this.getLayout()), this.getRadius());
      case ELLIPSE:
        // The ellipse test gets a tolerance of 0, so only points on or within the shape count.
        return F.ā(b.Ć(this.getNodeBounds(this.getLayout())), location, 0);
      case PILL:
        RectD r2 = this.getNodeBounds(this.getLayout());
        return F.ā(location, r2, Math.min(r2.width, r2.height) * 0.5);
      case HEXAGON:
      case TRIANGLE:
      case DIAMOND:
      case OCTAGON:
      case TRIANGLE2:
      case STAR5:
      case STAR5_UP:
      case STAR6:
      case STAR8:
      case HEXAGON2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // Path shapes defer to the path renderer's geometry, which updateRenderer must have set to
        // the current path.
        return this.generalPathStyle.getRenderer().getShapeGeometry(node, generalPathStyle).isInside(location);
      default:
        return this.getNodeBounds(this.getLayout()).ď(location, 0.0);
    }
  }

  @Nonnull
  protected ShapeNodeShape getShapeType() {
    // Each shape-dependent method calls this anew, so a changed style shape takes effect on the
    // next call.
    return shapeStyle.getShape();
  }

  @Nullable
  protected Paint getShapePaint() {
    return shapeStyle.getPaint();
  }

  @Nullable
  protected Pen getShapePen() {
    return shapeStyle.getPen();
  }

  protected boolean isKeepingAspectRatio() {
    return shapeStyle.isKeepingIntrinsicAspectRatioEnabled();
  }

  /**
   * Returns the intrinsic aspect ratio of the shape (width / height).
   * @return the aspect ratio of the shape.
   */
  protected double getAspectRatio() {
    // PILL and the trapezoid, arrow and sheared shapes are twice as wide as high; RECTANGLE,
    // ROUND_RECTANGLE, ELLIPSE, DIAMOND, OCTAGON and STAR8 take the default of 1.
    switch (getShapeType()) {
      case PILL:
        return 2.0;
      case TRIANGLE:
        return TRIANGLE_ASPECT_RATIO;
      case TRIANGLE2:
        return TRIANGLE_ASPECT_RATIO;
      case STAR5:
      case STAR5_UP:
        return STAR5_ASPECT_RATIO;
      case STAR6:
        return STAR6_ASPECT_RATIO;
      case HEXAGON:
        return HEXAGON_ASPECT_RATIO;
      case HEXAGON2:
        return HEXAGON2_ASPECT_RATIO;
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        return 2.0;
      default:
        return 1;
    }
  }

  protected void updateRenderer() {
    // Must run after setShapeStyle, since it reads the stored style; the path style is one
    // instance per renderer, so it reflects whichever node and style were configured last.
    boolean keepAspect = this.isKeepingAspectRatio();
    switch (this.getShapeType()) {
      case TRIANGLE:
        this.generalPathStyle.setPath(I.Ē);
        break;
      case TRIANGLE2:
        this.generalPathStyle.setPath(I.ă);
        break;
      case SHEARED_RECTANGLE:
        this.generalPathStyle.setPath(I.Č);
        break;
      case SHEARED_RECTANGLE2:
        this.generalPathStyle.setPath(I.ĉ);
        break;
      case TRAPEZ:
        this.generalPathStyle.setPath(I.Ą);
        break;
      case TRAPEZ2:
        this.generalPathStyle.setPath(I.ą);
        break;
      case FAT_ARROW:
        this.generalPathStyle.setPath(I.č);
        break;
      case FAT_ARROW2:
        this.generalPathStyle.setPath(I.ā);
        break;
      case STAR5:
        // Stars pick one of two path variants depending on whether the aspect ratio is kept.
        this.generalPathStyle.setPath(keepAspect ? I.ĕ : I.Ċ);
        break;
      case STAR5_UP:
        this.generalPathStyle.setPath(keepAspect ? I.Ĕ : I.Ă);
        break;
      case STAR6:
        this.generalPathStyle.setPath(keepAspect ? I.ē : I.Ĉ);
        break;
      case STAR8:
        this.generalPathStyle.setPath(I.Ć);
        break;
      case HEXAGON:
        this.generalPathStyle.setPath(I.ď);
        break;
      case HEXAGON2:
        this.generalPathStyle.setPath(I.Ď);
        break;
      case OCTAGON:
        this.generalPathStyle.setPath(I.Ė);
        break;
      case DIAMOND:
        this.generalPathStyle.setPath(I.đ);
        break;
      // RECTANGLE, ROUND_RECTANGLE, ELLIPSE and PILL return early, so the path style keeps the
      // path, paint and pen of the last path shape.
      default:
        // shapes not drawn by the path style need no update
        return;
    }
    // Copied on each call because the same path style serves every ShapeNodeStyle this renderer is
    // handed.
    this.generalPathStyle.setPaint(this.getShapePaint());
    this.generalPathStyle.setPen(this.getShapePen());
    // Passes 0 instead of the intrinsic ratio when the style does not keep it.
    this.generalPathStyle.setAspectRatio(keepAspect ? getAspectRatio() : 0);
    this.generalPathStyle.setNormalizingGradientsEnabled(this.shapeStyle.isNormalizingGradientsEnabled());
  }

  @Override
  public S getOutline() {
    ShapeNodeShape shape = getShapeType();
    switch (shape) {
      case ROUND_RECTANGLE:
        RectD r = getNodeBounds(getLayout());
        // Same corner radius as drawing, not doubled here.
        return S.ă(r.x, r.y, r.width, r.height, this.getRadius());
      case ELLIPSE:
        RectD r3 = getNodeBounds(getLayout());
        S outline3 = new S(13);
        // Ellipse outline built from the aspect-adjusted bounds, so lasso tests follow the drawn
        // ellipse.
        outline3.Ă(r3, false);
        return outline3;
      case PILL:
        RectD r2 = getNodeBounds(getLayout());
        double w = r2.width;
        double h = r2.height;
        double radius = Math.min(w, h) * 0.5;
        return S.ă(r2.x, r2.y, w, h, radius);
      case HEXAGON:
      case TRIANGLE:
      case DIAMOND:
      case OCTAGON:
      case TRIANGLE2:
      case STAR5:
      case STAR5_UP:
      case STAR6:
      case STAR8:
      case HEXAGON2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // The cast requires the path renderer's outline to be of type S.
        return (S) this.generalPathStyle.getRenderer().getShapeGeometry(this.node, this.generalPathStyle).getOutline();
      default:
        S outline = new S(4);
        // Rectangles and unlisted shapes get a four-corner outline of the adjusted bounds.
        outline.ā(getNodeBounds(getLayout()), false);
        return outline;
    }
  }

  @Nonnull
  private RectD getNodeBounds(N layout) {
    // Without aspect keeping no adjustment happens and the full layout is used.
    if (!isKeepingAspectRatio()) {
      return b.Ć(layout);
    }
    double w = layout.ڛ();
    double h = layout.ڜ();
    // A zero height makes nodeRatio infinite, or NaN when the width is zero too; both cases end in
    // a 0 by 0 box at the layout's centre.
    double nodeRatio = w / h;
    double shapeRatio = getAspectRatio();
    // A node wider than the shape keeps its height and narrows; otherwise it keeps its width and
    // gets shorter. Example: 100 by 40 with ratio 2.0 gives nodeRatio 2.5, so the box becomes 80
    // by 40.
    double newWidth = nodeRatio > shapeRatio ? shapeRatio * h : w;
    double newHeight = nodeRatio > shapeRatio ? h : w / shapeRatio;
    // Centres the shrunken box: in that example x moves right by (100 - 80) / 2 = 10 and y stays.
    double x = layout.ڊ() + (w - newWidth) * 0.5;
    double y = layout.ڈ() + (h - newHeight) * 0.5;
    return new RectD(x, y, newWidth, newHeight);
  }
}
