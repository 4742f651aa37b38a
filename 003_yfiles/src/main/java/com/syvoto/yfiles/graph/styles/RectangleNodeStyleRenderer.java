package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ShapeVisual;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This rectangle node style renderer supports rounded corners.
 * It serves as renderer for the {@link RectangleNodeStyle}.
 */
public class RectangleNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator
{
  private RectangleNodeStyle style;
  private INode node;

  private double topLeftRadius;
  private double topRightRadius;
  private double bottomLeftRadius;
  private double bottomRightRadius;
  private double cornerRadius;

  private final GeneralPath outlinePath = new GeneralPath(17);

  /**
   * Gets the style used to configure this instance.
   * @see #getVisualCreator(INode, INodeStyle)
   * @see #getBoundsProvider(INode, INodeStyle)
   * @see #getHitTestable(INode, INodeStyle)
   * @see #getMarqueeTestable(INode, INodeStyle)
   * @see #getVisibilityTestable(INode, INodeStyle)
   * @see #getContext(INode, INodeStyle)
   * @see #getShapeGeometry(INode, INodeStyle)
   */
  @Nonnull
  protected final RectangleNodeStyle getStyle()
  {
    return this.style;
  }

  /**
   * Sets the style used to configure this instance.
   * @param style Must not be null.
   */
  protected final void setStyle(@Nonnull RectangleNodeStyle style)
  {
    this.style = style;
  }

  /**
   * Gets the node used to configure this instance.
   * @see #getVisualCreator(INode, INodeStyle)
   * @see #getBoundsProvider(INode, INodeStyle)
   * @see #getHitTestable(INode, INodeStyle)
   * @see #getMarqueeTestable(INode, INodeStyle)
   * @see #getVisibilityTestable(INode, INodeStyle)
   * @see #getContext(INode, INodeStyle)
   * @see #getShapeGeometry(INode, INodeStyle)
   */
  @Nonnull
  protected final INode getNode()
  {
    return this.node;
  }

