/*
 * Defines a base class for node styles that answers rendering, bounds, visibility, hit, marquee,
 * lasso, lookup and shape-geometry queries. It does this through one private adapter per style
 * instance. A caller first asks the renderer for a facet with a node and a style. The adapter
 * stores that pair and routes later calls back to the style's protected methods, passing the
 * stored node. Subclasses must supply createVisual. They can override getOutline to give the node
 * a non-rectangular shape, and the hit, intersection and inside tests then use that shape.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.ILassoTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractNodeStyle
  implements INodeStyle, Cloneable
{
  /**
   * Created once in the constructor and returned by getRenderer. Object.clone copies fields
   * shallowly, so a clone shares this adapter with the original. The adapter still works for both
   * because every getter receives the style to use.
   */
  private final NodeStyleAdapter renderer;

  protected AbstractNodeStyle()
  {
    this.renderer = new NodeStyleAdapter();
  }

  public final INodeStyleRenderer getRenderer()
  {
    return this.renderer;
  }

  @Nullable
  protected abstract IVisual createVisual(@Nonnull IRenderContext context, @Nonnull INode node);

  /**
   * The default drops oldVisual and builds a fresh visual on every update. Subclasses that can
   * reuse the old visual should override this.
   */
  @Nullable
  protected IVisual updateVisual(@Nonnull IRenderContext context, @Nonnull IVisual oldVisual, @Nonnull INode node)
  {
    return createVisual(context, node);
  }

  /**
   * Defaults to the node's layout rectangle. isVisible, isInBox and isInPath all build on this
   * value, so overriding it changes all three tests.
   */
  @Nonnull
  protected RectD getBounds(@Nonnull ICanvasContext context, @Nonnull INode node) {
    return RectangleExtensions.toRectD(node.getLayout());
  }

  protected boolean isVisible(@Nonnull ICanvasContext context, @Nonnull RectD rectangle, @Nonnull INode node) {
    return getBounds(context, node).intersects(rectangle);
  }

  protected boolean isHit(@Nonnull IInputModeContext context, @Nonnull PointD location, @Nonnull INode node)
  {
    // A null outline means the node is treated as its plain layout rectangle.
    GeneralPath outline = getOutline(node);
    if (outline == null) {
      IRectangle layout = node.getLayout();
      // The hit-test radius widens the rectangle test, so a click slightly outside the layout
      // still counts as a hit.
      return RectangleExtensions.rectangleContains(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight(), location.x, location.y, context.getHitTestRadius());
    }
    // A point hits if it lies inside the filled area or within the hit-test radius of the outline
    // path itself.
    return (outline.areaContains(location)) || (outline.pathContains(location, context.getHitTestRadius()));
  }

  protected boolean isInBox(@Nonnull IInputModeContext context, @Nonnull RectD rectangle, @Nonnull INode node)
  {
    return getBounds(context, node).intersects(rectangle);
  }

  protected boolean isInPath(@Nonnull IInputModeContext context, @Nonnull GeneralPath path, @Nonnull INode node)
  {
    // A lasso selects the node when its bounds touch the lasso area, allowing the hit-test radius
    // as tolerance.
    return path.areaIntersects(getBounds(context, node), context.getHitTestRadius());
  }

  @Nullable
  protected Object lookup(@Nonnull INode node, @Nonnull Class type) {
    // The adapter implements every facet interface, so asking for any of them returns the adapter;
    // any other type yields null.
    return type.isInstance(this.renderer) ? this.renderer : null;
  }

  @Nullable
  protected PointD getIntersection(@Nonnull INode node, @Nonnull PointD inner, @Nonnull PointD outer) {
    GeneralPath outline = getOutline(node);
    if (outline == null) {
      // Without an outline, the crossing point is computed against the layout rectangle instead.
      return RectangleExtensions.toRectD(node.getLayout()).findLineIntersection(inner, outer);
    }

    // The result is a parameter along the segment running from outer toward inner, not a point.
    double intersectionParam = outline.findLineIntersection(outer, inner, 0.5D);
    // Positive infinity signals that there is no crossing. For example, with outer (0,0), inner
    // (10,0) and parameter 0.4, the point is (0,0) + 0.4·(10,0) = (4,0).
    if (intersectionParam < (1.0D / 0.0D)) {
      return PointD.add(outer, PointD.times(intersectionParam, PointD.subtract(inner, outer)));
    }
    return null;
  }

  /**
   * Unlike isHit, this test uses no hit-test radius, so only points inside the shape or layout
   * count.
   */
  protected boolean isInside(@Nonnull INode node, @Nonnull PointD location) {
    GeneralPath outline = getOutline(node);
    if (outline == null) {
      return RectangleExtensions.contains(node.getLayout(), location);
    }
    return outline.areaContains(location);
  }

  /**
   * Returning null here selects the rectangle fallbacks in isHit, getIntersection and isInside.
   */
  @Nullable
  protected GeneralPath getOutline(@Nonnull INode node)
  {
    return null;
  }

  /**
   * Object.clone wraps the checked exception in an unchecked one. The catch branch cannot run
   * because the class implements Cloneable.
   */
  public AbstractNodeStyle clone()
  {
    try {
      return (AbstractNodeStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable"); }
  }

  // Shared adapter: each getter remembers the node and style for the calls that follow.
  private static final class NodeStyleAdapter
    implements INodeStyleRenderer, IVisualCreator, IBoundsProvider, IVisibilityTestable, IHitTestable, IMarqueeTestable, ILassoTestable, ILookup, IShapeGeometry
  {
    /**
     * Set by the most recent getter call. Interleaving getters for different nodes overwrites
     * these fields, so each facet must be used before the next getter is called.
     */
    private INode node;
    private AbstractNodeStyle style;

    public final IVisualCreator getVisualCreator(INode node, INodeStyle style)
    {
      this.node = node;
      this.style = ((AbstractNodeStyle)style);
      return this;
    }

    public final IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
      this.node = node;
      this.style = ((AbstractNodeStyle)style);
      return this;
    }

    public final IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
      this.node = node;
      this.style = ((AbstractNodeStyle)style);
      return this;
    }

    public final IHitTestable getHitTestable(INode node, INodeStyle style) {
      this.node = node;
      this.style = ((AbstractNodeStyle)style);
      return this;
    }

    public final IMarqueeTestable getMarqueeTestable(INode item, INodeStyle style) {
      this.node = item;
      this.style = ((AbstractNodeStyle)style);
      return this;
    }

    public final ILookup getContext(INode item, INodeStyle style) {
      this.node = item;
      this.style = ((AbstractNodeStyle)style);
      return this;
    }

    public final IShapeGeometry getShapeGeometry(INode item, INodeStyle style) {
      this.node = item;
      this.style = ((AbstractNodeStyle)style);
      return this;
    }

    public final IVisual createVisual(IRenderContext context) {
      return this.style.createVisual(context, this.node);
    }

    public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
      return this.style.updateVisual(context, oldVisual, this.node);
    }

    @Nonnull
    public final RectD getBounds(ICanvasContext context) {
      return this.style.getBounds(context, this.node);
    }

    public final boolean isVisible(ICanvasContext context, @Nonnull RectD rectangle) {
      return this.style.isVisible(context, rectangle, this.node);
    }

    public final boolean isHit(IInputModeContext context, @Nonnull PointD location) {
      return this.style.isHit(context, location, this.node);
    }

    public final boolean isInBox(IInputModeContext context, @Nonnull RectD rectangle) {
      return this.style.isInBox(context, rectangle, this.node);
    }

    public final boolean isInPath(IInputModeContext context, GeneralPath path) {
      return this.style.isInPath(context, path, this.node);
    }

    /**
     * The ILassoTestable fallback only matters when a subclass's lookup returns null, because the
     * base lookup already returns the adapter for that type.
     */
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      Object lookupResult = this.style.lookup(this.node, type);
      if ((lookupResult == null) && (type == ILassoTestable.class)) {
        return (TLookup) this;
      }
      return (TLookup) lookupResult;
    }

    @Nullable
    public final PointD getIntersection(@Nonnull PointD inner, @Nonnull PointD outer) {
      return this.style.getIntersection(this.node, inner, outer);
    }

    public final boolean isInside(@Nonnull PointD location) {
      return this.style.isInside(this.node, location);
    }

    public final GeneralPath getOutline() {
      return this.style.getOutline(this.node);
    }
  }
}
