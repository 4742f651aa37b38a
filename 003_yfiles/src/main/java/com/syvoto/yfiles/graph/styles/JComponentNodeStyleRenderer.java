package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.SimpleRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.ILassoTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;
import com.syvoto.yfiles.view.input.NodeSizeConstraintProvider;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/** 
 Helper class that enables users to build their own {@link INodeStyleRenderer node style renderer} that uses a {@link JComponent} for rendering the node.
 @see AbstractJComponentNodeStyle
*/
public class JComponentNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, ILassoTestable, IHitTestable, ILookup, IVisualCreator
{
  /** 
   Gets the associated style instance. This is set when this renderer is obtained for a node and its style.
   @return The associated style instance.
  */
  @Nonnull
  protected final AbstractJComponentNodeStyle getStyle() {
    return this.style;
  }

  protected final void setStyle(@Nonnull AbstractJComponentNodeStyle value) {
    this.style = value;
  }

  /**
   * The renderer holds one style and one node at a time. Each accessor below that takes a node and
   * a style overwrites both, so an object it returned earlier now works on the most recent pair.
   */
  private AbstractJComponentNodeStyle style;
  /** 
   Gets the associated node instance. This is set when this renderer is obtained for a node and its style.
   @return The associated node instance.
  */
  @Nonnull
  protected final INode getNode() {
    return this.node;
  }

  protected final void setNode(@Nonnull INode value) {
    this.node = value;
  }

  private INode node;

  
  /** 
   Override this method for configuring different properties based on {@link #getStyle() style} or {@link #getNode() node} or customizing properties of this renderer.
   The method is called after the style and node have been set and before this renderer is used for them.
  */
  protected void configure() {
  }

  
  /**
   * Style and node must both be set before configure runs, because overrides read them. Any other
   * style type gets a creator that draws nothing.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    AbstractJComponentNodeStyle converted = ((style) instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      setNode(node);
      configure();
      return this;
    }
    else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  
  /**
   * This accessor does not run configure. isVisible only reads the node layout.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    AbstractJComponentNodeStyle converted = ((style) instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      setNode(node);
      return this;
    }
    else {
      return IVisibilityTestable.NEVER;
    }
  }

  
  /**
   * The returned lookup is this renderer, so lookup resolves against the style and node set here.
   * Other style types get an empty lookup.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public ILookup getContext(INode node, INodeStyle style) {
    AbstractJComponentNodeStyle converted = ((style) instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      setNode(node);
      return this;
    }
    else {
      return ILookup.EMPTY;
    }
  }

  /**
   * Visibility depends only on the layout rectangle, even when the style defines an outline.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public boolean isVisible(ICanvasContext context, @Nonnull RectD bounds) {
    final IRectangle layout = getLayout();
    return bounds.intersects(new RectD(layout));
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public RectD getBounds(ICanvasContext context) {
    final IRectangle layout = getLayout();
    return new RectD(layout);
  }

  /** 
   Clips the segment to the layout bounds
   @return the start point if it lies outside the layout, <code>null</code> if both points lie inside the layout, otherwise the intersection of the segment with the layout border.
  */
  @Nullable
  private PointD clipSegmentToLayout(@Nonnull PointD start, @Nonnull PointD end) {
    final RectD layout = RectangleExtensions.toRectD(getLayout());
    if (!layout.contains(start, 0d)) {
      return start;
    }

    // When both points are inside, the segment never crosses the border, so there is no
    // intersection to report.
    return layout.contains(end, 0d)
        ? null
        : layout.findLineIntersection(start, end);
  }

  /**
   * Reads the node set by the last accessor call. Calling it before any node was set throws
   * NullPointerException.
   */
  @Nonnull
  public final IRectangle getLayout() {
    return this.node.getLayout();
  }