  /**
   * Sets the node used to configure this instance.
   * @param node Must not be null.
   */
  protected final void setNode(@Nonnull INode node)
  {
    this.node = node;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    RectangleNodeStyle typed = style instanceof RectangleNodeStyle ? (RectangleNodeStyle)style : null;
    if (typed != null) {
      setStyle(typed);
      setNode(node);
      this.configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    RectangleNodeStyle typed = style instanceof RectangleNodeStyle ? (RectangleNodeStyle)style : null;
    if (typed != null) {
      setStyle(typed);
      setNode(node);
      this.configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    RectangleNodeStyle typed = style instanceof RectangleNodeStyle ? (RectangleNodeStyle)style : null;
    if (typed != null) {
      setStyle(typed);
      setNode(node);
      this.configure();
      return this;
    }
    return IHitTestable.NEVER;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    RectangleNodeStyle typed = style instanceof RectangleNodeStyle ? (RectangleNodeStyle)style : null;
    if (typed != null) {
      setStyle(typed);
      setNode(node);
      this.configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    RectangleNodeStyle typed = style instanceof RectangleNodeStyle ? (RectangleNodeStyle)style : null;
    if (typed != null) {
      setStyle(typed);
      setNode(node);
      this.configure();
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(INode node, INodeStyle style) {
    RectangleNodeStyle typed = style instanceof RectangleNodeStyle ? (RectangleNodeStyle)style : null;
    if (typed != null) {
      setStyle(typed);
      // configure is deferred to lookup here, unlike the other getters.
      setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // Lookup reconfigures first because getContext sets style and node without calling configure.
    if(type.isInstance(this)) {
      this.configure();
      return (TLookup) this;
    }
    else {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isInBox(IInputModeContext inputModeContext, @Nonnull RectD marquee) {
    return intersectsBox(this.getLayout(), marquee);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(ICanvasContext context, @Nonnull RectD clip) {
    return intersectsBox(this.getLayout(), clip);
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public RectD getBounds(ICanvasContext canvasContext) {
    IRectangle layout = this.getLayout();
    return new RectD(layout);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    RectangleNodeStyle typed = style instanceof RectangleNodeStyle ? (RectangleNodeStyle)style : null;
    if (typed != null) {
      setStyle(typed);
      setNode(node);
      this.configure();
      return this;
    }
    return VoidShapeGeometry.INSTANCE;
  }

  /**
   * Gets the layout of the node.
   */
  @Nonnull
  public final IRectangle getLayout()
  {
    return this.getNode().getLayout();
  }

  /**
   * Creates the visual for the associated node given the styles current settings.
   * <p>
   * Clients overwriting this method typically want to create a {@link com.syvoto.yfiles.view.VisualGroup} and add
   * different {@link com.syvoto.yfiles.view.IVisual}s to it that make up the visual aspect of the node.
   * </p>
   * <p>
   * The method might return <code>null</code> if no visual must be rendered.
   * </p>
   * <p>
   * A good place to perform style-settings dependent configuration is the
   * {@link #configure()} method which is called directly before this
   * method, as well as before hit, visibility or other testing takes place.
   * </p>
   * @see #configure()
   * @see #updateVisual(IRenderContext, IVisual)
   * @param context The current render context.
   */
  @Override
  public IVisual createVisual(IRenderContext context) {
    IRectangle layout = this.getLayout();
    Paint paint = getFillPaint(layout);
    Pen pen = getPen();

    // if paint and pen are null, create no visual.
    if (layout.getWidth() > 0 && layout.getHeight() > 0 && (paint != null || pen != null)) {
      // The three shape kinds are cached in CornerState so updateVisual can tell whether the
      // existing shape object can be mutated in place.
      boolean noCorners = this.hasNoRoundedCorners();
      boolean fullyRounded = this.isFullyRounded();

      Shape shape;
      if (noCorners) {
        // use direct rect path
        shape = new Rectangle2D.Double(0, 0, layout.getWidth(), layout.getHeight());
      } else if(fullyRounded) {
        // use rounded rect path
        shape = new RoundRectangle2D.Double(0, 0, layout.getWidth(), layout.getHeight(), this.cornerRadius * 2, this.cornerRadius * 2);
      } else {
        // use complex rounded path
        GeneralPath path = this.outlinePath;
        this.buildOutline(path, 0, 0);
        shape = path.createPath(null);
      }
      ShapeVisual shapeVisual = new ShapeVisual(shape, pen, paint);

      CornerVisual cornerVisual = new CornerVisual();
      cornerVisual.add(shapeVisual);
      // The shape is drawn at the origin and positioned by translation, so a pure move only needs
      // the transform updated.
      cornerVisual.setTransform(AffineTransform.getTranslateInstance(layout.getX(), layout.getY()));

      CornerState corners = new CornerState();
      corners.update(layout, this.cornerRadius, getCorners(), getCornerStyle(), noCorners, fullyRounded);

      cornerVisual.setCornerState(corners);
      return cornerVisual;
    }
    return null;
  }

  /**
   * Updates the visual for the associated node created in {@link #createVisual(IRenderContext)} given the styles current settings.
   *
   * Instead of creating a new visual this method should update the given
   * existing visual.
   *
   * Returns <code>null</code> if there is no visual to be painted, the updated or a newly created visual otherwise.
   */
  @Override
  public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
    CornerVisual cornerVisual = oldVisual instanceof CornerVisual ? (CornerVisual)oldVisual : null;
    if (cornerVisual != null) {
      IRectangle layout = this.getLayout();
      Paint paint = getFillPaint(layout);
      Pen pen = getPen();

      // do not update but remove when all parameters would boil down to no rendering operation at all
      if (!(layout.getWidth() > 0) || !(layout.getHeight() > 0) || paint == null && pen == null) {
        return null;
      }

      CornerState cornerState = cornerVisual.getCornerState();
      if (cornerState != null) {
        boolean noCorners = this.hasNoRoundedCorners();
        boolean fullyRounded = this.isFullyRounded();

        // The existing shape can only be reused if its kind matches; otherwise the cast below
        // would fail, so a new visual is created.
        if (noCorners == cornerState.noCorners && fullyRounded == cornerState.fullRound) {
          double radius = this.cornerRadius;
          Corners corners = getCorners();
          CornerStyle cornerStyle = getCornerStyle();
          ShapeVisual shapeVisual = (ShapeVisual) cornerVisual.getChildren().get(0);
          // The geometry is rebuilt only when size, radius, corners or corner style changed; fill,
          // pen and position are always reapplied since they are cheap.
          if (cornerState.isStale(layout, radius, corners, cornerStyle)) {
            if (noCorners) {
              Rectangle2D rect = (Rectangle2D) shapeVisual.getShape();
              rect.setRect(0, 0, layout.getWidth(), layout.getHeight());
            } else if (fullyRounded) {
              RoundRectangle2D rect = (RoundRectangle2D) shapeVisual.getShape();
              rect.setRoundRect(0, 0, layout.getWidth(), layout.getHeight(), radius * 2, radius * 2);
            } else {
              GeneralPath outline = this.outlinePath;
              this.buildOutline(outline, 0, 0);
              outline.updatePath((Path2D) shapeVisual.getShape(), null);
            }
            cornerState.update(layout, radius, corners, cornerStyle, noCorners, fullyRounded);
          }

          shapeVisual.setFill(paint);
          shapeVisual.setPen(pen);
          cornerVisual.getTransform().setToTranslation(layout.getX(), layout.getY());
          return cornerVisual;
        } else {
          // rendering details different, let us create a new instance
          return createVisual(context);
        }
      } else {
        // a partial implementation? create new
        return createVisual(context);
      }
    }
    return createVisual(context);
  }

  /**
   * Returns whether the given point lies inside the style's render result given at
   * {@link #createVisual(IRenderContext)}, allowing for the view's
   * {@link IInputModeContext#getHitTestRadius() hit test radius}.
   */
  @Override
  public boolean isHit(IInputModeContext canvasContext, @Nonnull PointD p) {
    return this.isHitAt(p, canvasContext.getHitTestRadius());
  }

  /**
   * Gets an intersection between the path from <code>inner</code> to <code>
   * outer</code> and the line defined by this rectangle geometry.
   *
   * A good implementation returns an intersection point on the outside border
   * of the rectangle geometry, if one exists. Otherwise, <code>null</code> should
   * be returned.
   * @param inner The inner position of the nodes.
   * @param outer The outer position of the nodes.
   * @return The actual intersection point on the border of this shape.
   */
  @SuppressWarnings("SuspiciousNameCombination")
  @Nullable
  @Override
  public PointD getIntersection(@Nonnull PointD inner, @Nonnull PointD outer) {
    IRectangle layout = this.getLayout();
    PointD intersectionPoint = RectangleExtensions.toRectD(layout).findLineIntersection(inner, outer);

    if (intersectionPoint == null) {
      return null;
    }

    // The layout rectangle intersection only serves as a quick reject; with rounded corners the
    // actual point is recomputed on the outline in world coordinates.
    if (this.cornerRadius > 0.0) {
      GeneralPath outline = this.outlinePath;
      this.buildOutline(outline, layout.getX(), layout.getY());

      // t is the parameter along inner to outer, so the result is inner + (outer - inner) * t;
      // infinity means the line misses the outline.
      double t = outline.findLineIntersection(inner, outer, 0.0);
      if (Double.isInfinite(t)) {
        return null;
      }

      return PointD.add(
              inner,
              PointD.times(PointD.subtract(outer, inner), t)
      );
    } else {
      return intersectionPoint;
    }
  }

  /**
   * Returns whether the given point lies inside the geometry of the style.
   */
  @Override
  public boolean isInside(@Nonnull PointD point) {
    return this.isHitAt(point, 0);
  }

  /**
   * Gets the corner style of the style.
   */
  @Nonnull
  protected CornerStyle getCornerStyle() {
    return this.getStyle().getCornerStyle();
  }

  /**
   * Gets the corner size of the style.
   */
  protected double getCornerSize() {
    return this.getStyle().getCornerSize();
  }

  /**
   * Returns whether the corner size scales when the node is resized.
   */
  protected boolean isCornerSizeScalingEnabled() {
    return this.getStyle().isCornerSizeScalingEnabled();
  }

  /**
   * Returns which corners are rounded.
   */
  @Nonnull
  protected Corners getCorners() {
    return this.getStyle().getCorners();
  }

  /**
   * Gets the fill of the style.
   * @see #getFillPaint(com.syvoto.yfiles.geometry.IRectangle)
   */
  @Nullable
  protected Paint getPaint() {
    return this.getStyle().getPaint();
  }

  /**
   * Gets the resolved fill of the style for the given node.
   */
  @Nullable
  private Paint getFillPaint(IRectangle layout)
  {
    Paint paint = getPaint();
    // Gradients are mapped onto the node size so that gradient coordinates are relative to the
    // node box, which the visual places at the origin.
    if(isNormalizingGradientsEnabled() && paint instanceof MultipleGradientPaint) {
      return ImageSupport.getTransformedGradient((MultipleGradientPaint) paint, 0, 0, layout.getWidth(), layout.getHeight());
    }
    else {
      return paint;
    }
  }

  /**
   * Gets the Pen of the style.
   */
  @Nullable
  protected Pen getPen() {
    return this.getStyle().getPen();
  }

  /**
   * This method gets called
   * before any of the testable interfaces implemented by this class is used. Intended use is to configure this instance
   * in future subclasses.
   */
  protected void configure() {

    // check if no corners are rounded at all
    if(this.hasNoRoundedCorners()) {
      this.cornerRadius = 0;
      this.topLeftRadius = 0;
      this.topRightRadius = 0;
      this.bottomLeftRadius = 0;
      this.bottomRightRadius = 0;
      return;
    }

    IRectangle layout = this.getNode().getLayout();
    double minDim = Math.min(layout.getWidth(), layout.getHeight());
    // With scaling enabled the corner size is a fraction of the smaller side, e.g. 0.25 on an 80 x
    // 120 node gives 20; otherwise it is an absolute length.
    double size = this.isCornerSizeScalingEnabled() ? minDim * this.getCornerSize() : this.getCornerSize();

    Corners corners = getCorners();
    // A corner is set only if masking the flags with that corner yields the corner itself.
    boolean tl = Corners.TOP_LEFT.equals(corners.and(Corners.TOP_LEFT));
    boolean tr = Corners.TOP_RIGHT.equals(corners.and(Corners.TOP_RIGHT));
    boolean br = Corners.BOTTOM_RIGHT.equals(corners.and(Corners.BOTTOM_RIGHT));
    boolean bl = Corners.BOTTOM_LEFT.equals(corners.and(Corners.BOTTOM_LEFT));
    // The radius never exceeds the smaller side, and is further capped below when two corners
    // share a side. Example: a 100 x 40 node with all corners and size 30 gives limit min(40, 50,
    // 20) = 20, so two arcs of radius 20 exactly fill the 40 high sides.
    double limit = minDim;
    // for connecting top and bottom corners to same radius we need width
    if ((tl && tr) || (bl && br)) {
      limit = Math.min(limit, layout.getWidth() * 0.5);
    }
    // for connecting left and right corners to same radius we need height
    if ((tl && bl) || (tr && br)) {
      limit = Math.min(limit, layout.getHeight() * 0.5);
    }
    // Clamps negative sizes to 0 and oversized radii to the limit; every per-corner radius is
    // either this value or 0, so all rounded corners share one radius.
    size = Math.max(0.0, Math.min(limit, size));
    this.cornerRadius = size;
    this.topLeftRadius = tl ? size : 0;
    this.topRightRadius = tr ? size : 0;
    this.bottomLeftRadius = bl ? size : 0;
    this.bottomRightRadius = br ? size : 0;
  }

  /**
   * Builds the closed outline clockwise from the top left, offset by x and y; createVisual passes
   * 0, 0 because the visual is translated, while getIntersection and getOutline pass the layout
   * origin. Reads the radii set by configure, so configure must run first.
   */
  private void buildOutline(GeneralPath path, double x, double y) {
    IRectangle layout = this.getLayout();
    double right = x + layout.getWidth();
    double bottom = y + layout.getHeight();
    boolean round = this.getCornerStyle() == CornerStyle.ROUND;
    double br = bottomRightRadius * BEZIER_CIRCLE_FACTOR;
    double tl = topLeftRadius * BEZIER_CIRCLE_FACTOR;
    double tr = topRightRadius * BEZIER_CIRCLE_FACTOR;
    double bl = bottomLeftRadius * BEZIER_CIRCLE_FACTOR;

    path.clear();
    // Starts below the top left corner; with a zero radius this is the corner itself and no arc is
    // drawn.
    path.moveTo(x, y + topLeftRadius);
    if (topLeftRadius > 0) {
      if (round) {
        path.cubicTo(x, y + tl, x + tl, y, x + topLeftRadius, y);
      } else {
        path.lineTo(x + topLeftRadius, y);
      }
    }

    // A straight edge is only emitted if the two corners leave a gap; when the radii fill the side
    // exactly, the arcs meet and a zero length segment is skipped.
    if (topLeftRadius + topRightRadius < layout.getWidth()) {
      path.lineTo(right - topRightRadius, y);
    }

    if (topRightRadius > 0) {
      if (round) {
        path.cubicTo(right - tr, y, right, y + tr, right, y + topRightRadius);
      } else {
        path.lineTo(right, y + topRightRadius);
      }
    }

    if (topRightRadius + bottomRightRadius < layout.getHeight()) {
      path.lineTo(right, bottom - bottomRightRadius);
    }
    if (bottomRightRadius > 0) {
      if (round) {
        path.cubicTo(right, bottom - br, right - br, bottom, right - bottomRightRadius, bottom);
      } else {
        path.lineTo(right - bottomRightRadius, bottom);
      }
    }

    if (bottomLeftRadius + bottomRightRadius < layout.getWidth()) {
      path.lineTo(x + bottomLeftRadius, bottom);
    }
    if (bottomLeftRadius > 0) {
      if (round) {
        path.cubicTo(x + bl, bottom, x, bottom - bl, x, bottom - bottomLeftRadius);
      } else {
        path.lineTo(x, bottom - bottomLeftRadius);
      }
    }
    // Closing supplies the left edge back to the start point.
    path.close();
  }

  @Override
  public GeneralPath getOutline() {
    IRectangle layout = getLayout();
    GeneralPath outline = new GeneralPath(17);
    buildOutline(outline, layout.getX(), layout.getY());
    return outline;
  }

  // helper
  private boolean hasNoRoundedCorners() {
    // A non-positive size also counts as no rounding, even if corners are selected.
    return Corners.NONE.equals(this.getCorners())
            || this.getCornerSize() <= 0;
  }

  // helper
  private boolean isFullyRounded() {
    // Only all four round corners can use RoundRectangle2D; mixed corners or non-round styles need
    // the general path.
    return Corners.ALL.equals(this.getCorners())
            && getCornerStyle() == CornerStyle.ROUND;
  }

  // helper
  private boolean isHitAt(@Nonnull PointD p, double sensitivity) {
    IRectangle layout = this.getLayout();

    // if point is even outside of the bounds of the rectangle it is only a hit if within the sensitivity threshold
    if (isPointInside(layout, p, sensitivity)) {

      if (this.cornerRadius > 0.0) {

        double tlr = topLeftRadius;
        double trr = topRightRadius;
        double blr = bottomLeftRadius;
        double brr = bottomRightRadius;

        // Between the widest left and right radii no corner can cut off the point, so any point
        // inside the enlarged bounds there is a hit.
        double minX = layout.getX() + Math.max(tlr, blr);
        double maxX = layout.getX() + layout.getWidth() - Math.max(trr, brr);

        // early exit: it is a hit if within this x-range
        if (minX <= p.x && p.x <= maxX) {
          return true;
        }

        // Likewise for the band between the top and bottom radii.
        double minY = layout.getY() + Math.max(tlr, trr);
        double maxY = layout.getY() + layout.getHeight() - Math.max(blr, brr);

        // early exit: it is a hit if within this y-range
        if (minY <= p.y && p.y <= maxY) {
          return true;
        }

        CornerStyle cornerSytle = this.getCornerStyle();
        boolean isRound = cornerSytle == CornerStyle.ROUND;

        // check if the point is either below top left radius or outside corner arc-circle diff is greater than radius
        if (tlr > 0) {
          double cx = layout.getX() + tlr;
          double cy = layout.getY() + tlr;
          // Only points in the corner's square beyond the arc center can be cut off; sensitivity
          // widens the arc radius so near misses still count.
          if (p.x < cx && p.y < cy && isOutsideCornerArc(p, cx, cy, tlr + sensitivity, isRound)) {
            return false;
          }
        }

        // check if the point is either below top right radius or outside corner arc-circle diff is greater than radius
        if (trr > 0) {
          double cx = layout.getX() + layout.getWidth() - trr;
          double cy = layout.getY() + trr;
          if (cx < p.x && p.y < cy && isOutsideCornerArc(p, cx, cy, trr + sensitivity, isRound)) {
            return false;
          }
        }

        // check if the point is either above bottom left radius or outside corner arc-circle diff is greater than radius
        if (blr > 0) {
          double cx = layout.getX() + blr;
          double cy = layout.getY() + layout.getHeight() - blr;
          if (p.x < cx && cy < p.y && isOutsideCornerArc(p, cx, cy, blr + sensitivity, isRound)) {
            return false;
          }
        }

        // check if the point is either above bottom right radius or outside corner arc-circle diff is greater than radius
        if (brr > 0) {
          double cx = layout.getX() + layout.getWidth() - brr;
          double cy = layout.getY() + layout.getHeight() - brr;
          // The last corner decides the result directly: a hit unless the point lies in its square
          // and outside its arc.
          return !(cx < p.x) || !(cy < p.y) || !isOutsideCornerArc(p, cx, cy, brr + sensitivity, isRound);
        }
        else {
          return true;
        }
      }
      else {
        return true;
      }
    }

    // it's no hit since it is outside and sensitivity check failed
    return false;
  }

  private static boolean isOutsideCornerArc(@Nonnull PointD p, double centerX, double centerY, double sensitivity, boolean isRound) {
    double diffx = p.x - centerX;
    double diffy = p.y - centerY;

    // Round corners test Euclidean distance to the arc center; other styles test the Manhattan
    // distance, which matches the straight diagonal cut drawn for them.
    if (isRound) {
      double distance2 = diffx * diffx + diffy * diffy;
      double sensitivity2 = sensitivity * sensitivity;
      return distance2 > sensitivity2;
    }
    else {
      return Math.abs(diffx) + Math.abs(diffy) > sensitivity;
    }
  }

  private static boolean intersectsBox(IRectangle layout, @Nonnull RectD box) {
    return RectangleExtensions.rectangleIntersects(
            layout.getX(),
            layout.getY(),
            layout.getWidth(),
            layout.getHeight(),
            box.x,
            box.y,
            box.width,
            box.height
    );
  }

  private static boolean isPointInside(IRectangle layout, @Nonnull PointD p, double sensitivity) {
    return RectangleExtensions.rectangleContains(
            layout.getX(),
            layout.getY(),
            layout.getWidth(),
            layout.getHeight(),
            p.x,
            p.y,
            sensitivity
    );
  }

  protected boolean isNormalizingGradientsEnabled() {
    return this.getStyle().isNormalizingGradientsEnabled();
  }

  /**
   * Control-point distance for approximating a quarter circle of radius r with one cubic, as a
   * fraction of r measured from the corner; the control points sit at r times this factor from the
   * rectangle corner, so the curve meets the straight edges tangentially at distance r.
   */
  private final static double BEZIER_CIRCLE_FACTOR = 0.447715250169206;

  // an own visual type that transports some metadata
  private final static class CornerVisual extends VisualGroup {

    CornerState cornerState;

    public void setCornerState(CornerState corners) {
      this.cornerState = corners;
    }

    public CornerState getCornerState() {
      return cornerState;
    }
  }

  /**
   * Snapshot of the values the visual's geometry was built from, used to skip rebuilding when
   * nothing changed.
   */
  private final static class CornerState {
    double width;
    double height;
    double radius;
    Corners corners = Corners.NONE;
    CornerStyle cornerStyle = CornerStyle.ROUND;

    // additional fields so we don't have to recheck them all the time...
    private boolean noCorners;
    private boolean fullRound;

    final void update(IRectangle bounds, double radius, @Nonnull Corners corners, @Nonnull CornerStyle cornerStyle, boolean noCorners, boolean fullRound) {
      this.width = bounds.getWidth();
      this.height = bounds.getHeight();
      this.radius = radius;
      this.corners = corners;
      this.cornerStyle = cornerStyle;
      this.noCorners = noCorners;
      this.fullRound = fullRound;
    }

    final boolean isStale(IRectangle bounds, double radius, @Nonnull Corners corners, @Nonnull CornerStyle cornerStyle) {
      // Exact double comparison is intended: any change in size or radius forces a rebuild.
      if (this.width != bounds.getWidth() || this.height != bounds.getHeight() || this.radius != radius ||
              !this.corners.equals(corners) || this.cornerStyle != cornerStyle) {
        return true;
      }
      return false;
    }
  }
}
