/*
 * Supplies the drawing, bounds, visibility, marquee, hit-test and outline geometry for nodes that
 * use a BevelNodeStyle, with one object serving as all of these at once. Each get… factory method
 * first checks that the style is a BevelNodeStyle. If so, it stores that style and the node in
 * fields and returns this instance; otherwise it returns a no-op object. Every later query reads
 * the node layout and style radius through those fields, so a factory call must come first.
 * Drawing is done by BevelRenderer groups, which rebuild their shapes only when looks or size
 * change and apply position as a translation while painting.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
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
import com.syvoto.yfiles.view.input.WB;
import com.syvoto.yfiles.view.input.eB;
import com.syvoto.yfiles.view.input.eD;
import com.syvoto.yfiles.view.input.fB;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer for {@link BevelNodeStyle} that provides the visual, bounds, hit testing,
 * marquee testing, visibility testing and shape geometry of a node.
 */
@Deprecated
public class BevelNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
  //region private fields
  private BevelNodeStyle style;
  /**
   * Set by the factory methods; getLayout dereferences it, so bounds, hit and visual calls made
   * before any factory call fail with a NullPointerException.
   */
  private INode node;
  /**
   * Built lazily by getOutline from the layout and radius, and reset to null by invalidate so the
   * next call rebuilds it.
   */
  private com.syvoto.yfiles.geometry.S outline;
  /**
   * Static, so every renderer instance shares one cache for shadow images and shadow-expanded
   * bounds.
   */
  private static ShadowImageCache helper = new ShadowImageCache();
  /**
   * Decides whether lookup hands out the radius handle provider.
   */
  private boolean resizable;
  //endregion

  @Nonnull
  protected final BevelNodeStyle getStyle() {
    return style;
  }

  protected final void setStyle(@Nonnull final BevelNodeStyle value) {
    style = value;
  }

  @Nonnull
  protected final INode getNodeContextNode() {
    return node;
  }

  protected final void setNodeContextNode(@Nonnull final INode value) {
    node = value;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisualCreator getVisualCreator(final INode node, final INodeStyle style) {
    // The same instance is reconfigured and returned, so an earlier returned reference follows
    // whichever node the latest factory call stored.
    BevelNodeStyle sampleNodeStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle) style : null;
    if (sampleNodeStyle != null) {
      setStyle(sampleNodeStyle);
      setNodeContextNode(node);
      // The node or its style radius may differ from the previous call, so the cached outline is
      // dropped.
      invalidate();
      return this;
    } else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(final INode node, final INodeStyle style) {
    BevelNodeStyle sampleNodeStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle) style : null;
    if (sampleNodeStyle != null) {
      setStyle(sampleNodeStyle);
      setNodeContextNode(node);
      invalidate();
      return this;
    } else {
      return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IHitTestable getHitTestable(final INode node, final INodeStyle style) {
    BevelNodeStyle sampleNodeStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle) style : null;
    if (sampleNodeStyle != null) {
      setStyle(sampleNodeStyle);
      setNodeContextNode(node);
      invalidate();
      return this;
    } else {
      return IHitTestable.NEVER;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IMarqueeTestable getMarqueeTestable(final INode node, final INodeStyle style) {
    BevelNodeStyle sampleNodeStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle) style : null;
    if (sampleNodeStyle != null) {
      setStyle(sampleNodeStyle);
      setNodeContextNode(node);
      invalidate();
      return this;
    } else {
      return IMarqueeTestable.NEVER;
    }

  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisibilityTestable getVisibilityTestable(final INode node, final INodeStyle style) {
    BevelNodeStyle sampleNodeStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle) style : null;
    if (sampleNodeStyle != null) {
      setStyle(sampleNodeStyle);
      setNodeContextNode(node);
      return this;
    } else {
      return IVisibilityTestable.NEVER;
    }

  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public ILookup getContext(final INode node, final INodeStyle style) {
    BevelNodeStyle sampleNodeStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle) style : null;
    if (sampleNodeStyle != null) {
      setStyle(sampleNodeStyle);
      setNodeContextNode(node);
      // A lookup through this context that resolves to the renderer itself clears the cached
      // outline inside lookup.
      return this;
    } else {
      return ILookup.EMPTY;
    }
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD box) {
    com.syvoto.yfiles.geometry.N layout = getLayout();
    // Only the layout rectangle is tested, so neither the rounded corners nor the shadow affect
    // marquee selection.
    return box.Ď(new RectD(layout));
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD box) {
    // With a shadow, the rectangle taken from the layout is widened by the shared cache, so a node
    // counts as visible while its shadow alone is in view.
    if (style.isShadowDrawingEnabled()) {
      RectD shadowBounds = com.syvoto.yfiles.geometry.b.Ć(getLayout());
      return box.Ď(helper.expandBounds(shadowBounds));
    } else {
      return box.Ď(new RectD(getLayout()));
    }
  }

  @Override
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
    // Uses the same shadow expansion as isVisible, keeping the reported bounds and the visibility
    // test in step.
    if (style.isShadowDrawingEnabled()) {
      RectD r = com.syvoto.yfiles.geometry.b.Ć(getLayout());
      return helper.expandBounds(r);
    }
    return new RectD(getLayout());

  }

  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    BevelNodeStyle sampleNodeStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle) style : null;
    if (sampleNodeStyle != null) {
      setStyle(sampleNodeStyle);
      setNodeContextNode(node);
      invalidate();

      return this;
    } else {
      return VoidShapeGeometry.INSTANCE;
    }
  }

  @Nonnull
  public final com.syvoto.yfiles.geometry.N getLayout() {
    // Read fresh on every call, so a node that has moved is seen without invalidation.
    return node.getLayout();
  }

  protected Color getColor() {
    return style.getColor();
  }

  protected double getInset() {
    return style.getInset();
  }

  @Override
  public com.syvoto.yfiles.view.IVisual createVisual(final com.syvoto.yfiles.view.IRenderContext context) {
    // A new group is filled by update just as a reused one is.
    BevelRenderer renderer = new BevelRenderer();
    return renderer.update(getColor(), getInset(), getLayout(), getRadius(), style.isShadowDrawingEnabled());
  }

  @Override
  public com.syvoto.yfiles.view.IVisual updateVisual(com.syvoto.yfiles.view.IRenderContext context, com.syvoto.yfiles.view.IVisual oldRenderer) {
    // A visual from some other renderer cannot be reused, so a fresh one is built in its place.
    BevelRenderer bevelRenderer = oldRenderer instanceof BevelRenderer ? (BevelRenderer) oldRenderer : null;
    if (bevelRenderer != null) {
      return bevelRenderer.update(getColor(), getInset(), getLayout(), getRadius(), style.isShadowDrawingEnabled());
    } else {
      return createVisual(context);
    }
  }

  protected void invalidate() {
    outline = null;
  }

  protected double getRadius() {
    return style.getRadius();
  }

  // intersection of the line from inner to outer with the rounded rectangle outline
  @Nullable
  @Override
  public PointD getIntersection(@Nonnull PointD inner, @Nonnull PointD outer) {
    // Computed from the current layout and radius on each call, not from the cached outline.
    return com.syvoto.yfiles.geometry.F.ā(inner, outer, getLayout(), getRadius());
  }

  // whether the point lies inside the rounded rectangle
  @Override
  public boolean isInside(@Nonnull PointD p1) {
    return com.syvoto.yfiles.geometry.F.ā(p1, getLayout(), getRadius());
  }

  @Override
  public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
    // The context must be non-null, because its hit-test radius widens the rounded shape so points
    // just outside the edge still count as hits.
    return com.syvoto.yfiles.geometry.F.ā(p, getLayout(), getRadius(), context.getHitTestRadius());
  }

  // cached rounded rectangle outline of the node layout
  @Override
  public com.syvoto.yfiles.geometry.S getOutline() {
    // Once built, the outline is reused until invalidate runs, even if the layout has changed in
    // the meantime.
    if (outline != null) {
      return outline;
    }
    com.syvoto.yfiles.geometry.N layout = getLayout();
    // Built from four values of the layout plus the style radius.
    com.syvoto.yfiles.geometry.S result = com.syvoto.yfiles.geometry.S.ă(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ(), getRadius());
    outline = result;
    return result;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> tLookupClass) {
    // Checks run in a fixed order: insets, size, handle, then the renderer itself. Each match
    // returns a new provider bound to the current style.
    if (tLookupClass == WB.class) {
      return (TLookup) new InsetsProvider(style);
    }
    if (tLookupClass == com.syvoto.yfiles.view.input.k.class) {
      return (TLookup) new SizeProvider(style);
    }
    if (tLookupClass == fB.class) {
      // When resizable is false or no style is set, this case falls through to the remaining
      // checks.
      if (isResizable() && style != null) {
        return (TLookup) new HandleProvider(style, node);
      }
    }
    if (tLookupClass.isInstance(this)) {
      // Handing itself out clears the outline, so the caller gets geometry rebuilt from the
      // current layout and radius.
      invalidate();
      return (TLookup) this;
    }
    // Null for any other requested type.
    return null;
  }

  @com.syvoto.yfiles.graphml.DefaultValue(booleanValue = false, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isResizable() {
    return resizable;
  }

  @com.syvoto.yfiles.graphml.DefaultValue(booleanValue = false, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setResizable(boolean value) {
    resizable = value;
  }

  // handle that changes the corner radius of the style
  private static class HandleProvider implements fB, com.syvoto.yfiles.geometry.B_2 {
    /**
     * Links one handle position to the style radius: reading gives a layout value plus the radius,
     * and writing turns the offset back into a radius.
     */
    private final BevelNodeStyle style;
    private final INode item;

    HandleProvider(final BevelNodeStyle style, final INode item) {
      this.style = style;
      this.item = item;
    }

    @Override
    public final double ڊ() {
      return item.getLayout().ڊ() + style.getRadius();
    }

    @Override
    public final void ģ(double v) {
      // The offset from the layout becomes the radius, but never less than the inset; for a layout
      // value of 100 and an inset of 5, v = 112 gives radius 12 and v = 102 gives radius 5.
      double tx = v - item.getLayout().ڊ();
      if (tx < style.getInset()) {
        tx = style.getInset();
      }
      // Changes the style object itself, not the node, so every node drawn with this style sees
      // the new radius.
      style.setRadius(tx);
    }

    @Override
    public final double ڈ() {
      // The second value simply follows the layout, and its setter Ģ below is empty, so dragging
      // changes only the radius through ģ.
      return item.getLayout().ڈ();
    }

    @Override
    public final void Ģ(double v) {
    }

    @Override
    public final Iterable<eB> Ď(com.syvoto.yfiles.view.input.l context) {
      // Exactly one handle, shown with the hand cursor.
      return new com.syvoto.yfiles.utils.SingleEnumerable<eB>(
          new eD(this, com.syvoto.yfiles.view.input.P.Ć,
                 Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)));
    }
  }

  private static class InsetsProvider implements WB {
    private final BevelNodeStyle style;

    InsetsProvider(final BevelNodeStyle style) {
      this.style = style;
    }


    @Override
    @Nonnull
    public final InsetsD ā(INode item) {
      // The same inset on all four sides; a radius of 10 gives 11.
      double ins = style.getRadius() + 1;
      return new InsetsD(ins);
    }
  }

  private static class SizeProvider implements com.syvoto.yfiles.view.input.k {
    private final BevelNodeStyle style;

    SizeProvider(final BevelNodeStyle style) {
      this.style = style;
    }

    @Override
    @Nonnull
    public final SizeD ă(INode item) {
      // A square of side twice the radius plus 2; a radius of 10 gives 22 by 22.
      double size = style.getRadius() * 2 + 2;
      return new SizeD(size, size);
    }

    @Override
    @Nonnull
    public final SizeD Ă(INode item) {
      // No upper limit.
      return SizeD.INFINITE;
    }

    @Override
    @Nonnull
    public final RectD ā(final INode item) {
      // An empty rectangle.
      return RectD.EMPTY;
    }
  }

  static final class BevelRenderer extends com.syvoto.yfiles.view.VisualGroup {

    /**
     * The stops at 0.49999 and 0.5 nearly coincide, which makes a sharp colour step halfway down
     * the node.
     */
    private static final float[] GRADIENT_FRACTIONS = { 0f, 0.49999f, 0.5f, 1f };

    /**
     * Cached inputs of the last rebuild; update compares them with new values to decide whether
     * the shapes must be rebuilt.
     */
    private Color color;
    private double inset;
    private double radius;
    /**
     * Position only; it is applied in paint and never triggers a rebuild.
     */
    private double originX;
    private double originY;
    private double width;
    private double height;

    /**
     * Kept between updates and replaced only when it no longer matches the radius.
     */
    private ShadowImages shadowPainter;

    /**
     * One group lives for the whole renderer; it is refilled and added again on each rebuild.
     */
    private final com.syvoto.yfiles.view.VisualGroup shadowPath = new com.syvoto.yfiles.view.VisualGroup();
    private boolean shadowEnabled;

    public BevelRenderer() {
    }

    public com.syvoto.yfiles.view.IVisual update(Color color, double inset, com.syvoto.yfiles.geometry.N layout, double radius, boolean shadowEnabled) {
      // Only color, inset, radius, the shadow flag, width and height force a rebuild. For example,
      // dragging a node changes only the origin, so the existing children are kept.
      if (this.inset != inset || this.radius != radius || this.shadowEnabled != shadowEnabled || !Objects.equals(this.color, color) ||
          width != layout.ڛ() || height != layout.ڜ()) {
        this.color = color;
        this.inset = inset;

        this.radius = radius;
        this.shadowEnabled = shadowEnabled;
        this.originX = layout.ڊ();
        this.originY = layout.ڈ();
        // Size is stored without the origin because every child shape is drawn at 0,0 and paint
        // adds the origin.
        height = layout.ڜ();
        width = layout.ڛ();

        // rebuild the child renderers
        getChildren().clear();
        buildShapes();
      } else {
        // Move-only path: the shapes stay and just the translation changes.
        originX = layout.ڊ();
        originY = layout.ڈ();
      }

      return this;
    }

    private void buildShapes() {
      if (shadowEnabled) {
        // The shadow is placed at 0,0 in local space, the same frame as the body shapes.
        updateShadow(shadowPath, 0, 0, width, height, radius);

        getChildren().add(shadowPath);
        if (P.z) {
          shadowPath.getChildren().clear();
        }
      } else {
        shadowPath.getChildren().clear();
      }

      // RoundRectangle2D takes arc diameters, hence radius times two.
      RoundRectangle2D.Double wallpaper = new RoundRectangle2D.Double(0, 0, width, height, radius * 2, radius * 2);
      // The top two stops come from NA.ā applied to white and the color with weights 0.75 and 0.2.
      // The lower two are the plain color, so the bottom half is solid.
      Color[] colors = { NA.ā(Color.WHITE, color, 0.75), NA.ā(Color.WHITE, color, 0.2f), color, color };
      LinearGradientPaint paint = new LinearGradientPaint(0, 0, 0, (float) height, GRADIENT_FRACTIONS, colors);

      getChildren().add(new com.syvoto.yfiles.view.ShapeVisual(wallpaper, null, paint));

      // Inset on each side; a width of 100 with an inset of 5 gives 90.
      RoundRectangle2D.Double highlight = new RoundRectangle2D.Double(inset, inset, width - inset * 2,
              height -
                  inset *
                      2,
              radius *
                  2, radius *
              2);
      Pen highlightPen = new Pen(NA.ā(Color.WHITE, color, 0.85), 2);
      highlightPen.freeze();
      // Children paint in insertion order, so the 2-pixel highlight is drawn first and the 1-pixel
      // border is laid over it.
      getChildren().add(new com.syvoto.yfiles.view.ShapeVisual(highlight, highlightPen, null));

      RoundRectangle2D.Double border = new RoundRectangle2D.Double(inset, inset, width - inset * 2,
              height -
                  inset
                      * 2,
              radius *
                  2, radius *
              2);
      Pen penBorder = new Pen(color, 1);

      penBorder.freeze();
      getChildren().add(new com.syvoto.yfiles.view.ShapeVisual(border, penBorder, null));
    }

    private void updateShadow(com.syvoto.yfiles.view.VisualGroup path, double ox, double oy, double w, double h, double radius) {
      // The shadow painter is reused while it still fits the radius. Otherwise a new one is taken.
      // The group is refilled with the shadow for the new size, moved to (ox, oy).
      if (shadowPainter == null || !shadowPainter.matchesSize(radius)) {
        shadowPainter = helper.getShadowImages(radius);
      }
      path.getChildren().clear();
      path.setTransform(AffineTransform.getTranslateInstance(ox, oy));
      path.getChildren().add(shadowPainter.createVisual(w, h));
    }

    @Override
    public void paint(IRenderContext context, Graphics2D gc) {
      // The saved transform is restored in finally, so the origin translation never leaks to later
      // visuals, even if painting throws.
      AffineTransform m = gc.getTransform();
      try {
        gc.translate(originX, originY);
        super.paint(context, gc);
      } finally {
        gc.setTransform(m);
      }
    }
  }

}