  /** 
   Creates the visual for the given {@link IRenderContext context}.
   
   This implementation returns a {@link ComponentVisual} instance that wraps the {@link JComponent} Swing component created by the {@link AbstractJComponentNodeStyle#createComponent(IRenderContext,INode) createComponent} method.
   @return A {@link ComponentVisual} for the current node.
  */
  @Override
  public IVisual createVisual(IRenderContext context) {
    // Each visual gets a fresh component context. It is handed to the ComponentVisual, which owns
    // it from then on.
    final AbstractJComponentStyle.ComponentContext componentContext = new AbstractJComponentStyle.ComponentContext();
    JComponent jComponent = getStyle().createComponent(wrapNodeRenderContext(context, componentContext), getNode());
    final ComponentVisual componentVisual = new ComponentVisual(componentContext, jComponent, getNode());
    componentVisual.updateBounds(context, getNode().getLayout(), getStyle());
    // Registers release so the ComponentVisual lets go of its component and context when the
    // canvas disposes the visual.
    RenderContextExtensions.setDisposeCallback(context, componentVisual, (ctx, v, disposing) -> {
      ((ComponentVisual)v).release(ctx, disposing);
      return v;
    });
    return componentVisual;
  }

  /** 
   Updates the visual for the given {@link IRenderContext context}.
   
   If the old visual is a {@link ComponentVisual}, its bounds are updated and it is returned. Otherwise the old visual is reported as removed and a new one is created by {@link #createVisual(IRenderContext)}.
   @return The updated {@link ComponentVisual} or a newly created visual.
  */
  @Override
  public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
    // A ComponentVisual is reused and only its bounds are updated, so its component survives
    // across updates.
    final ComponentVisual componentVisual = ((oldVisual) instanceof ComponentVisual ? (ComponentVisual)(oldVisual) : null);
    if (componentVisual != null) {
      componentVisual.updateBounds(context, getNode().getLayout(), getStyle());
      return componentVisual;
    }
    else {
      // The foreign visual is reported as removed before a replacement is built for it.
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return createVisual(context);
    }
  }

  protected GeneralPath getNormalizedOutline(AbstractJComponentNodeStyle style) {
    return style.getNormalizedOutline();
  }

  /**
   * A matching entry in the style's context lookup wins over this renderer. Only when there is
   * none does the renderer configure itself and serve as the geometry.
   */
  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    IShapeGeometry geometry = lookupStyleContext(IShapeGeometry.class, node, style);
    if (geometry != null) {
      return geometry;
    }
    else {
      AbstractJComponentNodeStyle converted = ((style) instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)(style) : null);
      if (converted != null) {
        setStyle(converted);
        setNode(node);
        configure();
        return this;
      }
      else {
        return VoidShapeGeometry.INSTANCE;
      }
    }
  }

  /**
   * Returns null for other style types, and for lookup results that are missing or of the wrong
   * type, so callers fall back to the renderer itself.
   */
  private <T> T lookupStyleContext(Class<T> type, INode item, INodeStyle style) {
    if (style instanceof AbstractJComponentNodeStyle) {
      Object o = getContextLookup((AbstractJComponentNodeStyle)(style)).lookup(item, type);
      return type.isInstance(o) ? type.cast(o) : null;
    }
    return null;
  }

  /**
   * Same precedence as getShapeGeometry: the style's context lookup first, then the configured
   * renderer.
   */
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    IMarqueeTestable testable = lookupStyleContext(IMarqueeTestable.class, node, style);
    if (testable != null) {
      return testable;
    }
    else {
      AbstractJComponentNodeStyle converted = ((style) instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)(style) : null);
      if (converted != null) {
        setStyle(converted);
        setNode(node);
        configure();
        return this;
      }
      else {
        return IMarqueeTestable.NEVER;
      }
    }
  }

  /**
   * Same precedence as getShapeGeometry. Other style types get empty bounds.
   */
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    IBoundsProvider provider = lookupStyleContext(IBoundsProvider.class, node, style);
    if (provider != null) {
      return provider;
    }
    else {
      AbstractJComponentNodeStyle converted = ((style) instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)(style) : null);
      if (converted != null) {
        setStyle(converted);
        setNode(node);
        configure();
        return this;
      }
      else {
        return IBoundsProvider.EMPTY;
      }
    }
  }

  /**
   * Same precedence as getShapeGeometry. Other style types are never hit.
   */
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    IHitTestable hitTestable = lookupStyleContext(IHitTestable.class, node, style);
    if (hitTestable != null) {
      return hitTestable;
    }
    else {
      AbstractJComponentNodeStyle converted = ((style) instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)(style) : null);
      if (converted != null) {
        setStyle(converted);
        setNode(node);
        configure();
        return this;
      }
      else {
        return IHitTestable.NEVER;
      }
    }
  }

  @Override
  public boolean isHit(IInputModeContext context, @Nonnull PointD p) {
    // Cheap rejection first. A point outside the layout, widened by the hit test radius, cannot
    // hit the outline either.
    if (!RectangleExtensions.rectangleContains(getLayout().getX(), getLayout().getY(), getLayout().getWidth(), getLayout().getHeight(), p.x, p.y, context.getHitTestRadius())) {
      return false;
    }

    // If scaling yields no outline, the layout rectangle alone decides.
    GeneralPath scaledOutline = UIElementHelpers.scaleOutline(getNormalizedOutline(this.style), this.node.getLayout());
    if (scaledOutline != null) {
      // check if the point is inside the node or close enough, so it returns true also if outline is open
      return scaledOutline.areaContains(p, context.getHitTestRadius()) || scaledOutline.pathContains(p, context.getHitTestRadius());
    }

    // without an outline, the layout bounds decide
    return true;
  }

  /**
   * Tests run from cheapest to most expensive: bounding rectangle, missing outline, full
   * containment of the layout, then the scaled outline.
   */
  @Override
  public boolean isInBox(IInputModeContext context, @Nonnull RectD box) {
    // first check whether it's inside the enclosing rectangle
    if (!box.intersects(RectangleExtensions.toRectD(getLayout()))) {
      return false;
    }

    GeneralPath scaledOutline = getNormalizedOutline(this.style);
    // if we don't have an outline, we have to assume it's inside
    if (scaledOutline == null) {
      return true;
    }

    final IRectangle layout = getLayout();

    // properly check whether the outline is inside the marquee
    if (box.contains(RectangleExtensions.getTopLeft(layout), 0d) && box.contains(RectangleExtensions.getBottomRight(layout), 0d)) {
      // optimization, if the layout is completely inside the marquee, the outline will be as well
      return true;
    }

    // scale the outline to the node's size
    scaledOutline = UIElementHelpers.tryScaleOutline(scaledOutline, this.node.getLayout());
    if (scaledOutline != null) {
      return scaledOutline.intersects(box, context.getHitTestRadius());
    }

    return UIElementHelpers.scaleOutline(getNormalizedOutline(this.style), this.node.getLayout()).intersects(box, context.getHitTestRadius());
  }

  /**
   * Uses the same order of tests as isInBox, checked against the lasso area instead of a box.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public boolean isInPath(IInputModeContext context, GeneralPath path) {
    // first check whether it's inside the enclosing rectangle
    RectD bounds = new RectD(getLayout());
    if (!path.areaIntersects(bounds, context.getHitTestRadius())) {
      return false;
    }

    GeneralPath scaledOutline = getNormalizedOutline(this.style);
    // if we don't have an outline, we have to assume it's inside
    if (scaledOutline == null) {
      return true;
    }

    // properly check whether the outline is inside the lasso
    if (path.areaContains(RectangleExtensions.getTopLeft(bounds)) && path.areaContains(RectangleExtensions.getBottomRight(bounds))) {
      // optimization, if the layout is completely inside the lasso, the outline will be as well
      return true;
    }

    // scale the outline to the node's size
    scaledOutline = UIElementHelpers.scaleOutline(scaledOutline, this.node.getLayout());
    return path.areaIntersects(scaledOutline, context.getHitTestRadius());
  }

  /**
   * findLineIntersection reports the crossing as a parameter t along inner to outer, or positive
   * infinity when there is none.
   */
  @Override
  @Nullable
  public PointD getIntersection(@Nonnull PointD inner, @Nonnull PointD outer) {
    final GeneralPath normalizedOutline = getNormalizedOutline(this.style);
    // it does not have an outline
    if (normalizedOutline == null) {
      // Without an outline, the layout rectangle stands in for the shape.
      return clipSegmentToLayout(inner, outer);
    }

    GeneralPath outlineGP = UIElementHelpers.scaleOutline(getNormalizedOutline(this.style), this.node.getLayout());
    if (outlineGP != null) {
      double curParam = outlineGP.findLineIntersection(inner, outer, 1.0d);
      if (curParam < Double.POSITIVE_INFINITY) {
        // Interpolates the point at t. For example, inner (0,0), outer (10,20) and t 0.5 give
        // (5,10).
        double newx = (inner.x + ((outer.x - inner.x) * curParam));
        double newy = (inner.y + ((outer.y - inner.y) * curParam));
        return new PointD(newx, newy);
      }
      else {
        return null;
      }
    }

    // Reached when an outline exists but scaling yields nothing. The layout rectangle is used
    // instead.
    return clipSegmentToLayout(inner, outer);
  }

  /**
   * The layout test comes first, so points outside the layout are never inside, whatever the
   * outline.
   */
  @Override
  public boolean isInside(@Nonnull PointD p) {
    if (!RectangleExtensions.toRectD(getLayout()).contains(p, 0d)) {
      return false;
    }

    GeneralPath scaledOutline = getNormalizedOutline(this.style);
    // if there is an outline, check against the scaled outline
    if (scaledOutline != null) {
      this.node.getLayout();
      // check if the point is inside the node
      scaledOutline = UIElementHelpers.tryScaleOutline(scaledOutline, this.node.getLayout());
      if (scaledOutline != null) {
        // A tolerance of 1.0 also accepts points within that distance of the scaled outline's
        // area.
        return scaledOutline.areaContains(p, 1.0d);
      }
    }

    return true;
  }

  /**
   * Falls back to the layout rectangle, so callers always receive a path and never null.
   */
  @Override
  public GeneralPath getOutline() {
    // try to get the scaled outline of the style
    GeneralPath outline = UIElementHelpers.scaleOutline(getNormalizedOutline(this.style), this.node.getLayout());
    if (outline != null) {
      return outline;
    }

    // fall back to the outline of the node
    GeneralPath p = new GeneralPath(4);
    p.appendRectangle(this.node.getLayout(), false);
    return p;
  }

  /**
   * The style must be an AbstractJComponentNodeStyle, or the cast throws ClassCastException. Node
   * and style are set before configure so overrides see them.
   */
  @SuppressWarnings("WeakerAccess")
  @Nonnull
  public SizeD getPreferredSize(@Nonnull INode node, @Nonnull INodeStyle style) {
    setNode(node);
    setStyle((AbstractJComponentNodeStyle)(style));
    configure();

    // A null context makes the measurement run on a default SimpleRenderContext.
    return getPreferredSize(null);
  }

  /** 
   Sets the given node and style, configures this renderer and returns the preferred size of the {@link JComponent} Swing component that is created by the {@link AbstractJComponentNodeStyle#createComponent(IRenderContext,INode)} method.
   @return The size of the rendered component
  */
  @SuppressWarnings("WeakerAccess")
  @Nonnull
  public SizeD getPreferredSize(@Nullable IRenderContext context, @Nonnull INode node, @Nonnull INodeStyle style) {
    setNode(node);
    setStyle((AbstractJComponentNodeStyle)(style));
    configure();

    return getPreferredSize(context);
  }

  /** 
   Returns the preferred size of this style.
   By default, this returns the preferred size of the {@link JComponent} Swing component that was created by the {@link AbstractJComponentNodeStyle#createComponent(IRenderContext,INode)} method.
   @return The unscaled size
  */
  @Nonnull
  protected SizeD getPreferredSize(@Nullable IRenderContext context) {
    // Builds a component only to measure it. This method never adds it to the canvas.
    if (context == null) {
      context = new SimpleRenderContext(null);
    }

    final AbstractJComponentStyle.ComponentContext componentContext = new AbstractJComponentStyle.ComponentContext();

    INode node = getNode();
    JComponent jComponent = getStyle().createComponent(wrapNodeRenderContext(context, componentContext), node);
    // Client properties are put on the component before its preferred size is read, so a size that
    // depends on them is measured with them in place.
    ComponentVisual.putClientProperties(context, jComponent, node, getStyle());

    final java.awt.Dimension prefSize = jComponent.getPreferredSize();

    // The component context is finished once the size has been read, since the component is not
    // used afterwards.
    componentContext.finish(context, jComponent);

    return new SizeD(prefSize.getWidth(), prefSize.getHeight());
  }

  /** 
   Gets the insets of the given style.
   The insets provide also the space where the labels that are assigned to the node style are placed.
  */
  @SuppressWarnings("WeakerAccess")
  @Nonnull
  protected InsetsD getInsets(@Nonnull AbstractJComponentNodeStyle style) {
    return style.getInsets();
  }

  @Nonnull
  protected IContextLookup getContextLookup(@Nonnull AbstractJComponentNodeStyle style) {
    return style.getContextLookup();
  }

  /**
   * Resolution order: the style's context lookup first, then the insets provider, then the
   * renderer itself, and a size constraint last.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    TLookup context = (TLookup)(getContextLookup(this.style).lookup(this.node, type));
    if (context != null) {
      return context;
    }

    // special case for insets provider
    if (type == INodeInsetsProvider.class) {
      // A new provider is made per call and bound to the current style, so later setStyle calls do
      // not change which insets it reports.
      return (TLookup)(new StyleInsetsProvider(this, this.style));
    }

    // configure runs before the renderer is returned, so it reflects the style and node set now.
    if (type.isInstance(this)) {
      configure();
      return (TLookup)this;
    }

    if (type == INodeSizeConstraintProvider.class) {
      // An EMPTY minimum size means no constraint, and the lookup yields null. Otherwise the size
      // is bounded below only, with INFINITE as the maximum.
      SizeD minSize = getMinimumSize(this.style);
      if (SizeD.notEquals(minSize, SizeD.EMPTY)) {
        return (TLookup)(new NodeSizeConstraintProvider(minSize, SizeD.INFINITE, (IRectangle) null));
      }
    }

    return null;
  }

  /** 
   Gets the minimum size of the given style.
   A minimum size other than {@link SizeD#EMPTY} is provided as {@link INodeSizeConstraintProvider}.
  */
  @SuppressWarnings("WeakerAccess")
  @Nonnull
  protected SizeD getMinimumSize(@Nonnull AbstractJComponentNodeStyle style) {
    return style.getMinimumSize();
  }

  private static IRenderContext wrapNodeRenderContext(@Nonnull IRenderContext innerContext, @Nonnull AbstractJComponentStyle.ComponentContext componentContext) {
    return AbstractJComponentStyle.wrapRenderContext(innerContext, componentContext);
  }

  /** 
   {@link INodeInsetsProvider} implementation that retrieves the insets of the style from the renderer.
  */
  private static final class StyleInsetsProvider implements INodeInsetsProvider
  {
    /**
     * Holds the style captured at lookup time. The node passed to getInsets is ignored, and the
     * renderer is asked so that getInsets overrides still apply.
     */
    private final JComponentNodeStyleRenderer renderer;
    private final AbstractJComponentNodeStyle style;

    public StyleInsetsProvider(JComponentNodeStyleRenderer renderer, AbstractJComponentNodeStyle style)
    {
      this.renderer = renderer;
      this.style = style;
    }

    @Override
    @Nonnull
    public final InsetsD getInsets(INode node) {
      return this.renderer.getInsets(this.style);
    }
  }
}
